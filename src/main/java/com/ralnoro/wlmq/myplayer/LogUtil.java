/*
 * Thin wrappers over android.util.Log at the info and debug levels.
 */
package com.ralnoro.wlmq.myplayer;

import android.util.Log;

/**
 * 播放器日志，统一使用同一个 tag
 */
public class LogUtil {
    private static final String TAG = "WlmqPlayer";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
