/*
 * Plays an on-demand video whose uu and vu values come from the query of the "link" extra, and
 * lets the user share it. onCreate reads the extras and fills empty text extras from string
 * resources. It then parses the query into a map. Only when both "uu=" and "vu=" appear does it
 * build the player, attach it to layout_player, start playback and prepare the share board;
 * otherwise it shows a toast and no player exists. After that, onPause pauses the player, onResume
 * resumes or restarts it, and onDestroy releases it and the LeCloud runtime. mPlayerView and
 * mShareAction stay null when the link is rejected, and their later uses check for that.
 */
package com.ralnoro.wlmq.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.base.util.Logger;
import com.lecloud.common.cde.LeCloud;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;

import java.util.Map;

/**
 * 视频播放页
 */
@ContentView(R.layout.activity_video_layout)
public class NewVideoActivty extends HeaderBaseActivity {
    @ViewInject(R.id.left_image)
    private ImageView left;
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;
    @ViewInject(R.id.right_image)
    private ImageView right;
    @ViewInject(R.id.layout_player)
    private RelativeLayout layout_player;
    private VODPlayCenter mPlayerView;
    /**
     * Set when onPause pauses a player, so onResume resumes or replays only after the activity has
     * been in the background, not on the first resume after onCreate.
     */
    private boolean isBackgroud = false;

    /**
     * Values of the uu and vu query parameters, kept in fields because onResume replays with them.
     */
    String uu = "";
    String vu = "";

    private String id;
    private String link;
    private String title;
    private String sharelink;
    private String share_title;
    private UMImage shareImage;
    private String des;
    private String share_des;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    private UMShareListener mUMShareListener;
    private ShareAction mShareAction;
    /**
     * Platforms shown on the share board that the right action-bar button opens.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LeCloud is initialised before the player is built below and is torn down again in
        // onDestroy.
        LeCloud.init(getApplicationContext());
        // Injection fills the @ViewInject fields, so it must run before settingActionBar uses left
        // and right.
        ViewUtils.inject(this);
        settingActionBar();
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        link = intent.getStringExtra("link");
        // The condition indexOf > 0 leaves a link that starts with "?" unchanged; a null link
        // skips this and then fails the isEmpty check below.
        if (link != null && link.indexOf("?") > 0) {
            link = link.substring(link.indexOf("?") + 1);
        }
        title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title))
            title = getResources().getString(R.string.app_name);
        share_title = intent.getStringExtra("share_title");
        if (TextUtils.isEmpty(share_title))
            share_title = getResources().getString(R.string.app_name);

        sharelink = intent.getStringExtra("sharelink");
        String sharePic = intent.getStringExtra("sharePic");
        if (TextUtils.isEmpty(sharePic)) {
            shareImage = new UMImage(NewVideoActivty.this,
                    R.drawable.ic_launcher);
        } else {
            shareImage = new UMImage(NewVideoActivty.this, sharePic);
        }
        des = intent.getStringExtra("des");
        if (TextUtils.isEmpty(des))
            des = getResources().getString(R.string.share_content);
        share_des = intent.getStringExtra("share_des");
        if (TextUtils.isEmpty(share_des))
            share_des = getResources().getString(R.string.share_content);

        // This only tests that both substrings occur somewhere; the values are then looked up by
        // exact key from the parsed map.
        if (!TextUtils.isEmpty(link) && link.indexOf("uu=") >= 0
                && link.indexOf("vu=") >= 0) {
            Map<String, String> paramsMap = new ArrayMap<>();

            // Each "&" piece that has an "=" after its first character becomes an entry, so "=x"
            // and "flag" are skipped. For "a=b=c" the split with limit -1 gives the value "b", and
            // a repeated key keeps its last value.
            for (String param : link.split("&")) {
                if (param.indexOf("=") > 0) {
                    String[] keyValue = param.split("=", -1);
                    paramsMap.put(keyValue[0], keyValue[1]);
                }
            }
            uu = paramsMap.get("uu");
            vu = paramsMap.get("vu");

            mPlayerView = new VODPlayCenter(this, true);
            layout_player.addView(mPlayerView.getPlayerView());
            mPlayerView.setOnClickCallback(new OnClickCallback() {
                @Override
                public void onClick(int piece) {
                    if (piece == 0) {
                        Log.i("VODActivity", "切换全屏");
                    } else if (piece == 1) {
                        Log.i("VODActivity", "切换半屏");
                    }
                }
            });
            // Only logs a line for the listed state codes; any other code is ignored.
            mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {
                boolean lastSeek = true;

                @Override
                public void onStateChange(int stateCode, Object... obj) {
                    if (stateCode == 3) {
                        Logger.e("onStateChange", "PLAYER_VIDEO_PAUSE position:" + mPlayerView.getCurrentPosition());
                    } else if (stateCode == 2) {
                        Logger.e("onStateChange", "PLAYER_VIDEO_PLAY");
                    } else if (stateCode == 7) {
                        Logger.e("onStateChange", "PLAYER_VIDEO_RESUME");
                    } else if (stateCode == 6) {
                        Logger.e("onStateChange", "PLAYER_STOP position:" + mPlayerView.getCurrentPosition());
                    } else if (stateCode == -1) {
                        Logger.e("onStateChange", "PLAYER_ERROR");
                    }
                }
            });
            // The player is bound to the shared DownloadCenter, whose own messages are then
            // switched off.
            mPlayerView.bindDownload(DownloadCenter.getInstances(this));

            DownloadCenter.getInstances(this)
                    .allowShowMsg(false);

            // Starts playback at once with the parsed uu and vu, passing title along.
            mPlayerView.playVideo(uu, vu, "257392", "", title, true);
            // Shows a toast on success or on error; cancel and start do nothing.
            mUMShareListener = new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Womedia.getInstance(NewVideoActivty.this)
                            .toast(getResources()
                                    .getString(R.string.share_suc_str));
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Womedia.getInstance(NewVideoActivty.this)
                            .toast(getResources()
                                    .getString(R.string.share_fail_str));
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                }

                @Override
                public void onStart(SHARE_MEDIA platform) {
                }
            };
            // The board is only built here and opens when the right action-bar button is tapped.
            // Each platform tapped on it starts a separate ShareAction that shares a web link with
            // the share title, thumbnail and description.
            mShareAction = new ShareAction(NewVideoActivty.this)
                    .setDisplayList(displaylist).withText(share_des)
                    .withMedia(shareImage)
                    .setShareboardclickCallback(new ShareBoardlistener() {

                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            // Uses sharelink when it is set. Otherwise the whole link of the intent, as
                            // link by now holds only the query part.
                            UMWeb web = new UMWeb(
                                    TextUtils.isEmpty(sharelink) ? getIntent().getStringExtra("link")
                                            : sharelink);
                            web.setTitle(share_title);// 标题
                            web.setThumb(shareImage);// 缩略图
                            web.setDescription(share_des);// 描述
                            new ShareAction(NewVideoActivty.this)
                                    .withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(mUMShareListener)
                                    .share();
                        }
                    });
        } else {
            // No player or share action is created in this case, so the lifecycle methods and the
            // share button find them null.
            Womedia.getInstance(this).toast("视频网络地址不正确！");
        }

    }

    /**
     * The back button closes with a slide-out-to-right animation, and the share button does
     * nothing until onCreate has built mShareAction.
     */
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setImageResource(R.drawable.news_share_icon_white);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mShareAction != null) {
                    mShareAction.open();
                }
            }
        });
        actionBarTitle.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isBackgroud is still false on the first resume, so the playback that onCreate started is
        // not requested a second time.
        if (mPlayerView != null && isBackgroud) {
            // 3: paused
            if (mPlayerView.getCurrentPlayState() == 3) {
                mPlayerView.resumeVideo();
            } else {
                Logger.e("VODActivity", "已回收，重新请求播放");
                // Any other state is taken to mean the player was released, so playback is
                // requested again from the stored uu and vu.
                mPlayerView.playVideo(uu, vu, "", "", title);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null) {
            mPlayerView.pauseVideo();
            isBackgroud = true;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released and its view removed before super.onDestroy. Then the log and the
        // LeCloud runtime that onCreate initialised are cleared.
        if (mPlayerView != null) {
            mPlayerView.destroyVideo();
        }
        layout_player.removeAllViews();
        mPlayerView = null;
        Logger.e("VODActivity", "onDestroy");
        super.onDestroy();
        isBackgroud = false;
        LogUtils.clearLog();
        LeCloud.destory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so it can receive results from the
        // activities it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
        }
    }

}
