// Stand-in for the LeCloud player SDK (com.lecloud), which no registry serves: starts and stops the SDK's delivery engine; the stand-in has none to run.
package com.lecloud.common.cde;

import android.content.Context;

public class LeCloud {

    public static void init(Context context) {
    }

    public static void destory() {
    }
}
