/*
 * Shows one string of a list at a time and slides the next one up into place every three seconds,
 * wrapping to the first after the last. setList swaps in a new list and shows its first entry
 * without animation. startScroll, which also runs when the view is attached, schedules a task on
 * the view's own message queue that reposts itself, and detaching removes that task. Scrolling
 * only starts when the list has two or more entries.
 */
package com.ralnoro.wlmq.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 垂直逐条循环滚动的文字（搜索热词）
 */
public class ScrollBanner extends TextSwitcher {
    private static final long INTERVAL = 3000;
    private List<String> list = new ArrayList<String>();
    /**
     * Position in list of the string now shown; the scroll task and getCurrentText both read it.
     */
    private int index;
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 entries, index 2 goes back to 0.
            index = (index + 1) % list.size();
            setText(list.get(index));
            // Reposting itself means one post keeps the cycle running until removeCallbacks
            // cancels it.
            postDelayed(this, INTERVAL);
        }
    };

    public ScrollBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(0xFF999999);
                return textView;
            }
        });
        // The new text enters from one own height below and the old text leaves one height upward,
        // each taking 500 ms.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setList(List<String> list) {
        this.list = list;
        index = 0;
        // setCurrentText changes the text without running the in and out animations. The list is
        // kept by reference, not copied.
        setCurrentText(list.isEmpty() ? "" : list.get(0));
    }

    public String getCurrentText() {
        return list.isEmpty() ? "" : list.get(index);
    }

    public void startScroll() {
        // Removing any pending task first stops repeated calls from stacking several cycles that
        // would each advance the index.
        removeCallbacks(scrollTask);
        if (list.size() > 1) {
            postDelayed(scrollTask, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
