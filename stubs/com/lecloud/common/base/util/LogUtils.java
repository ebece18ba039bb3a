// Stand-in for the LeCloud player SDK (com.lecloud), which no registry serves: clears the SDK's log files; the stand-in writes none.
package com.lecloud.common.base.util;

public class LogUtils {

    public static void clearLog() {
    }
}
