/*
 * ViewPager that advances one page every interval on a main-thread Handler, wrapping from the last
 * page to the first. A touch-down cancels the pending step, and lifting the finger schedules a
 * fresh one a full interval later, but only after startAutoScroll has set autoScroll. Attaching
 * resumes the cycle and detaching stops it. In border mode 2, a drag past the first or last page
 * is released to the parent.
 */
package com.ralnoro.wlmq.view.autoscrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 自动翻页的ViewPager，到最后一页后回到第一页；手指按下时暂停
 */
public class AutoScrollViewPager extends ViewPager {
    /** 边界滑动：在第一页右滑、最后一页左滑时交给父控件 */
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                // Wraps around: with 3 pages, page 2 goes to page 0 with a smooth scroll.
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            // Reposts even when there are fewer than two pages, so the cycle keeps running and
            // starts advancing once an adapter with more pages is set.
            handler.postDelayed(this, interval);
        }
    };
    private long interval = 1500;
    private boolean autoScroll;
    private int slideBorderMode;
    private float downX;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayTimeInMills) {
        autoScroll = true;
        handler.removeCallbacks(scrollTask);
        // The first step waits the given delay; every later step waits interval. A new interval
        // set via setInterval only applies from the next post onward.
        handler.postDelayed(scrollTask, delayTimeInMills);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // downX stores where the drag started, which the border check below compares against.
            handler.removeCallbacks(scrollTask);
            downX = ev.getX();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (autoScroll) {
                handler.removeCallbacks(scrollTask);
                handler.postDelayed(scrollTask, interval);
            }
        }
        if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && action == MotionEvent.ACTION_MOVE && getAdapter() != null) {
            int current = getCurrentItem();
            float x = ev.getX();
            // Dragging right on the first page, or left on the last page, cannot move the pager,
            // so the parent is allowed to intercept and take the gesture.
            if ((current == 0 && x > downX) || (current == getAdapter().getCount() - 1 && x < downX)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
