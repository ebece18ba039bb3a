/*
 * Singleton that answers whether the app may draw overlays and, when it may not, shows one dialog
 * linking to the system overlay settings for this package. The dialog field doubles as a guard:
 * while the dialog is showing, further calls return false without stacking a second one. Its
 * dismiss listener clears the field so the next refusal can prompt again.
 */
package com.ralnoro.wlmq.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ralnoro.wlmq.R;

/**
 * 悬浮窗权限：已授权返回 true，否则弹框引导用户去设置页开启并返回 false
 */
public class FloatWindowManager {
    private static FloatWindowManager instance;
    private Dialog dialog;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public boolean applyOrShowFloatWindow(final Context context) {
        // Before Android M the overlay permission is granted at install, so there is no runtime
        // check to make.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.player_float_permission)
                    .setPositiveButton(R.string.player_float_permission_go, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // The package: uri opens this app's own entry in the overlay settings
                            // screen.
                            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + context.getPackageName())));
                        }
                    })
                    .setNegativeButton(R.string.player_float_permission_cancel, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            dialog = null;
                        }
                    })
                    .show();
        }
        return false;
    }
}
