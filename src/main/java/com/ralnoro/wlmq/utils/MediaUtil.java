/*
 * Downloads a remote video into the app cache under a given name through the shared xUtils HTTP
 * client. The URL and local path are recorded in preferences only after the complete file has been
 * renamed from its .tmp sibling; a failed download deletes the temporary file instead.
 */
package com.ralnoro.wlmq.utils;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 启动视频缓存
 */
public class MediaUtil {

    /**
     * Downloads the launch video into the cache directory, then stores its URL and local path,
     * which WelcomeActivity plays while start.ashx names the same URL.
     */
    public static void downloadVideo(Context context, final String url, String fileName) {
        // The application context is kept so that the asynchronous callback does not hold on to
        // the calling activity.
        final Context appContext = context.getApplicationContext();
        final File target = new File(appContext.getCacheDir(), fileName);
        // a partial file must never stand for the stored URL, so it is written aside first
        final File temp = new File(appContext.getCacheDir(), fileName + ".tmp");
        temp.delete();
        HttpUtilsClient.getHttpClient(appContext).download(url, temp.getPath(), false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The preferences are written only if the rename succeeds, so a failed rename
                // leaves the earlier URL and path in place.
                if (responseInfo.result.renameTo(target)) {
                    SPCommonUtil.saveWelcomeVideoUrl(appContext, url);
                    SPCommonUtil.saveWelcomeVideoLocal(appContext, target.getPath());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                temp.delete();
            }
        });
    }
}
