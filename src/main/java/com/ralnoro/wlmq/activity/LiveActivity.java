/*
 * Shows a live page: a title bar with back and share buttons above a Tencent X5 WebView that loads
 * the URL from the "ali_url" intent extra. onCreate sets the status bar, injects the annotated
 * views, and sizes the header image. It then reads the title and share extras, falling back to
 * resource strings, before wiring the action bar, the Umeng share board and the web view. When the
 * page shows full-screen video, the custom view moves into flVideoContainer and the screen
 * orientation flips. Orientation changes then toggle the window's fullscreen flags and the title
 * bar. A successful login result is passed to the comment page through change.
 */
package com.ralnoro.wlmq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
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
import com.ralnoro.wlmq.adapter.ApplyPagerAdapter;
import com.ralnoro.wlmq.fragment.CommentFragment;
import com.ralnoro.wlmq.fragment.LiveFragment;
import com.ralnoro.wlmq.utils.UpdateThemeUtil;
import com.ralnoro.wlmq.utils.Util;
import com.ralnoro.wlmq.view.GetDeviceInfo;
import com.ralnoro.wlmq.view.X5WebView;

import java.lang.ref.WeakReference;

/**
 * 直播页面的activity
 */
@ContentView(R.layout.activity_live_layout)
public class LiveActivity extends FragmentActivity{

    /**
     * Request code checked in onActivityResult. Only a RESULT_OK result carrying this code
     * triggers change.
     */
    private static final int LOGIN_REQUEST = 1003;
    @ViewInject(R.id.live_tv)
    private TextView live_tv;

    @ViewInject(R.id.live_view)
    private View live_view;

    @ViewInject(R.id.ping_lun_tv)
    private TextView ping_lun_tv;

    @ViewInject(R.id.pl_view)
    private View pl_view;

    private ImageView load_failure_image;

    @ViewInject(R.id.viewpager)
    private ViewPager mPager;

    private int pagecount = Integer.MAX_VALUE;

    @ViewInject(R.id.left_image)
    private ImageView left_image;

    @ViewInject(R.id.right_image)
    private ImageView right_image;

    @ViewInject(R.id.actionbar_title)
    private TextView actionbar_title;

    private String sharelink;

    private String share_title;

    private String share_des;

    private UMImage shareImage;

    private String title;//文章标题

    private String category;//文章分类

    private String des;//文章描述

    @ViewInject(R.id.titlebar_rl)
    private RelativeLayout titlebar_rl;

    @ViewInject(R.id.videoContainer)
    private RelativeLayout videoContainer;

    @ViewInject(R.id.top_img)
    private ImageView top_img;

    @ViewInject(R.id.tab_ll)
    private LinearLayout tab_ll;

    @ViewInject(R.id.flVideoContainer)
    private FrameLayout flVideoContainer;

    @ViewInject(R.id.web_view)
    private X5WebView webview;

    private String mAliUrl;

    private String articleId;

    private UMShareListener mUMShareListener;

    private ShareAction mShareAction;

    /**
     * The four platforms offered on the share board that opens from the title bar's right button.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{

            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE

    };

    /**
     * Its messages hide the title bar when what is 0 and show it for any other value.
     */
    private MyHandler mHandler = new MyHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBar(LiveActivity.this, UpdateThemeUtil.setMyTheme(LiveActivity.this));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Keeps the display awake while the page is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sets the layout named in @ContentView, fills every @ViewInject field and binds the
        // @OnClick method. It must run before any of those fields is used, such as top_img just
        // below.
        ViewUtils.inject(this);
        int width = GetDeviceInfo.getScreenWidth(LiveActivity.this);
        //初始化view
        int height = (width * 9) / 20;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        top_img.setLayoutParams(params);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            title = getResources().getString(R.string.app_name);
        }
        share_title = intent.getStringExtra("share_title");
        if(TextUtils.isEmpty(share_title)) {
            share_title = getResources().getString(R.string.app_name);
        }
        category = intent.getStringExtra("category");
        sharelink = intent.getStringExtra("sharelink");
        articleId = intent.getStringExtra("articleId");
        mAliUrl = intent.getStringExtra("ali_url");
        String sharePic = intent.getStringExtra("sharePic");
        // Without a picture URL, the launcher icon is used as the share thumbnail.
        if(TextUtils.isEmpty(sharePic)){
            shareImage = new UMImage(LiveActivity.this, R.drawable.ic_launcher);
        } else {
            shareImage = new UMImage(LiveActivity.this, sharePic);
        }
        share_des = intent.getStringExtra("share_des");
        if(TextUtils.isEmpty(share_des)) {
            share_des = getResources().getString(R.string.share_content);
        }
        des = intent.getStringExtra("des");
        if(TextUtils.isEmpty(des)){
            des = getResources().getString(R.string.share_content);
        }
        settingActionBar();
        initShare();
        UpdateThemeUtil.UpdateLiveBackgroundColor(titlebar_rl, this);
        titlebar_rl.setVisibility(View.VISIBLE);
        initWebView();
    }
    private void settingActionBar() {
        // 左边图片和事件
        left_image.setVisibility(View.VISIBLE);
        left_image.setImageResource(R.drawable.back_icon);
        left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveActivity.this.finish();
            }
        });
        right_image.setVisibility(View.VISIBLE);
        right_image.setImageResource(R.drawable.news_share_icon_white);
        right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the board built in initShare. mShareAction is set in onCreate right after
                // this method, so it exists before any tap.
                mShareAction.open();
            }
        });
        actionbar_title.setText(title);
    }
    @OnClick({R.id.live_tv,R.id.ping_lun_tv})
    public void OnClick(View v){
        switch (v.getId()){
            case R.id.live_tv:
                mPager.setCurrentItem(0);
                break;
            case R.id.ping_lun_tv:
                mPager.setCurrentItem(1);
                break;
        }
    }


    public void initShare() {
        // Only success and failure show a toast. Start and cancel are silent.
        mUMShareListener = new UMShareListener() {
            /**
             * 分享开始的回调
             *
             * @param platform 平台类型
             */
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            /**
             * 分享成功的回调
             *
             * @param platform 平台类型
             */
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(LiveActivity.this).toast(getResources().getString(R.string.share_suc_str));
            }

            /**
             * 分享失败的回调
             *
             * @param platform 平台类型
             * @param t        错误原因
             */
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(LiveActivity.this).toast(getResources().getString(R.string.share_fail_str));
            }

            /**
             * 分享取消的回调
             *
             * @param platform 平台类型
             */
            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
        mShareAction = new ShareAction(LiveActivity.this)
                .setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // A fresh ShareAction is built for the platform picked on the board. The
                        // link, title, thumbnail and description come from the fields set in
                        // onCreate.
                        UMWeb web = new UMWeb(sharelink);
                        web.setTitle(share_title);// 标题
                        web.setThumb(shareImage);// 缩略图
                        web.setDescription(share_des);// 描述
                        new ShareAction(LiveActivity.this).withMedia(web).setPlatform(share_media)
                                .setCallback(mUMShareListener).share();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the share SDK first, so share flows that return through an
        // activity result still finish. After that, the login case is checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if(requestCode==LOGIN_REQUEST&&resultCode==RESULT_OK){
            // Assumes the login screen put "user_id" in the returned intent.
            String userid = data.getStringExtra("user_id");
            change(userid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            // The web view is destroyed before super.onDestroy, so its page and playback stop with
            // the activity.
            webview.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape swaps FLAG_FORCE_NOT_FULLSCREEN for FLAG_FULLSCREEN and hides the
                // title bar. Portrait reverses both, and any other orientation leaves the window
                // unchanged.
                LiveActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                LiveActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                titlebar_rl.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                LiveActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                LiveActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                titlebar_rl.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    public void change(String userid){
        // The live/comment pager gets no adapter on this screen, so there is no comment page to send from.
        if(mPager.getAdapter()==null){
            return;
        }
        // instantiateItem returns the fragment already held for a position, or creates it. The
        // casts require an ApplyPagerAdapter with a LiveFragment at 0 and a CommentFragment at 1.
        LiveFragment liveFragment = (LiveFragment) ((ApplyPagerAdapter)mPager.getAdapter()).instantiateItem(mPager,0);
        CommentFragment commentFragment = (CommentFragment) ((ApplyPagerAdapter)mPager.getAdapter()).instantiateItem(mPager,1);
        commentFragment.sendComment(userid);
        // After sending, the comment page is shown so the user sees the result.
        mPager.setCurrentItem(1);
    }
    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * finished activity in memory. Messages that arrive after it is gone are dropped.
     */
    static class MyHandler extends Handler{
        WeakReference<LiveActivity> mActivityReference ;
        MyHandler(LiveActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final Activity activity = mActivityReference.get();
            if (activity != null) {
                if (msg.what==0) {
                    mActivityReference.get().titlebar_rl.setVisibility(View.GONE);
                } else {
                    mActivityReference.get().titlebar_rl.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    public boolean isScreenChange(){
        // True only while the current configuration is landscape.
        return LiveActivity.this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE? true :false;
    }
    private void initWebView() {
        final WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Images start disabled and are switched on again by the settings below and in
        // onPageFinished.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持内容重新布局

        //将图片调整到适合webView的大小
        webSettings.setUseWideViewPort(true);
        // 支持缩放（适配到当前屏幕）
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 设置出现缩放工具
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        // 关闭webview中缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 缓存设置
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadsImagesAutomatically(true);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Turns image loading on once each page finishes, so images always load on pages
                // reached later in the same view.
                webSettings.setLoadsImagesAutomatically(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every link is loaded inside this web view, and returning true stops it from
                // being handed to another app.
                webView.loadUrl(url);
                return true;
            }
        });
        webview.setWebChromeClient(new MyWebChromeClient());
        // mAliUrl comes straight from the intent.
        webview.loadUrl(mAliUrl);
    }
    private class MyWebChromeClient extends WebChromeClient{
        /**
         * Holds the callback from the latest onShowCustomView.
         */
        IX5WebChromeClient.CustomViewCallback mCallback;
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {//显示全屏
            // Showing the page's full-screen view flips the orientation, from portrait to
            // landscape in the usual case. The web view is hidden while the player view sits in
            // flVideoContainer.
            fullScreen();
            webview.setVisibility(View.GONE);
            flVideoContainer.setVisibility(View.VISIBLE);
            flVideoContainer.addView(view);
            mCallback = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Flips the orientation back and restores the web view. The container is emptied so
            // the next full-screen view starts from a clean container.
            fullScreen();
            webview.setVisibility(View.VISIBLE);
            flVideoContainer.setVisibility(View.GONE);
            flVideoContainer.removeAllViews();
            super.onHideCustomView();
        }
    }
    /**
     * 切换横竖屏
     */
    private void fullScreen() {

        // This is a toggle, not a fullscreen setter: it requests the opposite of the current
        // orientation and locks the activity to it.
        if (LiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
