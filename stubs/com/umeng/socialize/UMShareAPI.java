// Stand-in for the Umeng Share SDK (com.umeng.socialize), which no registry serves: sign-in hands back only an identity a test has set, and reports cancel otherwise.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI sInstance = new UMShareAPI();
    // The served Umeng common SDK (UMConfigure) looks this field up to tell a share SDK it supports.
    private static boolean isZyb;
    private static final Map<SHARE_MEDIA, Map<String, String>> sIdentities = new EnumMap<>(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    // 测试自己设定某平台登录交回的身份 (access_token, unionid, uid, name, iconurl…); null 清除
    public static void setIdentity(SHARE_MEDIA platform, Map<String, String> identity) {
        if (identity == null) {
            sIdentities.remove(platform);
        } else {
            sIdentities.put(platform, new HashMap<>(identity));
        }
    }

    // 没有平台应用可回传结果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // action 0: 授权
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        report(platform, 0, listener);
    }

    // action 2: 取用户资料
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        report(platform, 2, listener);
    }

    private void report(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        Map<String, String> identity = sIdentities.get(platform);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (identity != null) {
                listener.onComplete(platform, action, new HashMap<>(identity));
            } else {
                listener.onCancel(platform, action);
            }
        });
    }
}
