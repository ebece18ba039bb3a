/*
 * Gathers static helpers that query system services, hash strings, colour the status bar and work
 * on substrings; none of them keeps state between calls. setStatusBar receives the colour resource
 * returned by UpdateThemeUtil.setMyTheme, so a themed activity gets a matching bar with readable
 * icons.
 */
package com.ralnoro.wlmq.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.security.MessageDigest;
import java.util.List;

public class Util {

    /** 是否有已连接的网络 */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as offline.
        return info != null && info.isConnected();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the match is made on the fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** 应用是否有打开的界面（任务栈） */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 tasks are inspected, and tasks without a base activity are skipped.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** 16 字节 MD5 */
    public static byte[] md5Byte(String s) throws Exception {
        // Throws if MD5 or UTF-8 is unavailable, so callers must handle the checked exception.
        return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
    }

    public static String convert(byte[] data, int offset, int length) {
        // Decodes the bytes with the platform default charset.
        return new String(data, offset, length);
    }

    /**
     * 状态栏颜色；colorRes 为颜色资源（UpdateThemeUtil.setMyTheme 的返回值）。浅色时用深色图标。
     */
    public static void setStatusBar(Activity activity, int colorRes) {
        int color = ContextCompat.getColor(activity, colorRes);
        Window window = activity.getWindow();
        // The translucent flag must be cleared and system bar backgrounds enabled, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Above 0.5 relative luminance the bar gets dark icons: white #ffffff (luminance 1.0)
            // gets dark icons, while grey #999999 (about 0.32) and black keep light icons.
            if (ColorUtils.calculateLuminance(color) > 0.5) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /** 点击输入框以外的区域时收起软键盘 */
    public static void autoHidSoftInput(Activity activity, MotionEvent ev) {
        // Only a fresh press is considered, so moves and releases never close the keyboard.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus instanceof EditText) {
            Rect rect = new Rect();
            focus.getGlobalVisibleRect(rect);
            // Raw coordinates are relative to the screen, which matches the global visible rect of
            // the focused field.
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /** sub 在 s 中出现的次数 */
    public static int countStr(String s, String sub) {
        int count = 0;
        int index = s.indexOf(sub);
        // Each search resumes after the end of the last match, so matches never overlap:
        // countStr("aaaa", "aa") returns 2.
        while (index != -1) {
            count++;
            index = s.indexOf(sub, index + sub.length());
        }
        return count;
    }

    /** sub 第 n 次（从 1 起）出现的位置，没有则 -1 */
    public static int getStrPosition(String s, int n, String sub) {
        int index = -1;
        for (int i = 0; i < n; i++) {
            // Each search starts one character after the previous match, so overlapping matches
            // count: getStrPosition("aaa", 2, "aa") returns 1, and an n of 0 or less returns -1.
            index = s.indexOf(sub, index + 1);
            if (index == -1) {
                break;
            }
        }
        return index;
    }

    public static boolean activityIsDestroy(Activity activity) {
        // An activity that is finishing counts as destroyed, so work can be skipped once the
        // activity is on its way out.
        return activity.isFinishing() || activity.isDestroyed();
    }
}
