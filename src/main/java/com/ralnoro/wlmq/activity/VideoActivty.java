/*
 * Plays a video-on-demand stream in a player view that fills the page, and offers a share board
 * for the same content. onCreate reads the intent extras and cuts the link down to its query part.
 * It then parses uu and vu from that query. Only when both keys are present does it initialise
 * LeCloud, build the VODPlayCenter, attach it to layout_player and start playback; otherwise it
 * just shows a toast. The share action is built after that in both cases and opened from the
 * action bar's right image. onPause pauses the player and sets isBackgroud, which onResume
 * requires before it resumes or replays, and onDestroy tears the player down and calls
 * LeCloud.destory.
 */
package com.ralnoro.wlmq.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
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

public class VideoActivty extends Activity {
	@ViewInject(value = R.id.layout_player)
	private RelativeLayout layout_player;

	@ViewInject(value = R.id.actionbar)
	private RelativeLayout actionbar;

	/**
	 * Null when the link lacked uu or vu, and again after onDestroy; every lifecycle method checks
	 * it before touching the player.
	 */
	private VODPlayCenter mPlayerView;

	private String title;
	private String link;
	private String des;
	private String share_title;
	private String share_des;
	private String sharelink;
	private UMImage shareImage;
	private UMShareListener mUMShareListener;
	private ShareAction mShareAction;

	/**
	 * True once the activity has paused with a player present, so the first onResume right after
	 * onCreate does not request a second playback.
	 */
	private boolean isBackgroud = false;

	/**
	 * Ids parsed from the link's query; onResume reuses them to request playback again.
	 */
	String uu = "";
	String vu = "";

	/**
	 * Platforms offered on the share board, shown in this order.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_layout);
		ViewUtils.inject(this);
		settingActionBar();
		Intent intent = getIntent();
		link = intent.getStringExtra("link");
		// Keeps only what follows the first '?', e.g. "p?uu=a&vu=b" becomes "uu=a&vu=b"; because
		// the test is > 0, a link that starts with '?' is kept whole.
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

		// A blank sharePic falls back to the launcher icon as the share thumbnail.
		String sharePic = intent.getStringExtra("sharePic");
		if (TextUtils.isEmpty(sharePic)) {
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		} else {
			shareImage = new UMImage(this, sharePic);
		}

		des = intent.getStringExtra("des");
		if (TextUtils.isEmpty(des))
			des = getResources().getString(R.string.share_content);
		share_des = intent.getStringExtra("share_des");
		if (TextUtils.isEmpty(share_des))
			share_des = getResources().getString(
					R.string.share_content);

		// Playback is set up only when both key texts occur in the query; otherwise the toast
		// below is shown and mPlayerView stays null.
		if (!TextUtils.isEmpty(link) && link.indexOf("uu=") >= 0
				&& link.indexOf("vu=") >= 0) {
			LeCloud.init(getApplicationContext());
			//parse parameter
			final ArrayMap<String, String> params = new ArrayMap<String, String>();
			// A pair is kept only if its '=' comes after the first character and a value follows,
			// e.g. "uu=ab" stores uu→ab, while "uu=" and "=x" are dropped. A value that contains
			// another '=' keeps only the text before it, because only index 1 is stored. A
			// repeated key keeps its last value.
			String[] items = link.split("&");
			for (String item : items) {
				if (item.indexOf("=") > 0) {
					String[] keyValue = item.split("=");
					if (keyValue.length > 1) {
						params.put(keyValue[0], keyValue[1]);
					}
				}
			}
			// Either can be null when its key appeared only without a value, such as "uu=".
			uu = params.get("uu");
			vu = params.get("vu");

			mPlayerView = new VODPlayCenter(this, true);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The player's view fills layout_player and is centred in it.
			layout_player.addView(mPlayerView.getPlayerView(), rlp);

			mPlayerView.setOnClickCallback(new OnClickCallback() {
				@Override
				public void onClick(int piece) {
				}
			});
			mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {
				boolean lastSeek = true;
				@Override
				public void onStateChange(int newState, Object... obj) {
					// 3 pause, 2 play, 7 resume, 6 stop, -1 error
					if(newState == 3){
						Logger.e("onStateChange",  "PLAYER_VIDEO_PAUSE position:" + mPlayerView.getCurrentPosition());
					}else if(newState == 2){
						Logger.e("onStateChange",  "PLAYER_VIDEO_PLAY");
					}else if(newState == 7){
						Logger.e("onStateChange",  "PLAYER_VIDEO_RESUME");
					}else if(newState == 6){
						Logger.e("onStateChange",  "PLAYER_STOP position:" + mPlayerView.getCurrentPosition());
					}else if(newState == -1){
						Logger.e("onStateChange",  "PLAYER_ERROR");
					}
				}
			});

			// The download center is bound to the player and its messages are switched off before
			// playback starts.
			mPlayerView.bindDownload(DownloadCenter.getInstances(this));

			DownloadCenter.getInstances(this).allowShowMsg(false);
			mPlayerView.playVideo(uu, vu, "151398",
					"", title, true);
		} else {
			Womedia.getInstance(this).toast("视频网络地址不正确！");
		}
		
		// Only success and error show a toast; cancel and start are ignored.
		mUMShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(VideoActivty.this).toast(
						getResources()
								.getString(R.string.share_suc_str));
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Womedia.getInstance(VideoActivty.this).toast(
						getResources()
								.getString(R.string.share_fail_str));
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {

			}

			@Override
			public void onStart(SHARE_MEDIA platform) {

			}
		};
		// Built after the playback branch whichever path ran, so the share button still works when
		// the link was rejected. The board itself carries des and shareImage, and picking a
		// platform sends a fresh ShareAction holding a web card.
		mShareAction = new ShareAction(this).setDisplayList(displaylist)
				.withText(des).withMedia(shareImage)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						// When no sharelink extra was given, this falls back to the whole link of
						// the intent, as link may already have been cut down to its query part.
						UMWeb web = new UMWeb(TextUtils.isEmpty(sharelink) ? getIntent().getStringExtra("link") : sharelink);
						web.setTitle(share_title);// 标题
						web.setThumb(shareImage);// 缩略图
						web.setDescription(share_des);// 描述
						new ShareAction(VideoActivty.this)
								.withMedia(web)
								.setPlatform(share_media)
								.setCallback(
										mUMShareListener)
								.share();
					}
				});
	}

	/**
	 * Must run after setContentView because it looks up the action bar views. The share click
	 * reads mShareAction, which onCreate assigns later, but taps can only arrive after onCreate
	 * has returned.
	 */
	private void settingActionBar() {
		ImageView left_image = (ImageView) findViewById(R.id.left_image);
		TextView center_title = (TextView) findViewById(R.id.actionbar_title);
		ImageView right_image = (ImageView) findViewById(R.id.right_image);

		left_image.setVisibility(View.VISIBLE);
		left_image.setImageResource(R.drawable.back_icon);
		left_image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Closes the page while it slides out to the right.
				finish();
				overridePendingTransition(R.anim.no_change,
						R.anim.out_to_right);
			}
		});
		right_image.setImageResource(R.drawable.news_share_icon_white);
		right_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShareAction.open();
			}
		});

		// The title text stays hidden; only the back and share images show.
		center_title.setVisibility(View.GONE);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Acts only after a pause with a player present. A player still in state 3 is resumed; any
		// other state is taken to mean it was recycled, so playback is requested again with uu and
		// vu.
		if(mPlayerView != null && isBackgroud){
			// 3: paused
			if(mPlayerView.getCurrentPlayState() == 3){
				mPlayerView.resumeVideo();
			}else{
				Logger.e("VODActivity", "已回收，重新请求播放");
				mPlayerView.playVideo(uu, vu, "", "", title);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mPlayerView != null){
			mPlayerView.pauseVideo();
			isBackgroud = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a created player is destroyed; removing its view and nulling the field stops later
		// calls from reaching it.
		if(mPlayerView != null){
			mPlayerView.destroyVideo();
			layout_player.removeAllViews();
			mPlayerView = null;
			Logger.e("VODActivity", "onDestroy");
			isBackgroud = false;
			LogUtils.clearLog();
		}
		LeCloud.destory();
	}

	
	/**
	 * On every call, replaces the resource configuration with a default one (for example a font
	 * scale of 1) before returning it, so text looks the same whatever the device settings are.
	 */
	@Override  
	public Resources getResources() {  
	    Resources res = super.getResources();
	    Configuration config = new Configuration();  
	    config.setToDefaults();  
	    res.updateConfiguration(config, res.getDisplayMetrics());  
	    return res;  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)	{
		super.onActivityResult(requestCode, resultCode, data);
		// Hands activity results to the share SDK, which needs them to complete shares started
		// from this page.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
