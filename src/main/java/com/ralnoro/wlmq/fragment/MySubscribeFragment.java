/*
 * Builds a plain ListView of the source names of every Gzh row stored in the app database. The
 * rows are read synchronously each time the view is created, and WonderfulSubscribeFragment shows
 * the same list.
 */
package com.ralnoro.wlmq.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.exception.DbException;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.model.Gzh;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订阅：本地保存的订阅号
 */
public class MySubscribeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        try {
            List<Gzh> list = Womedia.getInstance(getActivity()).getApp().getDb().findAll(Gzh.class);
            // A null result is treated as no rows.
            if (list != null) {
                for (Gzh gzh : list) {
                    names.add(gzh.getSourcename());
                }
            }
        } catch (DbException e) {
            // On a database error the user gets a toast, and the list is still shown, empty.
            Womedia.getInstance(getActivity()).toast(getString(R.string.db_error));
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        return listView;
    }
}
