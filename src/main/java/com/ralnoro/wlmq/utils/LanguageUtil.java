/*
 * Builds contexts whose resources resolve in a chosen language and restarts the app in a new
 * language, using the strings "zh-CN" and "ug-CN". switchLanguage stores the choice through
 * SPCommonUtil, and attachBaseContext turns a language string into a locale-configured context.
 */
package com.ralnoro.wlmq.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * 多语言：zh-CN（默认）与 ug-CN
 */
public class LanguageUtil {

    /**
     * Only the exact string "ug-CN" selects Uyghur; any other value, null included, falls back to
     * simplified Chinese.
     */
    private static Locale getLocale(String lang) {
        return "ug-CN".equals(lang) ? new Locale("ug", "CN") : Locale.SIMPLIFIED_CHINESE;
    }

    /** 返回带有该语言配置的 context（维吾尔语为从右到左） */
    public static Context attachBaseContext(Context base, String lang) {
        Locale locale = getLocale(lang);
        Resources resources = base.getResources();
        // The configuration is copied so that setting the locale does not change the live
        // configuration before it is applied.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return base.createConfigurationContext(configuration);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return base;
    }

    /** 保存语言并清空任务栈重启到 target，基类 attachBaseContext 随之切换接口地址 */
    public static void switchLanguage(String lang, Activity activity, Class<?> target) {
        // The language is saved before the new task starts, so the restarted activities read the
        // new value; the clear-task flag also finishes the calling activity.
        SPCommonUtil.saveLanguage(activity, lang);
        Intent intent = new Intent(activity, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
