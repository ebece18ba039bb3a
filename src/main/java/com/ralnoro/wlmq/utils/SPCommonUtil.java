/*
 * Keeps the app's persistent settings in one private SharedPreferences file, each with a getter
 * that has a fixed default and a matching setter. Every call reopens the file by name, so any
 * Context works and all callers see the same values. Writes go through apply, which updates the
 * in-memory copy at once and saves to disk in the background. The logged-in user is stored as a
 * JSON string, and the device id is created lazily on its first read.
 */
package com.ralnoro.wlmq.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnoro.wlmq.model.User;

import java.util.UUID;

/**
 * 本地设置（SharedPreferences）
 */
public class SPCommonUtil {
    /**
     * Renaming this file would orphan every value already saved on installed devices, because
     * reads would then return only defaults.
     */
    private static final String SP_NAME = "wlmq_settings";
    /**
     * This is the default for both the current and the confirmed theme colour; UpdateThemeUtil
     * maps it to the blue theme because it matches none of its explicit cases.
     */
    private static final String DEFAULT_THEME_COLOR = "#5870ae";

    /**
     * getSharedPreferences returns the same cached instance for a given name within a process, so
     * calling it on every access is cheap.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        // apply reports no failure and returns before the disk write finishes, but a read made
        // right afterwards already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    /** "zh-CN" 或 "ug-CN" */
    public static String getLanguage(Context context) {
        // The default matches LanguageUtil's fallback, so an unset value behaves the same as
        // "zh-CN".
        return getString(context, "language", "zh-CN");
    }

    public static void saveLanguage(Context context, String language) {
        putString(context, "language", language);
    }

    /** 黑白模式 */
    public static boolean getDeathGrey(Context context) {
        return sp(context).getBoolean("deathGrey", false);
    }

    public static void saveDeathGrey(Context context, boolean deathGrey) {
        sp(context).edit().putBoolean("deathGrey", deathGrey).apply();
    }

    /** 为空表示隐私政策尚未同意 */
    public static String getFirstBoot(Context context) {
        return getString(context, "firstBoot", "");
    }

    public static void saveFirstBoot(Context context, String value) {
        putString(context, "firstBoot", value);
    }

    public static String getWelcomeUrl(Context context) {
        return getString(context, "welcomeUrl", "");
    }

    public static void saveWelcomeUrl(Context context, String url) {
        putString(context, "welcomeUrl", url);
    }

    public static String getWelcomeVideoUrl(Context context) {
        return getString(context, "welcomeVideoUrl", "");
    }

    public static void saveWelcomeVideoUrl(Context context, String url) {
        putString(context, "welcomeVideoUrl", url);
    }

    public static String getWelcomeVideoLocal(Context context) {
        return getString(context, "welcomeVideoLocal", "");
    }

    public static void saveWelcomeVideoLocal(Context context, String path) {
        putString(context, "welcomeVideoLocal", path);
    }

    /** 以 # 分隔的搜索词 */
    public static String getSearchContent(Context context) {
        return getString(context, "searchContent", "");
    }

    public static void saveSearchContent(Context context, String content) {
        putString(context, "searchContent", content);
    }

    /** 登录用户，null 表示未登录 */
    public static User getUserInfo(Context context) {
        // When no user has been saved, the lookup yields null, and that null is passed to
        // JsonParser unchanged.
        return JsonParser.parseJsonStrToBean(getString(context, "userInfo", null), User.class);
    }

    /** null 即退出登录 */
    public static void saveUserInfo(Context context, User user) {
        if (user == null) {
            // Logging out removes the key instead of writing an empty string, so the next
            // getUserInfo finds no stored JSON.
            sp(context).edit().remove("userInfo").apply();
        } else {
            putString(context, "userInfo", JsonParser.parseBeanToJson(user));
        }
    }

    /** 本机安装唯一标识 */
    public static synchronized String getDeviceId(Context context) {
        String deviceId = getString(context, "deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            putString(context, "deviceId", deviceId);
        }
        return deviceId;
    }

    /** small, standard, large, extraLarge */
    public static String getFontSize(Context context) {
        return getString(context, "fontSize", "standard");
    }

    public static void saveFontSize(Context context, String fontSize) {
        putString(context, "fontSize", fontSize);
    }

    /** 当前主题色 */
    public static String getThemeColor(Context context) {
        return getString(context, "themeColor", DEFAULT_THEME_COLOR);
    }

    public static void saveThemeColor(Context context, String color) {
        putString(context, "themeColor", color);
    }

    /** 已确认的主题色 */
    public static String getOldThemeColor(Context context) {
        return getString(context, "oldThemeColor", DEFAULT_THEME_COLOR);
    }

    public static void saveOldThemeColor(Context context, String color) {
        putString(context, "oldThemeColor", color);
    }

    /** 已选未确认的主题色 */
    public static String getOldTempColor(Context context) {
        return getString(context, "oldTempColor", "");
    }

    public static void saveOldTempColor(Context context, String color) {
        putString(context, "oldTempColor", color);
    }

    public static long getAllLiveRefreshLastTime(Context context) {
        // Returns 0 when no refresh time has been saved.
        return sp(context).getLong("allLiveRefreshLastTime", 0);
    }

    public static void saveAllLiveRefreshLastTime(Context context, long time) {
        sp(context).edit().putLong("allLiveRefreshLastTime", time).apply();
    }
}
