/*
 * Lists the stored Gzh rows with a check box each, all checked at start. Unchecking a row deletes
 * it by gzhid, and re-checking saves it again from the in-memory list. The result intent starts
 * with dataChange=false and is replaced with true after any successful change, so the caller can
 * tell whether to reload.
 */
package com.ralnoro.wlmq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.model.Gzh;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加订阅：本地保存的订阅号，点一下订阅或取消订阅；返回时带 dataChange
 */
public class AddSubscribeActivity extends ActionBarBaseActivity {
    private DbUtils db;
    private List<Gzh> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_subscribe_connect_layout);
        actionBarTitle.setText(R.string.add_subscribe);
        left.setOnClickListener(v -> finish());
        // Set before any click, so backing out without changes still returns RESULT_OK with
        // dataChange false.
        setResult(RESULT_OK, new Intent().putExtra("dataChange", false));

        db = Womedia.getInstance(this).getApp().getDb();
        list = new ArrayList<>();
        try {
            List<Gzh> rows = db.findAll(Gzh.class);
            if (rows != null) {
                // A failed query leaves the list empty, so the page shows no rows instead of
                // stopping.
                list.addAll(rows);
            }
        } catch (DbException e) {
            Womedia.getInstance(this).toast(getString(R.string.db_error));
        }
        List<String> names = new ArrayList<>();
        for (Gzh gzh : list) {
            names.add(gzh.getSourcename());
        }
        ListView listView = findViewById(R.id.add_subscribe_connect_listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Every row starts checked because every listed row is in the table.
        for (int i = 0; i < list.size(); i++) {
            listView.setItemChecked(i, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Gzh gzh = list.get(position);
            try {
                // In multiple-choice mode the ListView has already flipped the check when this
                // listener runs, so a checked row means the user just subscribed.
                if (listView.isItemChecked(position)) {
                    db.saveOrUpdate(gzh);
                } else {
                    db.delete(Gzh.class, WhereBuilder.b("gzhid", "=", gzh.getGzhid()));
                }
                setResult(RESULT_OK, new Intent().putExtra("dataChange", true));
            } catch (DbException e) {
                Womedia.getInstance(this).toast(getString(R.string.db_error));
            }
        });
    }
}
