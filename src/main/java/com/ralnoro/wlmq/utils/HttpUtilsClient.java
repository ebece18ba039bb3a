/*
 * Lazily builds one shared HttpUtils under the class lock and sets its cache expiry once, at
 * creation.
 */
package com.ralnoro.wlmq.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/**
 * 全局共用的 HttpUtils，GET 结果只缓存 100 毫秒，评论、邀请记录、登录等总拿到最新的回复
 */
public class HttpUtilsClient {
    private static HttpUtils httpUtils;

    public static synchronized HttpUtils getHttpClient(Context context) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configDefaultHttpCacheExpiry(100);
        }
        return httpUtils;
    }
}
