/*
 * Maps the stored theme colour string to a style and a colour resource, then applies them to
 * activities, fragment contexts, the status bar and title bars. Both lookups match the same exact,
 * case-sensitive strings. A colour added to one switch must also be added to the other, or the
 * theme and the status bar will disagree.
 */
package com.ralnoro.wlmq.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralnoro.wlmq.R;

/**
 * 个性主题：按 SPCommonUtil.getThemeColor 的颜色套用主题与状态栏颜色
 */
public class UpdateThemeUtil {

    /** 主题色对应的颜色资源 */
    private static int getColorRes(Context context) {
        switch (SPCommonUtil.getThemeColor(context)) {
            case "#f53f31":
                return R.color.theme_red_color;
            case "#249df5":
                return R.color.theme_light_blue_color;
            case "#000000":
                return R.color.theme_black_color;
            case "#999999":
                return R.color.theme_gray_color;
            case "#ffffff":
                return R.color.theme_white_color;
            default:
                // Any other value, including the default "#5870ae" or an upper-case spelling such
                // as "#F53F31", falls through to the blue colour.
                return R.color.theme_blue_color;
        }
    }

    /** 主题色对应的主题样式 */
    private static int getThemeStyle(Context context) {
        switch (SPCommonUtil.getThemeColor(context)) {
            case "#f53f31":
                return R.style.AppTheme_Red;
            case "#249df5":
                return R.style.AppTheme_LightBlue;
            case "#000000":
                return R.style.AppTheme_Black;
            case "#999999":
                return R.style.AppTheme_Gray;
            case "#ffffff":
                return R.style.AppTheme_White;
            default:
                return R.style.AppTheme_Blue;
        }
    }

    /** 套用主题，返回状态栏的颜色资源（交给 Util.setStatusBar） */
    public static int setMyTheme(Activity activity) {
        // setTheme affects only views created afterwards, so callers need this before
        // setContentView; for example, a stored "#249df5" gives AppTheme_LightBlue and returns
        // theme_light_blue_color.
        activity.setTheme(getThemeStyle(activity));
        return getColorRes(activity);
    }

    public static void UpdateStatusTheme(Activity activity) {
        Util.setStatusBar(activity, getColorRes(activity));
    }

    public static Context UpadateFragmentTheme(Activity activity) {
        // The wrapper lets a fragment inflate its layout with the chosen theme without changing
        // the activity's own theme.
        return new ContextThemeWrapper(activity, getThemeStyle(activity));
    }

    public static void updateNoActionActivity(Activity activity) {
        Util.setStatusBar(activity, setMyTheme(activity));
    }

    public static void UpdateLiveBackgroundColor(View titleBar, Activity activity) {
        titleBar.setBackgroundColor(ContextCompat.getColor(activity, getColorRes(activity)));
    }
}
