package com.ralnoro.wlmq.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/**
 * 全局共用的 HttpUtils
 */
public class HttpUtilsClient {
    private static HttpUtils httpUtils;

    public static synchronized HttpUtils getHttpClient(Context context) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }
}
