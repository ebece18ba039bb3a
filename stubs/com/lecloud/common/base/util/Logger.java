// Stand-in for the LeCloud player SDK (com.lecloud), which no registry serves: the SDK's log, written to the Android log.
package com.lecloud.common.base.util;

import android.util.Log;

public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
