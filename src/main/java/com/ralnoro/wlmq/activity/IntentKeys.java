/*
 * Shared string keys for intent extras used when starting activities.
 */
package com.ralnoro.wlmq.activity;

/**
 * 管理启动activity时需要提供的key，如无需要，不需要在此添加key
 */
public class IntentKeys {

    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String SEAMLESS_PLAY="seamless_play";
    public static final String IS_LIVE="isLive";
}
