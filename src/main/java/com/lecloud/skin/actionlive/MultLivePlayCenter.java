/*
 * Runs a multi-camera live activity on top of BasePlayCenter, adding camera previews, a watermark,
 * an online-count poll and a report dialog. playAction stores the activity id and fires the
 * player-config and activity-info requests, whose callbacks fill liveConfig and actionInfo. A live
 * is then chosen through switchLive, which builds a Config and starts auth; authCompleted collects
 * the definitions and, if the source should play, calls playVideo with a chosen rate. In landscape
 * a button toggles a side list holding one preview player per camera, built only on the first
 * opening. destroyVideo stops those preview players and the online timer.
 */
package com.lecloud.skin.actionlive;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.levolley.RequestQueue;
import com.android.levolley.toolbox.ImageLoader;
import com.android.levolley.toolbox.NetworkImageView;
import com.android.levolley.toolbox.Volley;
import com.guagua.player.BjnStreamingPlayer;
import com.lecloud.ad.model.ArkAdPosition;
import com.lecloud.ad.model.ArkAdReqParam;
import com.lecloud.ad.model.ArkAdReqType;
import com.lecloud.common.base.net.BaseRequest;
import com.lecloud.common.base.net.BaseRequest.Builder;
import com.lecloud.common.base.net.VolleyExecutor;
import com.lecloud.skin.BasePlayCenter;
import com.lecloud.skin.R;
import com.lecloud.skin.actionlive.model.ActionInfo;
import com.lecloud.skin.actionlive.model.ActionLiveConfig;
import com.lecloud.skin.actionlive.parser.ActionInfoParser;
import com.lecloud.skin.actionlive.parser.OnlineCountParser;
import com.lecloud.skin.actionlive.parser.PlayerConfigParser;
import com.lecloud.skin.live.LiveSource;
import com.lecloud.skin.utils.IpUtils;
import com.lecloud.skin.utils.RateTypeHelper;
import com.lecloud.skin.utils.ScreenUtils;
import com.lecloud.skin.widget.LeCloudNoticeView;
import com.lecloud.skin.widget.LiveSeekBar;
import com.lecloud.skin.widget.LiveSeekBarListener;
import com.letv.player.BaseSurfaceView;
import com.letvcloud.sdk.bi.BiConfig;
import com.letvcloud.sdk.play.entity.Config;
import com.letvcloud.sdk.play.utils.KeyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 多机位直播通播放SDK
 * 
 */
public class MultLivePlayCenter extends BasePlayCenter {

	/**
	 * Labels for the first nine camera positions in the preview list; startSubLives uses index i
	 * directly, so position 0 gets the first label.
	 */
	private static char[] chineseDigits = new char[]{ '一', '二', '三', '四', '五', '六', '七', '八', '九' };

	/**
	 * The {activityId} and keyValue tokens are replaced by plain string substitution in
	 * requestActivityInfo before the request is sent.
	 */
	private static final String d_activityinfo = "http://api.live.video.example/rtmp/getActivityInfoForPlayer?activityId={activityId}&ver=v4&keyType=2&key=keyValue&pf=android&spf=0";

	/**
	 * Only {activityId} is substituted here, in requestPlayerConfig.
	 */
	private static final String d_serverconfig = "http://api.live.video.example/rtmp/getPlayerConfigeration?activityId={activityId}&ver=v4&pf=android&spf=0";

	/**
	 * Filled in by requestOnlineCount with the current activityId.
	 */
	private static final String a_useronline = "http://api.live.video.example/rtmp/getOnlineUserCount?id={activityId}&type=1&ver=v4";

	/**
	 * Fixed endpoint; reportActivity sends the activity id and device IP to it as request
	 * parameters rather than in the URL.
	 */
	private static final String g_report = "http://api.live.video.example/rtmp/reportActivity";

	private static final String LOG_CLASS = "MultLivePlayCenter";
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	Handler postHandler = new Handler();
	/**
	 * Handles messages for this center through MultLiveHandler, which receives this instance.
	 */
	Handler messageHandler = new MultLiveHandler(this);
	
	/**
	 * Set by switchLive: false when the new source has the same liveId as currentLive, true
	 * otherwise, including the first switch.
	 */
	protected boolean liveChanged = true;

	/** 多机位按钮 */
	private ImageView multLiveButton;

	/** 多机位按钮布局 */
	private FrameLayout multLiveLayout;

	/** 多机位列表布局 */
	private LinearLayout subLiveContainer;

	/**
	 * Title bar shown in portrait instead of mTitleBarLayout; the orientation methods below always
	 * make the two mutually exclusive.
	 */
	private RelativeLayout verticalTopLayout;
	
	/** 多机位列表可见性 */
	private boolean subLiveVisible = false;
	
	/** 是否显示多机位按钮布局 */
	boolean multLiveShown = false;

	/**
	 * Size of one preview cell in the camera list, computed once in initSubLiveLayouts.
	 */
	LinearLayout.LayoutParams subLiveItemParams;

	/**
	 * Fills each preview frame with a 5 px margin so the highlight background drawn by
	 * highlightSubLive stays visible around the video.
	 */
	LinearLayout.LayoutParams subLiveFrameParams;

	/**
	 * 当前直播
	 */
	protected LiveSource currentLive;

	/**
	 * 点击切换随播屏监听器
	 */
	private SubLiveClickListener subLiveClickListener;

	/** 第一次启动随播屏视图 */
	private boolean firstSubLiveLaunch = true;

	/**
	 * One entry per camera, in actionInfo order; filled by startSubLives and walked by
	 * destroyVideo to stop every preview player.
	 */
	List<SubLiveItem> subLiveViews = new ArrayList<SubLiveItem>();

	/**直播皮肤配置项*/
	ActionLiveConfig liveConfig;
	
	/**行为详情*/
	ActionInfo actionInfo;
	
	/** 行为ID, 直播专用 */
	private String activityId;
	
	/** 当前 的seekbar的listener, 半屏和全屏公用同一个*/
	LiveSeekBarListener seekBarListener;
	
	/**
	 * Created only when hasSkin is true, so it stays null for a skinless center.
	 */
	private Timer onlineTimer;
	
	NetworkImageView watermarkView;
	TextView peopleCountView;
	TextView verticalPeopleCountView;
	
	/**是否收费*/
	boolean isCharged;
	/**锁定按钮*/
	ImageView lockImageView;
	/**举报按钮*/
	private ImageView informImageView;
	/**举报窗口*/
	Dialog informDialog;
	/**
	 * While true, onClick drops taps on the two screen selectors and the back button.
	 */
	boolean clickLocked = false;
	
	/**
	 * Containers that each receive a freshly built LiveSeekBar from setupSeekBar.
	 */
	RelativeLayout halfSeekBarLayout;
	RelativeLayout fullSeekBarLayout;
	
	Button halfHdButton;
	
	/**
	 * Index into actionInfo's live list that stopFinish plays when pendingPlay is set; the flag is
	 * cleared once that play starts.
	 */
	int currentIndex = 0;
	boolean pendingPlay = false;
	
	/** 是否为HLS流*/
	boolean isHLS;
	
	/**
	 * Defaults to a skinned center.
	 */
	public MultLivePlayCenter(Context mContext) {
		this(mContext, true);
	}
	
	public MultLivePlayCenter(Context mContext, boolean hasSkin) {
		super(mContext, hasSkin);
	}
	
	public MultLivePlayCenter(Context mContext, boolean hasSkin, int screenLeftBtnResId, int screenFullBtnResId) {
		super(mContext, hasSkin, screenLeftBtnResId, screenFullBtnResId);
	}
	
	/**
	 * Stores the HLS flag both on the controller and on this center, and relies on the base
	 * constructor having created mPlayController.
	 */
	public MultLivePlayCenter(Context mContext, boolean hasSkin, boolean isHLS, int centerLayoutId, int screenLeftBtnResId, int screenFullBtnResId) {
		super(mContext, hasSkin, centerLayoutId, screenLeftBtnResId,  screenFullBtnResId);
		mPlayController.mIsHLS = isHLS;
		this.isHLS = isHLS;
		
	}
	
	/**
	 * Sets only the controller's flag; the isHLS field keeps its default false.
	 */
	public MultLivePlayCenter(Context mContext, boolean hasSkin, boolean isHls) {
		super(mContext, hasSkin);
		mPlayController.mIsHLS = isHls;
		
	}
	
	@Override
	protected void initView() {
		// Inflates the whole player tree; every later findViewById in this class searches inside
		// mPlayRootLayout.
		mPlayRootLayout = (RelativeLayout) View.inflate(mContext, R.layout.action_layout_player_view, null);
		mPlayViewLayout = (RelativeLayout) mPlayRootLayout.findViewById(R.id.layout_player_view);
		mFloatViewLayout = (RelativeLayout) mPlayRootLayout.findViewById(R.id.layout_floating);
		errorView = (LeCloudNoticeView) mPlayRootLayout.findViewById(R.id.layout_notice);
		errorView.setRetryListener(new NoticeRetryListener(this));
		mLoadingLayout = (LinearLayout) mPlayRootLayout.findViewById(R.id.loadingLayout);
		
		// The loading view is shown from the start and stays until playback reports success or an
		// error.
		showLoadingLayout();
		initBottomAndWatermark();

		if(hasSkin) {
			onlineTimer = new Timer(true);
			// The first run is 10 ms after scheduling, then every 30 s, on a daemon timer thread
			// that does not keep the process alive.
			onlineTimer.schedule(new OnlineTimerTask(this), 10, 30 * 1000);
		}
	}

	@Override
	protected void onPlaySuccess() {
		// Relies on setupSeekBar having already created the shared seekBarListener while the
		// bottom bars were built.
		callFadeView(false);
		seekBarListener.onPlayStart(mPlayController.getCurtime());
	}

	/**
	 * 初始化底部和水印视图，仅在视图加载时执行一次 initview() 方法中调用
	 */
	private void initBottomAndWatermark() {
		// The bottom bars are built before initEvent and initSubLiveLayouts so their views already
		// exist when listeners are attached.
		initTopViews();
		mBottomLayout = (RelativeLayout) mPlayRootLayout.findViewById(R.id.floating_bottom);
		mFullBottomLayout = initFullBottomView();// 初始化全屏底bar
		mHalfBottomLayout = initHalfBottomView();// 初始化小屏底barr
		if (mFullBottomLayout != null)
			mBottomLayout.addView(mFullBottomLayout);
		if (mHalfBottomLayout != null)
			mBottomLayout.addView(mHalfBottomLayout);

		// 初始化底部下载图标
		mDownloadBtn = (ImageView) mPlayRootLayout.findViewById(R.id.floating_download_btn);
		// 水印视图
		watermarkView = (NetworkImageView) mPlayRootLayout.findViewById(R.id.iv_player_watermark);
		// Uses the bundled watermark drawable as a fallback until showWatermark supplies a remote
		// URL.
		watermarkView.a(R.drawable.action_watermark);
		watermarkView.b(R.drawable.action_watermark);

		initEvent();

		initSubLiveLayouts();
	}

	/**
	 * 初始化顶部和竖直模式下的顶部
	 */
	private void initTopViews() {
		mTitleBarLayout = (LinearLayout) mPlayRootLayout.findViewById(R.id.floating_top);
		mBackImageView = (ImageView) mTitleBarLayout.findViewById(R.id.full_back);
		mTitleTextView = (TextView) mTitleBarLayout.findViewById(R.id.full_title);
		peopleCountView = (TextView) mTitleBarLayout.findViewById(R.id.people_count);
		
		lockImageView = (ImageView) mTitleBarLayout.findViewById(R.id.iv_video_lock);
		informImageView = (ImageView) mTitleBarLayout.findViewById(R.id.iv_video_inform);
		
		verticalTopLayout = (RelativeLayout) mPlayRootLayout.findViewById(R.id.vertical_floating_top);
		// The portrait bar has its own people_count view, separate from the landscape one in
		// mTitleBarLayout.
		verticalPeopleCountView = (TextView) verticalTopLayout.findViewById(R.id.people_count);
		
		// Lock and report buttons live only in the landscape title bar.
		lockImageView.setOnClickListener(new LockClickListener(this));
		informImageView.setOnClickListener(new InformClickListener(this));
	}
	
	@Override
	protected void initScreenOrientation() {
		// Caches the current orientation; showTopFloatingView and the multi-camera methods branch
		// on this cached value, not on a live query.
		mScreenState = mContext.getResources().getConfiguration().orientation;

		// In portrait both bottom bars are hidden; in landscape only the full bar is shown, so the
		// half bar stays hidden in both branches.
		if (mScreenState == Configuration.ORIENTATION_PORTRAIT) {

			mTitleBarLayout.setVisibility(View.GONE);
			verticalTopLayout.setVisibility(View.VISIBLE);
			mFullBottomLayout.setVisibility(View.GONE);
			mHalfBottomLayout.setVisibility(View.GONE);

		} else {

			mTitleBarLayout.setVisibility(View.VISIBLE);
			verticalTopLayout.setVisibility(View.GONE);
			mFullBottomLayout.setVisibility(View.VISIBLE);
			mHalfBottomLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void hideTopFloattingView() {
		// The base class hides only its own title bar, so the portrait bar must be hidden here as
		// well.
		super.hideTopFloattingView();
		verticalTopLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void showTopFloatingView() {
		
		// Does not call the base version; it picks exactly one top bar from the cached
		// orientation.
		if (mScreenState == Configuration.ORIENTATION_PORTRAIT) {

			mTitleBarLayout.setVisibility(View.GONE);
			verticalTopLayout.setVisibility(View.VISIBLE);

		} else {
			mTitleBarLayout.setVisibility(View.VISIBLE);
			verticalTopLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化半屏底TitleBar
	 */
	@Override
	protected View initHalfBottomView() {
		
		// Builds the half-screen bottom bar; unlike the full bar, it wires its definition button
		// to DefinitionClickListener.
		View halfBottomTitleBar = View.inflate(mContext, R.layout.action_layout_floating_bottom_live_vertical, null);
		mPipPlayImageView = (ImageView) halfBottomTitleBar.findViewById(R.id.iv_full_play);
		mPipPauseImageView = (ImageView) halfBottomTitleBar.findViewById(R.id.iv_full_pause);
		mHalfScreenSeletor = (ImageView) halfBottomTitleBar.findViewById(R.id.iv_full_half_selected);
		mSoundImageView = (ImageView) halfBottomTitleBar.findViewById(R.id.full_sound_icon);

		halfSeekBarLayout = (RelativeLayout) halfBottomTitleBar.findViewById(R.id.live_seek_bar);
		setupSeekBar(halfSeekBarLayout);

		// Starts the sound icon at the controller's current volume, used as the drawable level.
		mSoundImageView.setImageLevel(mPlayController.getVolume());

		halfHdButton = (Button) halfBottomTitleBar.findViewById(R.id.full_hd);
		halfHdButton.setOnClickListener(new DefinitionClickListener(this));

		return halfBottomTitleBar;
	}

	/**
	 * 初始化全屏底TitleBar
	 */
	@Override
	protected View initFullBottomView() {

		View fullToolbar = View.inflate(mContext, R.layout.action_layout_floating_bottom_live_full, null);

		mFullPlayImageView = (ImageView) fullToolbar.findViewById(R.id.iv_full_play);
		mFullPauseImageView = (ImageView) fullToolbar.findViewById(R.id.iv_full_pause);
		mFullScreenSeletor = (ImageView) fullToolbar.findViewById(R.id.iv_full_half_selected);

		fullSeekBarLayout = (RelativeLayout) fullToolbar.findViewById(R.id.live_seek_bar);
		
		setupSeekBar(fullSeekBarLayout);
		
		mFullHD = (Button) fullToolbar.findViewById(R.id.full_hd);
		return fullToolbar;
	}
	
	/** 配置进度条 */
	private void setupSeekBar(RelativeLayout rl) {
		// A missing container leaves the listener uncreated, so a later caller may still need to
		// create it.
		if(rl == null) {
			return;
		}
		if(seekBarListener == null) {
			seekBarListener = new CenterSeekBarListener(this);
		}
			
		// Clears any earlier seek bar, so calling this twice on one container leaves a single bar.
		rl.removeAllViews();
		LiveSeekBar seekBar = new LiveSeekBar(mContext);
		seekBar.setLiveSeekBarListener(seekBarListener);
		seekBar.setPlayController(mPlayController);
		rl.addView(seekBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * 设置直播清晰度
	 */
	@Override
	public void setDefinition(String defination) {
		if (mPlayController != null) {
			// Switches the stream first, then records the new rate and updates both definition
			// buttons to its display name.
			mPlayController.changeStream(defination);
			mCurrentRateType = defination;// 记录当前选择的清晰度
			mFullHD.setText(RateTypeHelper.getInstance().getRateTypeName(defination, false));
			halfHdButton.setText(RateTypeHelper.getInstance().getRateTypeName(defination, false));
		}
	}

	@Override
	protected void onStopVedio() {
		if (mPlayController != null) {
			// Saves the rate in use under key "0" and the current liveId, so the next playVideo
			// can restore it.
			Config config = mPlayController.getConfig();

			if (config != null)
				mPlayController.SetVideoConfig("0", config.getLiveId(), 0, mCurrentRateType);
		}
	}
	
	/**
	 * 播放直播，优先使用本地保存的清晰度
	 */
	@Override
	public void playVideo(String definition) {
		// A saved config outranks the argument: with a saved rate, that rate wins; with a saved
		// but empty rate, selectRateTypePlayer picks one; with no saved config, the argument is
		// used as is.
		Config config = mPlayController.getVideoConfig("0", mPlayController.getLiveId());
		String selectRate = definition;
		if (config != null) {
			selectRate = config.getDefination();
			if (TextUtils.isEmpty(selectRate)) {
				selectRate = selectRateTypePlayer();
			}
		}
		
		super.playVideo(selectRate);
		// Labels the half-bar button from mCurrentRateType as set by the base playVideo, not from
		// selectRate.
		halfHdButton.setText(RateTypeHelper.getInstance().getRateTypeName(mCurrentRateType, false));
	}

	/**
	 * 刷新标题
	 */
	@Override
	public void refreshFloatingView() {
		// Uses an explicitly set video name when present, otherwise the title of currentLive.
		if (!TextUtils.isEmpty(mVideoName)) {
			setVideoTitle(mVideoName);
		} else {
			setVideoTitle();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on any other view still reach the base handler while locked.
		if (clickLocked && (v == mHalfScreenSeletor || v == mFullScreenSeletor || v == mBackImageView)) {
			return;
		}
		super.onClick(v);
	}

	@Override
	protected void showMultLiveViewBtn() {
		// The views are looked up again on every call; the rest of the class depends on these
		// fields being set here.
		multLiveLayout = (FrameLayout) mPlayRootLayout.findViewById(R.id.mutl_live_lay);
		subLiveContainer = (LinearLayout) mPlayRootLayout.findViewById(R.id.floating_right_mutl_live_lay);
		multLiveButton  = (ImageView) mPlayRootLayout.findViewById(R.id.mutl_live_btn);

		// With multi-camera off, the layout is hidden and the parents of the people-count views
		// are made invisible, not removed from layout.
		if (!showMultLiveView) {
			multLiveLayout.setVisibility(View.GONE);
			
			if(verticalPeopleCountView.getParent() instanceof View) {
				((View)verticalPeopleCountView.getParent()).setVisibility(showMultLiveView ? View.VISIBLE : View.INVISIBLE);
			}
			if(verticalPeopleCountView.getParent() instanceof View) {
				((View)peopleCountView.getParent()).setVisibility(showMultLiveView ? View.VISIBLE : View.INVISIBLE);
			}
			return;
		}
		if (multLiveShown) {
			multLiveLayout.setVisibility(View.VISIBLE);
		}
		// The button exists only in landscape, and its click listener is attached only on that
		// path.
		if (mScreenState == Configuration.ORIENTATION_PORTRAIT) {
			hideMultLiveButton();
		} else {
			showMultLiveButton();
			multLiveButton.setOnClickListener(multLiveClickListener);
		}
	}
	
	private void showMultLiveButton() {
		multLiveButton.setVisibility(View.VISIBLE);
		// Restores the camera list to whatever toggleSubMultLiveView last left it as, so showing
		// the button does not reopen a closed list.
		if (!subLiveVisible) {
			subLiveContainer.setVisibility(View.GONE);
		} else {
			subLiveContainer.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideMultLiveButton() {
		// Hides the list without touching subLiveVisible, so the next showMultLiveButton brings it
		// back in its earlier state.
		subLiveContainer.setVisibility(View.GONE);
		multLiveButton.setVisibility(View.GONE);
	}
	
	/** 控制多机位列表按钮 */
	View.OnClickListener multLiveClickListener = new MultLiveButtonClickListener(this);

	@Override
	protected void showFloatingView() {
		super.showFloatingView();
		// Only landscape shows the multi-camera controls alongside the other floating views.
		if (mScreenState == Configuration.ORIENTATION_LANDSCAPE) {
			showMultLiveButton();
		}
	}
	
	@Override
	protected void hideFloatingView() {
		super.hideFloatingView();
		// Skinless centers leave the multi-camera views alone.
		if(hasSkin) {
			hideMultLiveButton();
		}
	}

	/**
	 * 多机位列表的显隐状态
	 * 
	 * @param visibility
	 *            true显示， false隐藏
	 */
	public void setVisiableActiveSubLiveView(boolean visibility) {
		if (visibility) {
			showMultLiveButton();
		} else {
			hideMultLiveButton();
		}
	}
	
	/** 显示水印 */
	private void showWatermark(int watermarkPosition, String url) {
	    // At density 2.0 the watermark is 80 x 52 px, since (int)(40*2+0.5) is 80 and
	    // (int)(26*2+0.5) is 52.
	    int watermarkWidth = dip2px(mContext, 40);
		int watermarkHeight = dip2px(mContext, 26);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(watermarkWidth, watermarkHeight);
		// Positions 1 to 4 are the top-left, top-right, bottom-left and bottom-right corners; any
		// other value adds no rule, and RelativeLayout then places the view at the top-left.
		switch (watermarkPosition) {
		case 1:
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;
		case 2:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;
		case 3:
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		case 4:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		}
		watermarkView.setLayoutParams(params);
		// The image is fetched through the shared ImageLoader with its WatermarkImageCache, so
		// initSubLiveLayouts must have run before this.
		watermarkView.setImageUrl(url, imageLoader);
		
		// The URL is set even without a skin; only the visibility depends on hasSkin.
		if(hasSkin) {
			watermarkView.setVisibility(View.VISIBLE);
		} else {
			watermarkView.setVisibility(View.GONE);
		}
	}

	private void initSubLiveLayouts() {
		// 侧板 item 宽和高
		int miniVideoWidth = (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 40.0f)) / 4;

		int miniVideoHeight = dip2px(mContext, 135);
		subLiveItemParams = new LinearLayout.LayoutParams(miniVideoWidth, miniVideoHeight);
		subLiveFrameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		subLiveFrameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
		subLiveFrameParams.setMargins(5, 5, 5, 5);
		// The request queue and image loader are created here and also serve the watermark, not
		// only the camera list.
		requestQueue = Volley.newRequestQueue(mContext);
		imageLoader = new ImageLoader(requestQueue, new WatermarkImageCache(this));
		subLiveClickListener = new SubLiveClickListener(this);
	}

	/**
	 * 根据活动信息创建并播放各机位的预览画面
	 */
	private void startSubLives() {
		// A single-camera activity, or missing activity info, builds no previews at all.
		if (actionInfo == null || actionInfo.getLiveNum() <= 1) {
			return;
		}

		int subSize = actionInfo.getLiveNum();
		// Only the list is cleared, not subLiveContainer, so views added earlier would stay in the
		// container.
		subLiveViews.clear();
		for (int i = 0; i < subSize; i++) {
			SubLiveItem subLiveView = new SubLiveItem(this);
			final String deUrl = actionInfo.getLiveInfo(i).getPreviewStreamPlayUrl();

			final BaseSurfaceView surfaceView = new BaseSurfaceView(mContext, null);
			// Each camera gets its own player on the preview stream URL, separate from the main
			// mPlayController.
			final BjnStreamingPlayer subLivePlayer = new BjnStreamingPlayer(deUrl, 1, 2, 48000, 10, 0, 0, "", "", false, false, false);

			final View subLiveLayout = View.inflate(mContext, R.layout.action_sub_live_lay, null);
			final TextView tx = (TextView) subLiveLayout.findViewById(R.id.jiwei);
			final FrameLayout jiweiLay = (FrameLayout) subLiveLayout.findViewById(R.id.jiwei_lay);

			jiweiLay.addView(surfaceView, subLiveFrameParams);

			// index records the camera's position in actionInfo's live list.
			subLiveView.index = i;
			subLiveView.player = subLivePlayer;
			// chineseDigits holds nine labels, indices 0 to 8; the tenth position on is numbered in
			// digits.
			tx.setText("机位" + (i < chineseDigits.length ? String.valueOf(chineseDigits[i]) : String.valueOf(i + 1)));

			// The callback receives the player, its item, frame and surface so it can act on that
			// one preview.
			subLivePlayer.setStreamingPlayerCallBack(new SubLivePlayerCallback(this, subLivePlayer, subLiveView, jiweiLay, surfaceView));
			subLivePlayer.enableVideoChannel(true);

			int width = surfaceView.getWidth();
			int height = surfaceView.getHeight();

			subLivePlayer.attachSurfaceView(surfaceView);
			// The size is read from a surface view that has just been constructed, before it is
			// attached to any layout.
			subLivePlayer.setViewSize(width, height);

			subLiveView.itemView = subLiveLayout;
			subLiveLayout.setOnClickListener(subLiveClickListener);
			subLiveContainer.addView(subLiveLayout, subLiveItemParams);

			subLiveView.frameLayout = jiweiLay;
			subLiveView.titleView = tx;
			// The first camera starts highlighted.
			if(i == 0) 	highlightSubLive(subLiveView, true);
			subLiveViews.add(subLiveView);
			
			// A transparent format with Z-order on top draws each preview surface above the
			// window.
			surfaceView.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
			surfaceView.getSurfaceView().setZOrderOnTop(true);

			// Playback starts at once, so opening the list starts one preview stream per camera.
			subLivePlayer.play();

		}
	}

	/**
	 * 多机位列表隐藏显示
	 * */
	public void toggleSubMultLiveView() {
		// The button icon flips between action_on and action_off to match the list's new state.
		if (subLiveVisible) {
			subLiveContainer.setVisibility(View.GONE);
			multLiveButton.setImageResource(R.drawable.action_on);
			subLiveVisible = false;
		} else {
			subLiveContainer.setVisibility(View.VISIBLE);
			// Previews are built only on the first opening; later openings just show the existing
			// container.
			if (firstSubLiveLaunch) {
				startSubLives();
				firstSubLiveLaunch = false;
			} else {
				subLiveContainer.setVisibility(View.VISIBLE);
			}
			multLiveButton.setImageResource(R.drawable.action_off);
			subLiveVisible = true;
		}
	}
	
	public void playAction(String activityId) {
		// The id goes to the controller before the requests; each request returns early if the id
		// is empty.
		this.activityId = activityId;
		if(mPlayController != null) {
			mPlayController.setActivityId(this.activityId);
		}
		// Both requests are sent without waiting; their callbacks may run in either order.
		requestPlayerConfig();
		requestActivityInfo();
	}
	
	/**
	 *  根据实际的 liveId 播放, 
	 */
	public void playVideo(String liveId, String title) {
		// Routes through switchLive, which stops the current video before anything else.
		switchLive(new LiveSource(liveId, title), true);
	}

	/** 
	 * 根据传入不同的ID类型选择不同的播放方式
	 * @param streamId 
	 * @param title
	 * @param isLiveId true 按照liveId播放, false则按照streamId播放
	 */
	public void playVideo(String streamId, String title, boolean isLiveId) {
		// For a streamId, the LiveSource carries only the title and stream id.
		if(isLiveId) {
			this.playVideo(streamId, title);
		} else {
			LiveSource live = new LiveSource(title);
			live.setStreamId(streamId);
			switchLive(live, true);
		}
	}
	
	public void setSoundOff(boolean isSoundOff) {
		mPlayController.setSoundOff(isSoundOff);
	}

	public void setLetv(boolean isLetv) {
		mPlayController.isLetv = isLetv;
	}
	
	/**
	 * 统一方法播放或者切换直播
	 */
	private void switchLive(LiveSource live, boolean switchListener) {
		// Playback stops even when live is null, so passing null just stops the video.
		stopVideo();
		if(live == null) {
			return;
		}
		// 判断前后的 liveId 是否相同
		if(currentLive != null && currentLive.getLiveId().equals(live.getLiveId())) {
			liveChanged = false;
		} else {
			liveChanged = true;
		}
		// currentLive must be set before startAuthOrToast, which reads its ids.
		currentLive = live;
		startAuthOrToast();
	}

	/** 
	 * 设置Config并开始鉴权，或者提示相同的liveID
	 **/
	private void startAuthOrToast() {
		if (!liveChanged && liveChanged) {
			if(hasSkin) {
				Toast.makeText(mContext, "INFO:  相同的liveID", Toast.LENGTH_SHORT).show();
			}
		} else {
			// A liveId takes precedence over a streamId; with both empty the Config carries
			// neither.
			Config config = new Config();
			if (!TextUtils.isEmpty(currentLive.getLiveId())) {
				config.setLiveId(currentLive.getLiveId());
			} else if (!TextUtils.isEmpty(currentLive.getStreamId())) {
				config.setStreamId(currentLive.getStreamId());
			}
			mPlayController.setConfig(config);
			// The result arrives asynchronously in authCompleted.
			mPlayController.startAuth();
		}
	}
	
	/** 鉴权完成回调 */
	@Override
	protected void authCompleted(int event, Object... obj) {
		// obj[0] is the auth status: 0 succeeded, 1 is logged as a repeated liveId, anything else
		// as an auth failure, and both of those report error 51.
		if (Integer.parseInt(obj[0].toString()) == 0) {
			// obj[1] is a LinkedHashSet, so the array keeps the order in which definitions were
			// added.
			mDefinitionSet = ((LinkedHashSet<String>) obj[1]).toArray(new String[((LinkedHashSet<String>) obj[1]).size()]);
			
			if (mPlayController.getStreamRateMap() != null) {
				RateTypeHelper.getInstance().setStreamRateMap(mPlayController.getStreamRateMap());
			}
			
			// The auth-supplied title in obj[2] is used only when the caller gave no title.
			if(TextUtils.isEmpty(currentLive.getTitle())) {
				setVideoTitle((String) obj[2]);
			} 

			// A null, an empty string or an Integer 0 in obj[3] marks the stream as free; any
			// other Integer marks it charged.
			if (obj[3] == null || "".equals(obj[3]) || (Integer) obj[3] == 0) {
				isCharged = false;
			} else {
				isCharged = true;
			}
			// Posted to the Handler created with this object, so the work runs later on that
			// handler's thread.
			postHandler.post(new AuthCompletedRunnable(this));
			
			// With no definitions, or when currentLive should not play, auth finishes without
			// starting playback.
			if(mDefinitionSet.length != 0) {
				// 只有在主动播放的情况下才启动流
				if(currentLive.shouldPlay()) {
					playVideo(selectRateTypePlayer());
				}
			}
		} else if (Integer.parseInt(obj[0].toString()) == 1) {
			mPlayController.buildLog("相同的liveId");
			onPlayError(51);
		} else {
			mPlayController.buildLog("鉴权失败");
			onPlayError(51);
		}
	}

	@Override
	protected void setVideoTitle() {
		if(currentLive != null && mTitleTextView != null) {
			mTitleTextView.setText(currentLive.getTitle());
		}
	}
	
	@Override
	protected void initCDECompleted(int event, Object... obj) {
		// do nothing
	}

	@Override
	public void destroyVideo() {
		super.destroyVideo();
		// Each preview player is stopped if playing and then force-stopped, whether or not it was
		// playing.
		for(SubLiveItem view : subLiveViews) {
			if(view.player != null) {
				if (view.player.isPlaying()) {
					view.player.stop();
				}
				view.player.forceStop();
			}
		}
		try {
			// Exceptions from cancel are swallowed, so teardown continues.
			onlineTimer.cancel();
		} catch (Exception e) {}
	}

	/** 新建播放用的SurfaceView */
	@Override
	protected void createSurfaceView() {
		// A new surface is made on every call and handed to the controller, replacing the previous
		// one.
		mPlaySurfaceView = new BaseSurfaceView(mContext, null);
		mPlayController.setSurfaceView(mPlaySurfaceView);
	}
	
	@Override
	protected void stopFinish() {
		// Plays the camera at currentIndex by liveId, using the activity name as title, then
		// clears the flag.
		if(pendingPlay) {
			playVideo(actionInfo.getLiveInfo(currentIndex).getLiveId(), actionInfo.getActivityName(), true);
			pendingPlay = false;
		}
	}
	
	/** 获取行为消息详情 */
	private void requestActivityInfo() {
		if (TextUtils.isEmpty(activityId)) {
			return;
		}

		String url = d_activityinfo;
		url = url.replace("{activityId}", activityId);
		// The key comes from KeyUtils and replaces the keyValue token in the URL.
		url = url.replace("keyValue", KeyUtils.getKey(mContext));
		BaseRequest request = new Builder().setMethod(0).setUrl(url).setDataParser(new ActionInfoParser()).setConnectTimeout(5000).setReadTimeout(8000).setCallback(new ActivityInfoCallback(this)).build();
		// Sent on the player request executor, while the config, online-count and report requests
		// use the other executor.
		VolleyExecutor.getPlayerRequestInstance(mContext).submit(request);
	}
	
	/** 设置是否高亮显示切流功能 */
	private void highlightSubLive(SubLiveItem liveView, boolean shouldHightlight) {
		Drawable drawable01 = mContext.getResources().getDrawable(R.drawable.action_v_1);
		// 这一步必须要做,否则不会显示.
		drawable01.setBounds(0, 0, drawable01.getMinimumWidth(), drawable01.getMinimumHeight());
		Drawable drawable02 = mContext.getResources().getDrawable(R.drawable.action_v_2);
		drawable02.setBounds(0, 0, drawable02.getMinimumWidth(), drawable02.getMinimumHeight());
		
		// Highlighting adds the selected background, the action_v_2 icon and the accent color;
		// clearing restores the action_v_1 icon, white text and no background.
		if(shouldHightlight) {
			liveView.frameLayout.setBackgroundResource(R.drawable.action_list_onclick_style);
			liveView.titleView.setCompoundDrawables(drawable02, null, null, null);
			liveView.titleView.setTextColor(mContext.getResources().getColor(R.color.action_mult_live_shape));
		} else {
			liveView.titleView.setCompoundDrawables(drawable01, null, null, null);
			liveView.titleView.setTextColor(Color.WHITE);
			liveView.frameLayout.setBackgroundResource(0);
		}
	}
	
	/**
	 * 显示举报窗口
	 */
	final void showInformDialog() {
		// The dialog is built once at 230 x 120 dp and reused on later calls.
		if(informDialog == null) {
			View view = View.inflate(mContext, R.layout.action_layout_inform_dialog, null);
			informDialog = new Dialog(mContext);
			informDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			informDialog.setContentView(view, new LinearLayout.LayoutParams(ScreenUtils.dip2px(mContext, 230), ScreenUtils.dip2px(mContext, 120)));
			
			view.findViewById(R.id.btn_confirm_inform).setOnClickListener(new ConfirmInformClickListener(this));
			view.findViewById(R.id.btn_cancel_inform).setOnClickListener(new CancelInformClickListener(this));
		}
		
		// Skips show while the dialog is already open, so repeated taps do not stack dialogs.
		if(!informDialog.isShowing()) {
			informDialog.show();
		}
		
	}
	
	/** 请求平台获取播放配置信息  get player config*/
	private void requestPlayerConfig() {
		if (TextUtils.isEmpty(activityId)) {
			return;
		}

		String url = d_serverconfig;
		url = url.replace("{activityId}", activityId);
		BaseRequest request = new Builder().setMethod(0).setUrl(url).setDataParser(new PlayerConfigParser()).setConnectTimeout(5000).setReadTimeout(8000).setCallback(new PlayerConfigCallback(this)).build();
		VolleyExecutor.getOtherInstance(mContext).submit(request);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 26 dp at
		// density 1.5 gives (int)(39 + 0.5) = 39.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 获取在线人数 */
	final void requestOnlineCount() {
		// Without an activity id there is nothing to count, so no request is sent.
		if (TextUtils.isEmpty(activityId)) {
			return;
		}

		String url = a_useronline;
		url = url.replace("{activityId}", activityId);
		BaseRequest request = new Builder().setMethod(0).setUrl(url).setDataParser(new OnlineCountParser()).setConnectTimeout(5000).setReadTimeout(8000).setCallback(new OnlineCountCallback(this)).build();
		VolleyExecutor.getOtherInstance(mContext).submit(request);
	}

	/** 上报活动 */
	final void reportActivity() {
		// Checks only for null, so an empty activityId is still reported; a missing IP skips the
		// report.
		if (activityId == null || IpUtils.getIpAddress() == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityId", activityId);
		params.put("ip", IpUtils.getIpAddress());
		params.put("lientType", "3");
		params.put("ver", "v4");
		// Unlike the other requests, this uses method 1 and sends the values as parameters, with
		// both timeouts at 5 s.
		BaseRequest request = new Builder().setMethod(1)
				.setUrl(g_report).setParameters(params).setDataParser(new ReportDataParser(this))
				.setConnectTimeout(5000).setReadTimeout(5000)
				.setCallback(new ReportCallback(this)).build();
		VolleyExecutor.getOtherInstance(mContext).submit(request);
	}
	
	@Override
	protected ArkAdReqParam getArkAdReqParam() {
		ArkAdReqParam arkAdInfo = new ArkAdReqParam();
	    // Returns null when there is no activity info or the activity has no ark, so no preroll is
	    // requested.
	    if (actionInfo != null) {
	    	arkAdInfo.ark = actionInfo.getArk();
	    	if(TextUtils.isEmpty(arkAdInfo.ark)) {
	    		return null;
	    	}
	    	arkAdInfo.reqType = ArkAdReqType.REQ_Live;
	        arkAdInfo.adPosition = ArkAdPosition.PREROLL;

	        arkAdInfo.extParams = new HashMap<>();
	        arkAdInfo.activityId = activityId;
	        // The device uuid comes from BiConfig and is sent with a fixed vlen of "0" and the SDK
	        // tag in extParams.
	        String devUnid = BiConfig.uuid;

	        arkAdInfo.extParams.put("uuid", devUnid);
	        arkAdInfo.extParams.put("vlen", "0");
	        arkAdInfo.extParams.put("py", "VideoKit_Android_SDK_3.1.0");
	        return arkAdInfo;
	    }
	    return null;
	}
	
}
