/*
 * Plays a stream from a fixed address with the platform MediaPlayer on a SurfaceView that is full
 * width and 16:9 high, and offers the same share board as the other video activity. onCreate reads
 * the intent extras, builds the share action, sizes the surface and registers SurceCallBack. The
 * surface drives playback: each surfaceCreated calls play(), which resets the player and prepares
 * it asynchronously, and surfaceDestroyed saves the position in prosition and stops the player. A
 * tap on the surface toggles between pause and start, and onDestroy releases the player.
 */
package com.ralnoro.wlmq.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class VideoNewActivity extends Activity {
	
	@ViewInject(value = R.id.layout_player)
	private RelativeLayout layout_player;
	
	@ViewInject(value = R.id.actionbar)
	private RelativeLayout actionbar;
	
	@ViewInject(R.id.surfaceview)
	private SurfaceView surfaceView;
	
	/**
	 * Created once in onCreate and then reused: play() resets it for each new surface, and
	 * onDestroy releases it.
	 */
	private MediaPlayer mediaPlayer;
	private UMShareListener mUMShareListener;
	private ShareAction mShareAction;
	
	private String title;
	private String link;
	private String des;
	private String share_title;
	private String share_des;
	private String sharelink;
	private UMImage shareImage;
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE, };
	
	/**
	 * Overwritten only when the surface is destroyed while the video is playing; if the player was
	 * paused or stopped, the previous value is kept.
	 */
	private int prosition=1;
	private DisplayMetrics metric;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_layout);
		ViewUtils.inject(this);
		settingActionBar();
		Intent intent = getIntent();
		link = intent.getStringExtra("link");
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
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		} else {
			shareImage = new UMImage(this, sharePic);
		}
		
		des = intent.getStringExtra("des");
		// Unlike the other video activity, blank descriptions here fall back to the app name.
		if (TextUtils.isEmpty(des))
			des = getResources().getString(
					R.string.app_name);
		share_des = intent.getStringExtra("share_des");
		if (TextUtils.isEmpty(share_des))
			share_des = getResources().getString(
					R.string.app_name);
		
		mUMShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(VideoNewActivity.this).toast(
						getResources()
								.getString(R.string.share_suc_str));
			}
			
			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Womedia.getInstance(VideoNewActivity.this).toast(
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
		mShareAction = new ShareAction(this).setDisplayList(displaylist)
				.withText(des).withMedia(shareImage)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						// When sharelink is empty, the shared URL is the whole link of the intent,
						// not the query-only link.
						UMWeb web = new UMWeb(TextUtils.isEmpty(sharelink) ? getIntent().getStringExtra("link") : sharelink);
						web.setTitle(share_title);// 标题
						web.setThumb(shareImage);// 缩略图
						web.setDescription(share_des);// 描述
						new ShareAction(VideoNewActivity.this)
								.withMedia(web)
								.setPlatform(share_media)
								.setCallback(
										mUMShareListener)
								.share();
					}
				});
		
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float width = metric.widthPixels;
		Log.e("width", width + "");
		
		// full width, 16:9 height
		ViewGroup.LayoutParams params = new
				ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
				, (int) (width * 9 / 16));
		// The 16:9 height is truncated by the int cast, e.g. 1080 pixels wide gives 1080*9/16 =
		// 607.5, so 607.
		surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(params));
		
		// Push-buffer type lets the media player draw into the surface; newer platform versions
		// ignore this setting.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(new SurceCallBack());
		mediaPlayer = new MediaPlayer();
		// When playback ends and the player no longer reports playing, play() reloads the stream
		// and its prepared listener starts it again, so the video loops; the seekTo branch runs
		// only while the player still reports playing.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.seekTo(0);
				}else {
					play();
				}
			}
		});
		// A handled error keeps a failed stream from going on to onCompletion, which would reload it
		// again and again.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return true;
			}
		});
		// Each tap toggles the player between paused and playing.
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					mediaPlayer.start();
				}
			}
		});
	}
	
	private final class SurceCallBack implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Runs on every surface (re)creation. The player is rebuilt by play() and, once
			// prepared, seeks to the saved position, which is 1 ms the first time, and starts.
			if (prosition > 0) {
				play();
				// Registered after play(), this listener replaces the one play() set, so the
				// prepared player seeks to prosition before starting. Setting it after
				// prepareAsync still works because the prepared callback arrives later through the
				// main thread's message loop.
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.seekTo(prosition);
						mediaPlayer.start();
					}
				});
			}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The position is saved only while playing, so a paused video comes back at the last
			// saved value. stop() leaves the player for play() to reset when the surface returns.
			if (mediaPlayer.isPlaying()) {
				prosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
	}
	
	/**
	 * Resets the player to idle so it can be set up again, points it at the current surface and
	 * the stream, then prepares it asynchronously. The prepared listener set here only starts
	 * playback; surfaceCreated replaces it with one that seeks first. Any exception during setup
	 * is printed, and the player is left unprepared.
	 */
	private void play() {
		try {
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.setDataSource("http://video.example/v/YTPREZiAem.mp4");
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();}
	}
	
	/**
	 * Must run after setContentView; the share click reads mShareAction, which onCreate assigns
	 * later, before any tap can arrive.
	 */
	private void settingActionBar() {
		ImageView left_image = (ImageView) findViewById(R.id.left_image);
		TextView center_title = (TextView) findViewById(R.id.actionbar_title);
		ImageView right_image = (ImageView) findViewById(R.id.right_image);
		
		left_image.setVisibility(View.VISIBLE);
		left_image.setImageResource(R.drawable.back_icon);
		left_image.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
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
		
		center_title.setVisibility(View.GONE);
	}
	
	/**
	 * On every call, resets the resource configuration to defaults (for example a font scale of 1)
	 * before returning it.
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
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player's native resources; the player was created in onCreate.
		mediaPlayer.release();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands activity results to the share SDK, which needs them to complete shares started
		// from this page.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
}
