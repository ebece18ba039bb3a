// Stand-in for the Umeng Share SDK (com.umeng.socialize), which no registry serves: opens the share board, and shares through the system chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.Gravity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoard;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA[] mDisplayList;
    private ShareBoardlistener mBoardListener;
    private String mText;
    private Object mMedia;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    // 字段名 l 不可改: NewsWebviewActivity 与 WebviewFragment 在 open 之后反射读取它
    private ShareBoard l;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mMedia = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mMedia = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    // 没有各平台的 SDK: 文字与链接经系统的分享选择器发出
    public void share() {
        mListener.onStart(mPlatform);
        // Images and web pages go out as plain text from their toString(), not as media as in the
        // Umeng SDK.
        String text = mMedia == null ? mText : mText == null ? mMedia.toString() : mText + "\n" + mMedia;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        try {
            mActivity.startActivity(Intent.createChooser(send, null));
            // onResult fires as soon as the chooser opens, before anything is sent, where the
            // Umeng SDK reports it once the platform confirms the share.
            mListener.onResult(mPlatform);
        } catch (ActivityNotFoundException e) {
            mListener.onError(mPlatform, e);
        }
    }

    public void open() {
        open(null);
    }

    // 面板当场建好 (调用方随即读 l), 显示放到界面线程 (网页的 JS 接口也会调用)
    public void open(ShareBoardConfig config) {
        final ShareBoard board = new ShareBoard(mActivity, mDisplayList, config, mBoardListener);
        l = board;
        mActivity.runOnUiThread(() -> board.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0));
    }
}
