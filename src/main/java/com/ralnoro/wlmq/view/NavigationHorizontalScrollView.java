/*
 * Renders a horizontally scrolling row of channel items from a NavigationAdapter and marks one as
 * selected with coloured text and a 2dp bar under it. The data-set observer rebuilds every item
 * whenever the adapter reports a change, which also resets the selection to the first item.
 * oldPosition holds the last highlighted index so that each setCurrentItem can undo it.
 * setOldPosition and resetFirstTextColor let callers adjust that bookkeeping from outside.
 */
package com.ralnoro.wlmq.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.adapter.NavigationAdapter;

/**
 * 频道导航条。结构：FrameLayout{ 选中背景View, LinearLayout{ 各频道条目 } }，
 * NavigationAdapter.notifyItemDataChange依赖此结构
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {
    private final FrameLayout frameLayout;
    private final View selectedBackground;
    private final LinearLayout itemLayout;
    private NavigationAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private int oldPosition;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }
    };

    public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        frameLayout = new FrameLayout(context);
        selectedBackground = new View(context);
        selectedBackground.setBackgroundColor(getResources().getColor(R.color.them_color));
        // The bar starts with zero width and is sized and moved under the selected item once
        // layout has run.
        frameLayout.addView(selectedBackground, new FrameLayout.LayoutParams(0, (int) (2 * getResources().getDisplayMetrics().density),
                Gravity.BOTTOM));
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        frameLayout.addView(itemLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(frameLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public interface OnItemClickListener {
        void click(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setAdapter(NavigationAdapter adapter) {
        // Unregistering first keeps a replaced adapter from rebuilding this view; the new adapter
        // must not be null.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fillItems();
    }

    private void fillItems() {
        itemLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // A fresh view is requested every time, and each item's layout must contain a TextView
            // with id column_name for setItemColor to work.
            View item = adapter.getView(i, null, itemLayout);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener must be set before a user can tap an item.
                    onItemClickListener.click(position);
                }
            });
            itemLayout.addView(item);
            setItemColor(i, false);
        }
        // 新建的导航条默认高亮第一个
        oldPosition = 0;
        setCurrentItem(0);
    }

    private void setItemColor(int position, boolean selected) {
        View item = itemLayout.getChildAt(position);
        // Positions out of range find no child and are ignored, so a stale oldPosition does no
        // harm.
        if (item != null) {
            ((TextView) item.findViewById(R.id.column_name)).setTextColor(
                    getResources().getColor(selected ? R.color.them_color : R.color.black));
        }
    }

    /**
     * 高亮position位置的频道，取消上次高亮，并把选中背景移到其下方
     */
    public void setCurrentItem(final int position) {
        setItemColor(oldPosition, false);
        setItemColor(position, true);
        oldPosition = position;
        // Posting defers the measurement until after the pending layout, because a freshly added
        // item still reports zero width and left; for example, an item at left 240 and 120 wide
        // moves the bar to a margin of 240 and a width of 120.
        post(new Runnable() {
            @Override
            public void run() {
                View item = itemLayout.getChildAt(position);
                if (item == null) {
                    return;
                }
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) selectedBackground.getLayoutParams();
                lp.width = item.getWidth();
                lp.leftMargin = item.getLeft();
                selectedBackground.setLayoutParams(lp);
            }
        });
    }

    public void setOldPosition(int position) {
        // Only the bookkeeping changes here; no colours are updated until the next setCurrentItem.
        oldPosition = position;
    }

    /**
     * 取消第一个频道的默认高亮
     */
    public void resetFirstTextColor() {
        // Only the text colour is reset; the bar stays where it was.
        setItemColor(0, false);
    }
}
