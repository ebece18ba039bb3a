// Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves: records the user's privacy consent.
package com.tencent.tauth;

public class Tencent {
    private static boolean sPermissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        // The consent is only stored; nothing in this stub reads it.
        sPermissionGranted = granted;
    }
}
