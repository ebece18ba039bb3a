// Stand-in for the LeCloud player SDK (com.lecloud), which no registry serves: the on-demand player; the stand-in shows a plain black view, plays nothing and reports the state each call sets.
package com.lecloud.skin.vod;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;

public class VODPlayCenter {
    private static final int STATE_PLAY = 2;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_STOP = 6;
    private static final int STATE_RESUME = 7;

    private final View mPlayerView;
    private OnClickCallback mOnClickCallback;
    private PlayerStateCallback mStateCallback;
    private DownloadCenter mDownloadCenter;
    private int mState;

    public VODPlayCenter(Context context, boolean hasSkin) {
        mPlayerView = new View(context);
        mPlayerView.setBackgroundColor(Color.BLACK);
    }

    public View getPlayerView() {
        return mPlayerView;
    }

    public void setOnClickCallback(OnClickCallback callback) {
        mOnClickCallback = callback;
    }

    public void setPlayerStateCallback(PlayerStateCallback callback) {
        mStateCallback = callback;
    }

    public void bindDownload(DownloadCenter downloadCenter) {
        mDownloadCenter = downloadCenter;
    }

    public void playVideo(String uu, String vu, String key, String p, String title) {
        setState(STATE_PLAY);
    }

    public void playVideo(String uu, String vu, String key, String p, String title, boolean autoPlay) {
        setState(STATE_PLAY);
    }

    public int getCurrentPlayState() {
        return mState;
    }

    // 不播放, 位置总是 0
    public long getCurrentPosition() {
        return 0;
    }

    public void resumeVideo() {
        setState(STATE_RESUME);
    }

    public void pauseVideo() {
        setState(STATE_PAUSE);
    }

    public void destroyVideo() {
        setState(STATE_STOP);
    }

    private void setState(int state) {
        mState = state;
        if (mStateCallback != null) {
            mStateCallback.onStateChange(state);
        }
    }
}
