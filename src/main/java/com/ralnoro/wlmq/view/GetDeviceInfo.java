/*
 * Returns the screen width in pixels by delegating to ScreenUtils.getWidth.
 */
package com.ralnoro.wlmq.view;

import android.content.Context;

import com.ralnoro.wlmq.utils.ScreenUtils;

/**
 * 设备信息
 */
public class GetDeviceInfo {

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getWidth(context);
    }
}
