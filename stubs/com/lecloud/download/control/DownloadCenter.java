// Stand-in for the LeCloud player SDK (com.lecloud), which no registry serves: the shared video download manager (downloads nothing).
package com.lecloud.download.control;

import android.content.Context;

public class DownloadCenter {
    private static DownloadCenter sInstance;
    private boolean mShowMsg = true;

    public static synchronized DownloadCenter getInstances(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadCenter();
        }
        return sInstance;
    }

    public void allowShowMsg(boolean showMsg) {
        mShowMsg = showMsg;
    }
}
