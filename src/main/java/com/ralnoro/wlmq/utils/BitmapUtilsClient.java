/*
 * Lazily creates one BitmapUtils for the process. The method is synchronized so that concurrent
 * first callers get the same instance.
 */
package com.ralnoro.wlmq.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.wlmq.WomediaConstants;

/**
 * 全局共用的 BitmapUtils，磁盘缓存在 SAVE_DIR 下
 */
public class BitmapUtilsClient {
    private static BitmapUtils bitmapUtils;

    public static synchronized BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            // SAVE_DIR is set by WelcomeActivity; a process restored elsewhere has none yet
            String dir = WomediaConstants.SAVE_DIR != null ? WomediaConstants.SAVE_DIR : context.getCacheDir().getPath();
            // The application context keeps the shared instance from holding on to the caller's
            // Activity.
            bitmapUtils = new BitmapUtils(context.getApplicationContext(), dir);
        }
        return bitmapUtils;
    }
}
