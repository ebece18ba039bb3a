// Stand-in for the Umeng Share SDK (com.umeng.socialize), which no registry serves: an image to share, by URL or app resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String mUrl;
    private UMImage mThumb;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public UMImage(Context context, int resId) {
        mUrl = "android.resource://" + context.getPackageName() + "/" + resId;
    }

    public void setThumb(UMImage thumb) {
        // The thumbnail is kept but never shared: ShareAction sends only toString(), the URL.
        mThumb = thumb;
    }

    // 分享时发出的文字
    @Override
    public String toString() {
        return mUrl;
    }
}
