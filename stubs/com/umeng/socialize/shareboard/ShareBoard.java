// Stand-in for the Umeng Share SDK (com.umeng.socialize), which no registry serves: the share board, a row of platform buttons above a cancel button.
package com.umeng.socialize.shareboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareBoard extends PopupWindow {

    public ShareBoard(Activity activity, SHARE_MEDIA[] platforms, ShareBoardConfig config, ShareBoardlistener listener) {
        super(activity);
        LinearLayout board = new LinearLayout(activity);
        board.setOrientation(LinearLayout.VERTICAL);
        if (config != null && config.titleText != null) {
            board.addView(label(activity, config.titleText, Color.WHITE));
        }
        LinearLayout row = new LinearLayout(activity);
        for (SHARE_MEDIA platform : platforms) {
            TextView button = label(activity, name(platform), 0xFFE0E0E0);
            button.setOnClickListener(v -> {
                dismiss();
                // A fresh, empty SnsPlatform is passed, where the Umeng board passes the tapped
                // button's data; read the platform from the second argument.
                listener.onclick(new SnsPlatform(), platform);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            int margin = (int) (4 * activity.getResources().getDisplayMetrics().density);
            params.setMargins(margin, margin, margin, margin);
            row.addView(button, params);
        }
        board.addView(row);
        TextView cancel = label(activity, config != null && config.cancelButtonText != null ? config.cancelButtonText : "取消", Color.WHITE);
        cancel.setOnClickListener(v -> dismiss());
        board.addView(cancel);
        setContentView(board);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private static TextView label(Activity activity, String text, int background) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(background);
        label.setGravity(Gravity.CENTER);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        return label;
    }

    private static String name(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            default:
                return "微博";
        }
    }
}
