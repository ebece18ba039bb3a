/*
 * Initializes the Umeng common SDK for a phone device with the class's fixed app key and channel;
 * UMinit is not static, so an instance is needed to call it.
 */
package com.ralnoro.wlmq.utils;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟初始化，在用户同意隐私政策之后调用
 */
public class UmInitConfig {
    /** No real Umeng key exists for this build: placeholders. */
    private static final String UM_APP_KEY = "umeng_app_key_placeholder";
    private static final String UM_CHANNEL = "umeng_channel_placeholder";

    public void UMinit(Context context) {
        UMConfigure.init(context, UM_APP_KEY, UM_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
