/*
 * Reads the current display width and height in pixels from the context's resource display
 * metrics.
 */
package com.ralnoro.wlmq.utils;

import android.content.Context;

public class ScreenUtils {
    /** 屏幕宽度 px */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度 px */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
