/*
 * Runs the splash screen: on first launch it shows a privacy dialog, and otherwise, or after the
 * user accepts, it prepares the cache directory and image loader and starts the app-level and
 * third-party SDK setup. It then fetches the start-screen ad and shows a video, GIF or static
 * picture, and counts down on the skip button before opening FragmentTabs. The static cache
 * directory, the BitmapUtils instance and the mediaPlayer field are shared between these steps, so
 * haveStoragePermission must run before loadImg uses mBitmapUtils. The skip button, the countdown
 * runnable and the double back press all cancel the pending runnable before leaving, so that only
 * one navigation happens.
 */
package com.ralnoro.wlmq.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.example.zhouwei.library.SharedPreferenceUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaApplication;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.utils.AlxGifHelper;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.UmInitConfig;
import com.ralnoro.wlmq.view.CommonDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@ContentView(R.layout.activity_welcome_layout)
public class WelcomeActivity extends BasetActivity {
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    @ViewInject(R.id.progress_wheel)
    private ProgressWheel progress_wheel;

    @ViewInject(R.id.layoutPlay)
    private LinearLayout layoutPlay;//播放器容器
    @ViewInject(R.id.surfaceView)
    private SurfaceView surfaceView;
    @ViewInject(R.id.activity_welcome_layout_welcome_ImageView)
    ImageView activity_welcome_layout_welcome_ImageView;

    @ViewInject(R.id.activity_welcome_layout_welcome_GifImageView)
    GifImageView activity_welcome_layout_welcome_GifImageView;

    @ViewInject(R.id.skipBtn)
    private Button skipBtn;

    @ViewInject(R.id.tv_progress)
    private TextView tv_progress;

    private BitmapUtils mBitmapUtils;
    private String first;
    /**
     * Set to true only when the video is streamed from the remote URL rather than a local copy;
     * startActivity then forwards videoUrl to the next screen.
     */
    private boolean isLoad = false;//是否加载视频
    private MediaPlayer mediaPlayer;//播放器
    private String videoUrl;//视频链接

    /**
     * Countdown length in seconds before going home. It defaults to 3 and may be replaced by the
     * server's "time" value in loadImg.
     */
    private long autohomeDelay = 3;

    /**
     * Request codes: 1 and 2 are matched in onRequestPermissionsResult, and 3 in onActivityResult.
     */
    private static final int REQUEST_STORAGE_PERMISSIONS = 1;
    private static final int REQUEST_READ_PHONE_STATE = 2;
    private static final int REQUEST_SETTING_INTENT = 3;
    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private static String[] READ_PHONE_STATE = {
            Manifest.permission.READ_PHONE_STATE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //给窗口设置insets监听，去掉顶部状态栏的inset
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            // Applies the view's default inset handling and then zeroes only the top inset, so the
            // content extends under the now transparent status bar while the left, right and
            // bottom insets are kept.
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    WindowInsets defaultInsets = view.onApplyWindowInsets(windowInsets);
                    return defaultInsets.replaceSystemWindowInsets(
                            defaultInsets.getSystemWindowInsetLeft(),
                            0,
                            defaultInsets.getSystemWindowInsetRight(),
                            defaultInsets.getSystemWindowInsetBottom());
                }
            });
            // Forces an inset pass so that the listener installed above takes effect right away.
            ViewCompat.requestApplyInsets(decorView);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }
        // Views must be injected before any annotated field is touched; the next line would
        // otherwise hit a null ImageView.
        ViewUtils.inject(WelcomeActivity.this);
        activity_welcome_layout_welcome_ImageView.setVisibility(View.VISIBLE);
        // An empty first-boot value means the privacy dialog has never been accepted; initDialog
        // stores a non-empty value on acceptance.
        first = SPCommonUtil.getFirstBoot(getApplicationContext());
        if (TextUtils.isEmpty(first)) {
            initDialog();
        } else {
            requestReadWriteStorage();
        }
    }

    @OnClick({R.id.skipBtn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skipBtn:
                // Cancels the countdown first, so the runnable cannot start FragmentTabs a second
                // time after the skip.
                mGoHomeHandler.removeCallbacks(mGoHomeRunnable);
                finish();
                startActivity(FragmentTabs.class);
                break;
        }
    }

    private void initMedia() {
        // Lazily creates a single player for the activity and attaches the prepared listener only
        // once; onDestroy releases it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mOnPreparedListener);
        }
    }

    //监听视频播放好了后调用的方法
    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            //视频宽高
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();

            //	SurfaceView的容量
            int layoutWidth = layoutPlay.getWidth();
            int layoutHeight = layoutPlay.getHeight();

            // Shrinks the SurfaceView only when the video exceeds the container in either
            // dimension, keeping the aspect ratio. For example, a 1920x1080 video in a 1080x1920
            // container gives ratios 1.78 and 0.56; dividing by 1.78 yields 1080x608, which fits.
            // Smaller videos keep the layout's own size.
            if (videoWidth > layoutWidth || videoHeight > layoutHeight) {
                float wRatio = (float) videoWidth / (float) layoutWidth;
                float hRatio = (float) videoHeight / (float) layoutHeight;

                //选择大的一个进行缩放
                float ratio = Math.max(wRatio, hRatio);

                videoWidth = (int) Math.ceil((float) videoWidth / ratio);
                videoHeight = (int) Math.ceil((float) videoHeight / ratio);

                //surfaceView的容量
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(videoWidth, videoHeight);
                lp.gravity = Gravity.CENTER;
                surfaceView.setLayoutParams(lp);
            }
            // Playback starts only once preparation has finished; the placeholder image is hidden
            // at the same moment so that no blank frame shows.
            mediaPlayer.start();
            activity_welcome_layout_welcome_ImageView.setVisibility(View.GONE);
        }
    };

    //绑定视频
    private void play(final String videoUrl) {
        // Preparing waits until the surface exists. The view is hidden until the end of this
        // call, so its surface is created only after this callback was added.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                try {
                    // reset returns the player to its idle state so that a new data source can be
                    // set, even if this callback runs again when the surface is recreated.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(videoUrl);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        surfaceView.setVisibility(View.VISIBLE);
    }

    //隐私政策dialog
    private void initDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // Storing any non-empty JSON string marks the dialog as accepted, so onCreate
                // skips it on the next launch.
                SPCommonUtil.saveFirstBoot(getApplicationContext(), new Gson().toJson("firstOpen"));
                requestReadWriteStorage();
                dialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                // Declining closes the splash screen without initialising storage, the SDKs or the
                // network request.
                dialog.dismiss();
                finish();

            }

            @Override
            public void onTextViewClick() {
                AboutMeActivity.startActivity(WelcomeActivity.this, getResources().getString(R.string.secret_str));
            }

            @Override
            public void onUserAgreementViewClick() {
                AboutMeActivity.startActivity(WelcomeActivity.this, getResources().getString(R.string.user_agreement_str));
            }
        }).show();
    }

    private void loadImg() {
        ArrayMap<String, String> paramsList = new ArrayMap<String, String>();
        paramsList.put("db", WomediaConstants.DB_VALUE);
        paramsList.put("action", "list");
        // Builds the GET URL for the start-screen endpoint with a "db" value and action=list.
        String url = Womedia.getInstance(getApplicationContext()).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/start.ashx", paramsList);

        HttpUtilsClient.getHttpClient(WelcomeActivity.this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    JSONObject adObject = new JSONObject(jsonObject.getString("ad"));

                    // A "bg" value of "4" turns a stored greyscale flag on; any other value clears
                    // it, so the flag always mirrors the latest response.
                    if ("4".equals(jsonObject.getString("bg"))) {
                        SPCommonUtil.saveDeathGrey(getApplicationContext(), true);

                    } else {
                        SPCommonUtil.saveDeathGrey(getApplicationContext(), false);

                    }
                    // Precedence is video, then GIF, then static picture; only the first non-empty
                    // entry in the "ad" object is shown.
                    if (!adObject.isNull("video") && !TextUtils.isEmpty(adObject.getString("video"))) {
                        initMedia();
                        videoUrl = SPCommonUtil.getWelcomeVideoUrl(getApplicationContext());
                        String welcomeVideoLocal = SPCommonUtil.getWelcomeVideoLocal(getApplicationContext());
                        //地址未变且本地已有缓存时播放本地视频
                        if (!TextUtils.isEmpty(videoUrl) && videoUrl.equals(adObject.getString("video")) && !TextUtils.isEmpty(welcomeVideoLocal)) {
                            play(welcomeVideoLocal);
                            isLoad = false;
                        } else {
                            videoUrl = adObject.getString("video");
                            play(videoUrl);
                            isLoad = true;
                        }
                        activity_welcome_layout_welcome_ImageView.setVisibility(View.GONE);

                    } else {
                        // The video surface is hidden whenever no video is provided, so that it
                        // does not cover the image views.
                        surfaceView.setVisibility(View.GONE);
                        if (!adObject.isNull("gif") && !TextUtils.isEmpty(adObject.getString("gif"))) {
                            //设置显示gif
                            activity_welcome_layout_welcome_GifImageView.setVisibility(View.VISIBLE);
                            progress_wheel.setVisibility(View.VISIBLE);
                            tv_progress.setVisibility(View.VISIBLE);

                            int screenWidth = getScreenWidth(WelcomeActivity.this);
                            // The GIF is loaded at the screen's pixel width, with the wheel and
                            // the text view acting as progress indicators.
                            AlxGifHelper.displayImage(adObject.getString("gif"), activity_welcome_layout_welcome_GifImageView, progress_wheel, tv_progress, screenWidth);

                        }else {
                            String welcomeUrl = adObject.getString("pic");
                            // A picture whose URL is unchanged was already shown from the cache in
                            // haveStoragePermission, so it is reloaded and saved only when the URL
                            // differs.
                            if (!welcomeUrl.equals(SPCommonUtil.getWelcomeUrl(getApplicationContext()))) {
                                mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, welcomeUrl);
                                SPCommonUtil.saveWelcomeUrl(getApplicationContext(), welcomeUrl);
                            }
                        }
                    }

                    // getString throws if "time" is absent. The catch block then shows the cached
                    // image and starts the countdown with the current delay.
                    String stime = adObject.getString("time");
                    if (!TextUtils.isEmpty(stime)) {
                        // Long.parseLong throws on a non-numeric value, which also ends in the
                        // catch block with the default or previous delay.
                        autohomeDelay = Long.parseLong(stime);
                        delayedStartHome();
                    } else {
                        delayedStartHome();
                    }

                    // This is reached after the countdown has already started. If "keys" is
                    // missing, the catch block calls delayedStartHome again, which restarts the
                    // per-second tick without doubling it.
                    SPCommonUtil.saveSearchContent(getApplicationContext(), jsonObject.getString("keys"));
                } catch (Exception e) {
                    String welcomeUrl = SPCommonUtil.getWelcomeUrl(getApplicationContext());
                    // Any parse failure falls back to the last saved welcome picture and still
                    // proceeds to the countdown, so the user is never left on the splash screen.
                    mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, welcomeUrl);
                    delayedStartHome();
                }
            }


            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure behaves like a parse failure: the cached picture is shown and
                // the countdown runs.
                String welcomeUrl = SPCommonUtil.getWelcomeUrl(getApplicationContext());
                mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, welcomeUrl);
                delayedStartHome();
            }
        });
    }

    //获取屏幕宽度
    private int getScreenWidth(Activity activity) {
        // Returns the default display's width in pixels, read from its metrics.
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        return displaysMetrics.widthPixels;
    }

    private void initThirdSdk() {
        initTbs();
        requestReadPhoneState();
    }

    private void initUm() {
         // Stores a "1" marker under "uminit" in shared preferences before recording the policy
         // consent and running the analytics setup.
         SharedPreferenceUtil.getInstance(getApplicationContext()).put("uminit", "1");
        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
        UmInitConfig umInitConfig = new UmInitConfig();
        umInitConfig.UMinit(getApplicationContext());
        // Tells the Tencent SDK that permission has been granted, right after the analytics
        // consent is submitted.
        Tencent.setIsPermissionGranted(true);
    }

    private void initTbs() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                // The callback only logs whether the X5 view finished initialising; nothing waits
                // on it.
                Log.d("app", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void delayedStartHome() {
        // Shows the remaining seconds straight away, then ticks once per second. removeCallbacks
        // first prevents two parallel tick chains when this is called more than once.
        skipBtn.setVisibility(View.VISIBLE);
        mGoHomeHandler.removeCallbacks(mGoHomeRunnable);
        skipBtn.setText(String.format(getString(R.string.skip), autohomeDelay));
        mGoHomeHandler.postDelayed(mGoHomeRunnable, 1000);
    }

    Handler mGoHomeHandler = new Handler();

    Runnable mGoHomeRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrements and redraws on each tick. With a delay of 3, the label shows 3, 2, 1 and
            // 0, and navigation happens on the third tick, about three seconds after the start.
            autohomeDelay--;
            skipBtn.setText(String.format(getString(R.string.skip), autohomeDelay));
            if (autohomeDelay <= 0) {
                finish();
                startActivity(FragmentTabs.class);
            } else {
                mGoHomeHandler.postDelayed(mGoHomeRunnable, 1000);
            }
        }
    };

    /**
     * Finishes the splash screen, then forwards the streamed video URL (only when isLoad) and any
     * "extra_bundle" that was passed to this activity to the target screen.
     */
    private void startActivity(Class<?> cls) {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
        Intent intent = new Intent(getApplicationContext(), cls);
        if (isLoad) {
            intent.putExtra("videourl", videoUrl);
        }

        if(getIntent().getBundleExtra("extra_bundle")!=null){
            intent.putExtra("extra_bundle", getIntent().getBundleExtra("extra_bundle"));
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms are needed to exit; the first one shows a toast and
            // records its time. The second one also cancels the countdown so that the home screen
            // does not open after exit.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Womedia.getInstance(WelcomeActivity.this).toast(getResources().getString(R.string.press_an_exit));
                mExitTime = System.currentTimeMillis();
            } else {
                mGoHomeHandler.removeCallbacks(mGoHomeRunnable);
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
            // Back is always consumed here, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 设置保存目录
     */
    private void setSaveDir() {
        String status = Environment.getExternalStorageState();
        LogUtils.d("---------!status.equals(Environment.MEDIA_MOUNTED--" + !status.equals(Environment.MEDIA_MOUNTED));
        // Falls back to the app's internal files directory when external storage is not mounted;
        // the folder is created if it is missing. SAVE_DIR is static and shared, and it must be
        // set before BitmapUtils is built with it.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            WomediaConstants.SAVE_DIR = this.getFilesDir().getPath() + File.separator + "wulumuqi";
        } else {
            WomediaConstants.SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "wulumuqi";
        }

        File file = new File(WomediaConstants.SAVE_DIR);
        if (!file.exists()) {
            boolean created = file.mkdirs();
            Log.i("生成缓存路径", "" + created);
        }
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            // Stops the player only if it is playing, then always releases it to free the native
            // decoder and surface resources.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private void requestReadWriteStorage() {
        // This step now leads straight to the storage and cache setup, without asking for a
        // runtime permission.
        haveStoragePermission();
    }

    private void requestReadPhoneState() {
        initUm();
    }

    /**
     * Sets up the disk-cached image loader (RGB_565, max size at one third of the screen), shows
     * any cached picture, runs the application's database, push and category setup, then fetches
     * the ad and starts the SDKs.
     */
    private void haveStoragePermission() {
        setSaveDir();
        mBitmapUtils = new BitmapUtils(this, WomediaConstants.SAVE_DIR);
        mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        mBitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
        mBitmapUtils.configDiskCacheEnabled(true);
        mBitmapUtils.configDefaultShowOriginal(true);

        String welcomeUrl = SPCommonUtil.getWelcomeUrl(getApplicationContext());
        if (!TextUtils.isEmpty(welcomeUrl)) {
            mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, welcomeUrl);
        }

        WomediaApplication application = (WomediaApplication) getApplication();
        application.initDb();
        application.setPush();
        application.loadNewsClassify();
        loadImg();
        initThirdSdk();

    }

    //动态权限存储权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSIONS:
                int readResult;
                // Only a two-element result is handled; any other length does nothing. Every
                // handled branch ends in haveStoragePermission, either directly or through
                // requestReadWriteStorage, so setup continues whether or not access is granted.
                if (grantResults.length == 2) {
                    readResult = grantResults[0];
                    int writeResult = grantResults[1];
                    if (readResult != PackageManager.PERMISSION_DENIED && writeResult != PackageManager.PERMISSION_DENIED) {
                        haveStoragePermission();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, STORAGE_PERMISSIONS[0])
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, STORAGE_PERMISSIONS[1])) {
                        requestReadWriteStorage();
                    } else {
                        haveStoragePermission();
                    }
                }
                break;

            case REQUEST_READ_PHONE_STATE:
                // Any phone-state result, granted or not, leads on to the analytics setup.
                initUm();
                break;

            default:
                break;
        }
    }


    private void showWaringDialog() {
        // The dialog can be closed only with its button, which opens this app's system settings
        // page and expects a result under REQUEST_SETTING_INTENT.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("警告！")
                .setMessage("请前往设置->应用->示例应用->权限管理中打开读写手机存储权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_SETTING_INTENT);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SETTING_INTENT:
                // On return from the settings page, storage setup runs again whatever the result
                // code is.
                requestReadWriteStorage();
                break;
        }
    }
}
