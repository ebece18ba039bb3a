/*
 * ViewFlipper that cycles its children every three seconds, each child sliding up from below as
 * the previous one slides out above. setAdapter replaces all children with the adapter's views.
 */
package com.ralnoro.wlmq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.ralnoro.wlmq.adapter.SimpleMarqueeAdapter;

/**
 * 垂直滚动的标题轮播（快讯）
 */
public class SimpleMarqueeView extends ViewFlipper {

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
        setFlipInterval(3000);
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setAdapter(SimpleMarqueeAdapter adapter) {
        // Stopping first keeps the old cycle from flipping while the children are replaced.
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i));
        }
        // With one item or none there is nothing to cycle, so flipping stays stopped.
        if (adapter.getCount() > 1) {
            startFlipping();
        }
    }
}
