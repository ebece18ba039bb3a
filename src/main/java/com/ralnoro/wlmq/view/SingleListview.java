/*
 * Sizes a ListView to the summed height of all its rows, measured once in the constructor, so the
 * list shows every row instead of scrolling inside its parent. Without an adapter it does nothing.
 * After the data changes it has to be constructed again, because nothing here tracks adapter
 * changes.
 */
package com.ralnoro.wlmq.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 列表中嵌套的ListView：按全部条目的高度设置其高度，使其完整显示
 */
public class SingleListview {

    public SingleListview(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth();
        // Before layout the width is still 0, so the screen width is used instead.
        if (width == 0) {
            width = listView.getResources().getDisplayMetrics().widthPixels;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                width - listView.getPaddingLeft() - listView.getPaddingRight(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int total = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            total += item.getMeasuredHeight();
        }
        // Dividers sit only between rows. For example, 3 rows of 100 px, 2 px dividers and 8 px
        // padding top and bottom give 16 + 300 + 4 = 320.
        if (count > 1) {
            total += listView.getDividerHeight() * (count - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = total;
        listView.setLayoutParams(params);
    }
}
