/*
 * Mutable static settings shared app-wide: the API root, the language database name, the save
 * directory, the login platform and the last read list row.
 */
package com.ralnoro.wlmq;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class WomediaConstants {
    // 基础接口地址，由各 Base 页面的 attachBaseContext 按语言改写
    public static String ROOT_API_URL = "http://api.example/";
    public static String DB_VALUE = "wlmq";
    // 缓存与下载根目录，WelcomeActivity 设置
    public static String SAVE_DIR = null;
    public static SHARE_MEDIA THIRD_PARTY_LOGIN_TYPE;
    // 最后点击的列表行
    public static int readNewsItem;
}
