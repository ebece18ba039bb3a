/*
 * Wires two grids to their adapters and handles taps on both with one listener, which moves the
 * tapped item out of its own grid's adapter into the other one's.
 */
package com.ralnoro.wlmq.listener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoro.wlmq.adapter.DragViewAdapter;
import com.ralnoro.wlmq.view.DragGridView;

/**
 * 频道编辑：点击已订阅频道移到未订阅网格，反之亦然
 */
public class DragGridViewOnItemClickListener implements AdapterView.OnItemClickListener {
    private final DragViewAdapter userAdapter;
    private final DragViewAdapter otherAdapter;

    /**
     * Registers itself as the click listener on both grids, so onItemClick has to work out which
     * grid was tapped.
     */
    public DragGridViewOnItemClickListener(Activity activity, DragGridView userGridView, DragGridView otherGridView,
                                           DragViewAdapter userAdapter, DragViewAdapter otherAdapter) {
        this.userAdapter = userAdapter;
        this.otherAdapter = otherAdapter;
        userGridView.setAdapter(userAdapter);
        otherGridView.setAdapter(otherAdapter);
        userGridView.setOnItemClickListener(this);
        otherGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The source grid is found by comparing its adapter by identity; for example, a tap at
        // position 2 in the user grid removes that item there and adds it to otherAdapter.
        if (parent.getAdapter() == userAdapter) {
            otherAdapter.add(userAdapter.remove(position));
        } else {
            userAdapter.add(otherAdapter.remove(position));
        }
    }
}
