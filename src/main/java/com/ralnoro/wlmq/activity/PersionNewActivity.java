/*
 * Shows the personal-center screen. On creation it fetches the logged-in user's avatar and display
 * name and fills the header, then sends each tapped row through one click handler to another
 * screen, a confirmation dialog or a local action. Two child screens are started for a result
 * (request codes 110 and 111), and their outcomes go back to this screen's own caller as result
 * extras; the theme flag is also carried across recreation through the saved state. The version
 * check loads an app page into the embedded web view, and a JavaScript bridge reads the page body.
 * When the version found there differs from the installed version name, a main-thread handler
 * shows an update popup after a delay.
 */
package com.ralnoro.wlmq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaApplication;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.fragment.ProgressDialogFragment;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.ScreenUtils;
import com.ralnoro.wlmq.utils.UpdateThemeUtil;
import com.ralnoro.wlmq.view.RoundImageView;
import com.ralnoro.wlmq.view.X5WebView;

import java.io.File;

import org.json.JSONObject;

@ContentView(R.layout.activity_persion_new_layout)
public class PersionNewActivity extends HeaderBaseActivity {
    /**
     * Anonymous listeners and callbacks below use this reference for dialogs and intents, because
     * `this` inside them would be the listener rather than the activity.
     */
    private Context mContext = this;
    private WomediaApplication app;
    /**
     * Holds the three characters cut from the page by showSource, and popWindow reads it when
     * building its text; it is null when the marker text is not found in the page.
     */
    private String version;
    /**
     * Created lazily on the first popWindow call and reused, as built, on every later version
     * check.
     */
    private PopupWindow mpopWindow;
    /**
     * Marker text loaded from resources in onCreate; showSource searches the page HTML for it, so
     * it must be set before versionCheck runs.
     */
    String versionStr;
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;
    /**
     * Progress dialog added by dialogShow for the version check; it is dismissed either by the
     * popup handler or by the up-to-date branch of showSource.
     */
    private ProgressDialogFragment myDialog;
    private User user;
    /**
     * Set true when the theme screen returns RESULT_OK, and saved in onSaveInstanceState so a
     * recreated instance can set its result again.
     */
    private boolean isUpdateTheme = false;
    @ViewInject(R.id.persion_head_iv)
    private RoundImageView persion_head_iv;
    @ViewInject(R.id.user_name)
    private TextView user_name;
    private BitmapUtils bitmapUtils;
    /**
     * Fragment tag under which dialogShow adds the progress dialog.
     */
    private static final String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";
    @ViewInject(R.id.left_image)
    private ImageView left;
    @ViewInject(R.id.right_image)
    private ImageView right;
    @ViewInject(R.id.fragment_web)
    private X5WebView mWebView;
    @ViewInject(R.id.rl_top)
    private RelativeLayout rl_top;
    /**
     * Created during construction on the main thread, so its messages run there. Message 0 is
     * posted by showSource with a one-second delay when a different version is found; it closes
     * the progress dialog first and then shows the popup.
     */
    private Handler popupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                if (myDialog != null) {
                    myDialog.dismiss();
                }
                popWindow();
            }
        }
    };

    /**
     * Callers start this screen for a result so they can read the update_theme and
     * update_font_size extras it sets before finishing.
     */
    public static void startActivityForResult(Activity activity,
                                              int requestCode) {
        Intent intent = new Intent(activity, PersionNewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills the @ViewInject fields and binds the @OnClick handler; it must run
        // before settingActionBar, which dereferences left, right and actionBarTitle.
        ViewUtils.inject(this);
        settingActionBar();
        versionStr = getResources().getString(R.string.version_str);
        app = Womedia.getInstance(this).getApp();
        // May be null when nobody is logged in; the request builders and the collection and
        // comment intents then fall back to placeholder ids instead of dereferencing it.
        user = Womedia.getInstance(this).getApp().getLoginUser();
        bitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        // The default head image serves both as the loading placeholder and as the failure image,
        // so the header is never blank while the avatar loads.
        bitmapUtils
                .configDefaultLoadingImage(R.drawable.persion_head_default);
        bitmapUtils
                .configDefaultLoadFailedImage(R.drawable.persion_head_default);
        loadPersion();
        // savedInstanceState is non-null only on recreation, and the flag key exists only if it
        // was true when saved, so a missing key reads as false.
        if (savedInstanceState != null) {

            isUpdateTheme = savedInstanceState.getBoolean(
                    "isUpdateTheme", false);
            if (isUpdateTheme) {

                // The result set through setResult belongs to the activity instance, so a
                // recreated instance would otherwise lose the theme-changed signal to its caller.
                Intent intent = new Intent();
                intent.putExtra("update_theme", isUpdateTheme);
                setResult(RESULT_OK, intent);
            }
        }

    }

    /**
     * Builds the GET query for the user info endpoint, sending an empty user_id when no user is
     * logged in. On error 0 it shows the avatar and name. A non-zero error silently leaves the
     * defaults in place. A parse failure or a missing key toasts json_error, and a network failure
     * toasts http_error.
     */
    private void loadPersion() {
        // 相关操作获取用户数据
        ArrayMap<String, String> requestParams = new ArrayMap<String, String>();
        requestParams.put("action", "info");

        requestParams
                .put("user_id", user == null ? "" : user.getUser_id());
        requestParams.put("db", WomediaConstants.DB_VALUE);
        // The application's getUrl combines the endpoint path under ROOT_API_URL with the
        // parameter map to form the request URL.
        String getUrl = Womedia.getInstance(this).getApp()
				.getUrl(WomediaConstants.ROOT_API_URL + "api/d/user.ashx", requestParams);

        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, getUrl,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int error = jsonObject.getInt("error");
                            if (error == 0) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String person_head = dataObject.getString("user_head");
                                bitmapUtils.display(persion_head_iv, person_head);
                                String display_name = dataObject.getString("display_name");
                                user_name.setText(display_name);
                            }

                        } catch (Exception e) {
                            Womedia.getInstance(PersionNewActivity.this)
                                    .toast(getResources().getString(R.string.json_error));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Womedia.getInstance(PersionNewActivity.this)
                                .toast(getResources().getString(R.string.http_error));
                    }
                });
    }

    /**
     * Creates the progress fragment only once but adds it again on every check.
     * commitAllowingStateLoss keeps the transaction from throwing if the activity state was
     * already saved.
     */
    private void dialogShow() {
        if (null == myDialog) {
            myDialog = ProgressDialogFragment.newInstance(getString(R.string.checking_str));
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(myDialog, ALERT_LOGING_DIALOG_TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The back arrow finishes with the slide-out animation used by the other exit paths; the right
     * image gets an icon but stays hidden.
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
        right.setVisibility(View.GONE);
        right.setImageResource(R.drawable.submit_icon);
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(R.string.personal_center);
    }

    /**
     * A single handler serves every row whose id is listed in the annotation; a view id missing
     * from the list never reaches this method.
     */
    @OnClick({R.id.my_collection_ry, R.id.my_comment_ry, R.id.font_size_ry, R.id.personal_theme_ry,
            R.id.share_ry, R.id.feedback_ry, R.id.rl_invite_friends, R.id.rl_withdraw_account,
            R.id.version_ch_rl, R.id.secret_ry, R.id.agreement_ry, R.id.about_me_ry,
            R.id.clear_cash_ry, R.id.voice_rl, R.id.logout_tv,R.id.cxsq})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cxsq:
                revokeAuthorizationDialog();
                break;
            case R.id.my_collection_ry:
                // The collection and comment rows open the same activity and differ only by the
                // type extra, 1 here and 0 for comments below.
                Intent intent = new Intent(this, MyCommentOrCollectionActivity.class);
                intent.putExtra("userId", user != null ? user.getUser_id() : "");
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.my_comment_ry:
                Intent commentIntent = new Intent(this, MyCommentOrCollectionActivity.class);
                commentIntent.putExtra("userId", user != null ? user.getUser_id() : "");
                commentIntent.putExtra("type", 0);
                startActivity(commentIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.font_size_ry:
                // Request code 111 is matched in onActivityResult and leads to
                // setUpdateFontSizeResult.
                FontSizeActivity.startActivityForResult(this, 111);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.personal_theme_ry:
                // Request code 110 is matched in onActivityResult and leads to the theme refresh
                // of the top bar.
                PersonalThemeActivity.startActivityForResult(this, 110);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.share_ry:
                Intent shareIntent = new Intent(this, ShareAppActivity.class);
                startActivity(shareIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.feedback_ry:
                Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.rl_invite_friends:
                Intent intent_invite_friends = new Intent(this, InviteFriendsActivity.class);
                startActivity(intent_invite_friends);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.rl_withdraw_account:
                withdrawAccountDialog();
                break;
            case R.id.version_ch_rl:
                // The progress dialog goes up first, because both outcomes of showSource dismiss
                // myDialog when it is non-null.
                dialogShow();
                versionCheck();
                break;
            case R.id.secret_ry:
                AboutMeActivity.startActivity(mContext, getResources().getString(R.string.secret_str));
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.agreement_ry:
                AboutMeActivity.startActivity(mContext, getResources().getString(R.string.user_agreement_str));
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.about_me_ry:
                AboutMeActivity.startActivity(mContext, getResources().getString(R.string.about_me));
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.clear_cash_ry:
                showDialog();
                break;
            case R.id.voice_rl:
                Intent voiceIntent = new Intent(this, MyVoiceActivity.class);
                startActivity(voiceIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.logout_tv:
                // Logout clears the stored user info before finishing; no result is set on this
                // path.
                SPCommonUtil.saveUserInfo(mContext, null);
                deleteThirdPartyLogin();
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only when the flag is true, since onCreate reads a missing key as
        // false anyway.
        if (isUpdateTheme) {

            outState.putBoolean("isUpdateTheme", isUpdateTheme);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a child screen that was cancelled changes nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    // Setting the flag here lets onSaveInstanceState persist it if the activity is
                    // destroyed and recreated.
                    isUpdateTheme = true;
                    UpdateThemeUtil
                            .UpdateStatusTheme(PersionNewActivity.this);
                    // The stored theme color string is matched against fixed strings to choose a
                    // color resource for the top bar. For example, "#f53f31" selects
                    // theme_red_color, and any string not listed falls back to theme_blue_color.
                    String themeColor = SPCommonUtil
                            .getThemeColor(PersionNewActivity.this);

                    switch (themeColor) {
                        case "#5870ae":
                            rl_top.setBackgroundColor(getResources().getColor(
                                    R.color.theme_blue_color));
                            break;
                        case "#f53f31":
                            rl_top.setBackgroundColor(getResources().getColor(
                                    R.color.theme_red_color));
                            break;
                        case "#249df5":
                            rl_top.setBackgroundColor(getResources().getColor(
                                    R.color.theme_light_blue_color));
                            break;
                        case "#000000":
                            rl_top.setBackgroundColor(getResources().getColor(
                                    R.color.theme_black_color));
                            break;
                        case "#999999":
                            rl_top.setBackgroundColor(getResources().getColor(
                                    R.color.theme_gray_color));
                            break;
                        case "#ffffff":
                            rl_top.setBackgroundColor(getResources().getColor(
                                    R.color.theme_white_color));
                            break;
                        default:
                            rl_top.setBackgroundColor(getResources().getColor(
                                    R.color.theme_blue_color));
                            break;
                    }
                    break;
                case 111:
                    setUpdateFontSizeResult();
                    break;
            }
        }
    }

    /**
     * Sets only the result; the caller receives update_font_size=true once this screen finishes
     * through any path.
     */
    private void setUpdateFontSizeResult() {

        Intent intent = new Intent();
        intent.putExtra("update_font_size", true);
        setResult(RESULT_OK, intent);
    }

    /**
     * The positive button deletes SAVE_DIR recursively and ignores the returned success flag; the
     * negative button just closes the dialog.
     */
    private void showDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.confirm_clear_cash)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFolder(WomediaConstants.SAVE_DIR);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }


    /**
     * Back does not return to the previous screen. It starts FragmentTabs and finishes, and
     * returns true so the default back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, FragmentTabs.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reconfigures the web view on every check and registers the bridge under the name local_obj,
     * which must match the name used by the script injected in onPageFinished.
     */
    private void versionCheck() {
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        mWebView.getSettings().setSupportZoom(true);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocus();

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // 支持缩放，是下面那个的前提。
        mWebView.getSettings().setSupportZoom(true);

        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebView.loadUrl("https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.wlmq");

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            // Every navigation is reloaded in this same web view, so redirects end in
            // onPageFinished here and the injected script runs for each page that finishes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page finishes, hands the whole body HTML to the bridge's showSource.
                view.loadUrl("javascript:window.local_obj.showSource(document.body.innerHTML);");
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);

            }
        });
    }

    /**
     * js通信接口
     */
    final class InJavaScriptLocalObj {
        /**
         * Takes the three characters right after the marker. For example, a marker of length 8
         * found at index 100 gives substring(108, 111). If the marker is absent, version becomes
         * null and the up-to-date branch runs. The match against the installed version name is
         * exact string equality, so an installed "1.2.0" against a found "1.2" counts as different
         * and the popup is shown.
         */
        @JavascriptInterface
        public void showSource(String html) {
            int markerPos = html.indexOf(versionStr);
            int startPos = markerPos + versionStr.length();
            version = markerPos < 0 ? null : html.substring(startPos, startPos + 3);
            if (version != null
                    && !version.equals(getAppInfo())) {
                // 有新版本，延迟弹出更新提示
                popupHandler.sendEmptyMessageDelayed(0, 1000);

            } else {
                // 桥接回调在后台线程，提示与关闭对话框放回主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        Toast.makeText(PersionNewActivity.this, getResources().getString(R.string.last_version),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


    /**
     * Returns the installed package's versionName. Any exception yields null, and then any found
     * version fails equals and is treated as different.
     */
    private String getAppInfo() {
        try {
            String pkName = app.getPackageName();
            String versionName = app.getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;
            int versionCode = app.getPackageManager()
                    .getPackageInfo(pkName, 0).versionCode;
            return versionName;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * On the first call it inflates the layout, wires the cancel and ok buttons, and writes the
     * found version into the message; later calls skip building and only reset the touch flags
     * before showing.
     */
    private void popWindow() {
        if (mpopWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.add_pop_layout, null);

            view.findViewById(R.id.cancel_tv).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mpopWindow.dismiss();
                        }
                    });

            TextView textView = (TextView) view.findViewById(R.id.tel_tv);

            textView.setText(getResources().getString(R.string.find_version) +

                    version.toString() + getResources().getString(R.string.update_version));

            view.findViewById(R.id.ok_tv).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ok closes the popup and opens the app page through a VIEW intent, so
                            // whichever app handles the link takes over.
                            mpopWindow.dismiss();
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri uri = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.wlmq");
                            intent.setData(uri);
                            startActivity(intent);

                        }
                    });

            int width = ScreenUtils.getWidth(this);
            int height = ScreenUtils.getHeight(this);
            view.measure(width, height);
            // Alpha 180 out of 255 makes the popup background partly transparent over the screen
            // behind it.
            view.getBackground().setAlpha(180);
            // The popup is sized to the full screen width and height reported by ScreenUtils.
            mpopWindow = new PopupWindow(view, width, height);
            mpopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mpopWindow.setTouchable(true);
        mpopWindow.setFocusable(true);
        mpopWindow.setOutsideTouchable(true);
        View rootview = LayoutInflater.from(PersionNewActivity.this).inflate(R.layout.fragment_tabs, null);
        mpopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /**
     * Returns false when the path does not exist; otherwise it deletes a single file directly or
     * hands a directory to the recursive deletion.
     */
    private boolean deleteFolder(String filePath) {
        File file = new File(filePath);

        if (!file.exists()) {
            return false;
        } else if (file.isFile()) {

            return deleteSaveFile(filePath);
        } else {

            return deleteDirectory(filePath);
        }
    }

    /**
     * Deletes only a regular file that exists; a directory or a missing path returns false without
     * touching anything.
     */
    private boolean deleteSaveFile(String filePath) {
        boolean flag = false;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * Deletes the children depth-first and then the directory itself. For example, a dir holding
     * a.txt and sub/b.txt loses a.txt, then b.txt and sub, then dir. The first failed deletion
     * stops the loop and returns false, leaving the remaining entries in place.
     */
    private boolean deleteDirectory(String dir) {

        // Appending the separator is harmless for File, which normalizes the trailing separator
        // away.
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File dirFile = new File(dir);

        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        boolean flag = true;

        // listFiles returns null on an I/O error; that case is treated as an empty listing, so
        // only the final delete of the directory decides the result.
        File[] files = dirFile.listFiles();
        //删除子文件
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    flag = deleteSaveFile(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                }
                // 删除子目录
                else {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                }
            }
        }

        if (!flag)
            return false;
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Account withdrawal runs only after the user confirms in this dialog; cancel does nothing.
     */
    private void withdrawAccountDialog() {
        new AlertDialog.Builder(mContext).setTitle(R.string.withdraw_account)
                .setMessage(R.string.withdraw_account_warn_content)
                .setPositiveButton(R.string.withdraw_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        withdrawAccount();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * On confirm it clears the stored user info and starts WelcomeActivity in a new, cleared task.
     * It then finishes and calls System.exit(0), which ends the whole process.
     */
    private void revokeAuthorizationDialog() {
        new AlertDialog.Builder(mContext).setTitle(R.string.withcxsq_account)
                .setMessage(R.string.withcxsq_account_warn_content)
                .setPositiveButton(R.string.withcxsq_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SPCommonUtil.saveUserInfo(mContext, null);
                        deleteThirdPartyLogin();
                        Intent intent = new Intent(mContext, WelcomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        System.exit(0);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * Sends user_id "-1" when no user is logged in, unlike loadPersion, which sends an empty
     * string. Only error 0 clears the stored user and closes the screen; any other error code does
     * nothing visible.
     */
    private void withdrawAccount() {
        // 相关操作获取数据
        ArrayMap<String, String> requestParams = new ArrayMap<String, String>();
        requestParams.put("action", "zhuxiao");
        requestParams.put("user_id", user == null ? "-1"
                : user.getUser_id());
        requestParams.put("db", WomediaConstants.DB_VALUE);
        String getUrl = Womedia.getInstance(mContext).getApp()
				.getUrl(WomediaConstants.ROOT_API_URL + "api/d/login.ashx", requestParams);

        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, getUrl,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);

                            int error = jsonObject.getInt("error");
                            if (error == 0) {
                                SPCommonUtil.saveUserInfo(mContext, null);
                                deleteThirdPartyLogin();
                                finish();
                                // Uses the same exit animation as the back arrow and logout, so
                                // every way of leaving this screen slides out to the right.
                                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
                            }

                        } catch (Exception e) {
                            Womedia.getInstance(mContext)
                                    .toast(getResources().getString(R.string.json_error));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Womedia.getInstance(mContext)
                                .toast(getResources().getString(R.string.http_error));
                    }
                });
    }

    private void deleteThirdPartyLogin() {
    }
}
