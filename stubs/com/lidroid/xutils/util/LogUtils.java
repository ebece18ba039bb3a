// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: Writes debug and info lines to the Android log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    /**
     * Every line gets one fixed tag, where xUtils 2 builds the tag from the calling class and
     * method.
     */
    private static final String TAG = "xUtils";

    public static void d(String content) {
        Log.d(TAG, content);
    }

    public static void i(String content) {
        Log.i(TAG, content);
    }
}
