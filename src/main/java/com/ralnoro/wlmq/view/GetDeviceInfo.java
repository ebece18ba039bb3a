package com.ralnoro.wlmq.view;

import android.content.Context;

/**
 * 设备信息
 */
public class GetDeviceInfo {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
