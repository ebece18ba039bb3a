/*
 * Hosts one web page in an X5 WebView under a top bar. The right button opens either the
 * login/profile screens or a share board, and the left button steps back through pages. Each
 * finished page load pushes its URL and a new Share record onto two stacks. It then runs scripts
 * that send the page's meta tags back through the java_obj bridge into the top record, and
 * rebuilds the share action. The share board reads whatever record is on top when a platform is
 * tapped, and web file inputs are served by an image chooser whose result goes to the pending
 * upload callback.
 */
package com.ralnoro.wlmq.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoard;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.LoginActivity;
import com.ralnoro.wlmq.activity.PersionNewActivity;
import com.ralnoro.wlmq.model.Share;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.TypefaceUtil;
import com.ralnoro.wlmq.utils.UpdateThemeUtil;
import com.ralnoro.wlmq.view.X5WebView;

import java.lang.reflect.Field;
import java.util.Stack;

public class WebviewFragment extends Fragment {

    /**
     * Request code for the login screen; the screen is started through the host activity, so the
     * result goes to that activity's handler.
     */
    private static final int LOGIN_REQUEST = 1010;
    @ViewInject(R.id.actionbar_title)
    private TextView actionbar_title;

    @ViewInject(R.id.left_image)
    private ImageView left_image;

    @ViewInject(R.id.right_image)
    private ImageView right_image;

    @ViewInject(R.id.X5WebView)
    private X5WebView webView;

    @ViewInject(R.id.rl_top)
    private RelativeLayout rl_top;

    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;

    private WebSettings webSettings;

    private ShareAction mShareAction;
    /**
     * Share data per finished load. The bridge fills the top entry and the share callback reads
     * it. Unlike backQueue, it grows on every finish, even when the same URL loads again.
     */
    private Stack<Share> queue = new Stack<Share>();
    /**
     * URLs of finished loads with consecutive repeats collapsed; its size drives the back button's
     * reset rule.
     */
    private Stack<String> backQueue = new Stack<String>();
    private UMShareListener mUMShareListener;

    /**
     * Platforms offered on the share board, in display order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE};

    /**
     * Ties the chooser result back to the pending upload callbacks.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending single-file callback from the openFileChooser variants; it is cleared after one
     * delivery.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser; it is cleared after one delivery.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Built together with mShareAction in share(), so both stay null until the first page finishes
     * loading.
     */
    private ShareBoardConfig shareBoardConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context contextThemeWrapper = UpdateThemeUtil.UpadateFragmentTheme(getActivity());
        // Inflating through a clone bound to the themed context makes the layout's theme
        // attributes resolve against the user's chosen theme.
        inflater = inflater.cloneInContext(contextThemeWrapper); //获取主题inflater
        View view = inflater.inflate(R.layout.fragment_webview_layout, container, false);
        // Fills the @ViewInject fields from this view; this must happen before onViewCreated
        // touches them.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Settings and clients go on before the first load so that the first page already reaches
        // onPageFinished.
        setWebView();
        Bundle bundle = getArguments();
        // Arguments must be set. Without a url, the start address is used, which is also one of
        // the addresses that keep the back button hidden.
        String url = bundle.getString("url", WomediaConstants.ROOT_API_URL + "m/wz?f=app&db=wlmq#/");
        String title = bundle.getString("title", "");
        actionbar_title.setText(title);

        // Registered under java_obj before loading, matching the window.java_obj calls injected
        // after each page finishes.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        webView.loadUrl(url);

        // With the setting flag the right button becomes an account entry; otherwise it is the
        // share button.
        if (bundle.getBoolean("setting", false)) {
            right_image.setImageResource(R.drawable.persion_login_image);
            right_image.setOnClickListener(v -> {
                User user = Womedia.getInstance(getActivity()).getApp().getLoginUser();
                // A missing user or an empty user id counts as signed out and opens login;
                // otherwise the profile screen opens with request code 110.
                if (user == null || TextUtils.isEmpty(user.getUser_id())) {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivityForResult(loginIntent, LOGIN_REQUEST);
                } else {
                    PersionNewActivity.startActivityForResult(getActivity(), 110);
                }
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            });
        } else {
            right_image.setImageResource(R.drawable.news_share_icon_white);
            right_image.setOnClickListener(v -> {
                // Nothing happens until share() has built the action; the font swap runs after the
                // board is opened.
                if (mShareAction != null) {
                    mShareAction.open(shareBoardConfig);
                    updatePopTypeface();
                }
            });
        }

        // Hidden at start; onPageFinished shows it for any page other than the three start
        // addresses.
        left_image.setVisibility(View.GONE);
        left_image.setOnClickListener(v -> {
            // Exactly three recorded URLs including the listed page clears both stacks and reloads
            // the start URL instead of stepping back. For example, three distinct loads ending at
            // that page give size 3 and trigger the reset.
            if (backQueue.size() == 3 && backQueue.contains("http://news.example/h5.asp")) {
                backQueue.clear();
                queue.clear();
                webView.loadUrl(url);
            } else if (webView.canGoBack()) {
                if (backQueue.size() > 0) {
                    backQueue.pop();
                    queue.pop();
                }
                webView.goBack();
            } else {
                // With no history left, a FragmentTabs host is told to show its first tab; any
                // other host gets no action.
                FragmentActivity fragmentActivity = requireActivity();
                if (fragmentActivity instanceof FragmentTabs) {
                    ((FragmentTabs) fragmentActivity).selectCurrentTab(0);
                }
            }
        });
        // Attached to every share: success and failure show a toast, and start and cancel are
        // ignored.
        mUMShareListener = new UMShareListener() {


            public void onStart(SHARE_MEDIA share_media) {

            }

            public void onResult(SHARE_MEDIA share_media) {
                Womedia.getInstance(getActivity()).toast(getResources().getString(R.string.share_suc_str));
            }

            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Womedia.getInstance(getActivity()).toast(getResources().getString(R.string.share_fail_str));
            }

            public void onCancel(SHARE_MEDIA share_media) {

            }
        };
    }


    /**
     * Methods exposed to page scripts as window.java_obj; they run on the bridge thread, not the
     * main thread.
     */
    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void share() {
            // The bridge calls in on a background thread; the share board and its fields belong to
            // the main thread, where the share button reads them.
            webView.post(() -> {
                shareBoardConfig = new ShareBoardConfig();
                shareBoardConfig.setTitleText(getResources().getString(R.string.share_board_title));
                shareBoardConfig.setCancelButtonText(getResources().getString(R.string.cancel_button_text));
                // Rebuilt after every page finish, replacing the previous action. The click
                // callback reads queue.peek() when a platform is tapped, not when the action is
                // built.
                mShareAction = new ShareAction(getActivity()).setDisplayList(displaylist)
                        .setShareboardclickCallback((snsPlatform, share_media) -> {
                            // An empty stack shares nothing. An empty title or description falls
                            // back to the app name, and an empty image falls back to the launcher
                            // icon.
                            if (queue.size() > 0) {
                                final Share share = queue.peek();
                                UMWeb web = new UMWeb(share.getSharelink());
                                web.setTitle(TextUtils.isEmpty(share.getShareTitle()) ? getResources().getString(R.string.app_name) : share.getShareTitle());
                                String image = share.getShareImage();
                                if (TextUtils.isEmpty(image)) {
                                    web.setThumb(new UMImage(getActivity(), R.drawable.ic_launcher));  //缩略图
                                } else {
                                    web.setThumb(new UMImage(getActivity(), image));
                                }

                                web.setDescription(TextUtils.isEmpty(share.getShareDes()) ? getResources().getString(R.string.app_name) : share.getShareDes());//描述
                                new ShareAction(getActivity()).withMedia(web)
                                        .setPlatform(share_media)
                                        .setCallback(mUMShareListener)
                                        .share();
                            }
                        });
            });
        }

        /**
         * Takes one meta tag value per call and writes it into the top Share; unknown names and an
         * empty stack are ignored. If a page lacks the tag, the injected script fails on the null
         * element before calling, so the field keeps its earlier value, such as the page URL for
         * shareurl.
         */
        @JavascriptInterface
        public void showDescription(String name, String value) {
            switch (name) {
                case "title":
                    if (queue.size() > 0) {
                        queue.peek().setShareTitle(value);
                    }
                    break;
                case "description":
                    if (queue.size() > 0) {
                        queue.peek().setShareDes(value);
                    }
                    break;
                case "pic":
                    if (queue.size() > 0)
                        queue.peek().setShareImage(value);
                    break;
                case "shareurl":
                    if (queue.size() > 0)
                        queue.peek().setSharelink(value);
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on every resume so a theme changed elsewhere shows on return. For example,
        // "#f53f31" maps to theme_red_color, and any unlisted value falls back to the blue theme.
        UpdateThemeUtil.UpdateStatusTheme(getActivity());
        String themeColor = SPCommonUtil.getThemeColor(getActivity());
        switch (themeColor) {
            case "#5870ae":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_blue_color));
                break;
            case "#999999":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_gray_color));
                break;
            case "#f53f31":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_red_color));
                break;
            case "#249df5":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_light_blue_color));
                break;
            case "#ffffff":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_white_color));
                break;
            case "#000000":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_black_color));
                break;
            default:
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_blue_color));
                break;
        }
    }

    /**
     * Several settings are set twice and the later call decides, so the cache mode ends as
     * LOAD_DEFAULT and images load automatically.
     */
    private void setWebView() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js弹出窗口
        // 是否自动加载图片
        webSettings.setLoadsImagesAutomatically(false);
        // 设置是否开启DOM存储API权限，默认false未开启，设置为true 在初始化数据库的时候会创建存储的地方
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);// 设置网页图片是否可以显示，默认false显示
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置是否支持多点触摸缩放，默认false
        webSettings.setBuiltInZoomControls(true);
        // 设置是否使用宽视图视口，默认false
        webSettings.setUseWideViewPort(true);
        // 设置是否加载默认比例缩放，缩放模式，
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // 设置是否加载默认比例缩放，缩放模式，
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
        // 支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        // 设置缓存模式
        // 设置webview不用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置插件状态
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 设置自动加载图片,默认true
        webSettings.setLoadsImagesAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // A URL equal to the current top is not pushed again, so reloading the same page
                // adds nothing here; queue below gets a new record regardless.
                if (backQueue.empty() || !url.equals(backQueue.peek())) {
                    backQueue.push(url);
                }
                final Share share = new Share();
                share.setSharelink(url);
                queue.push(share);
                // The three start addresses hide the back button; every other page shows it.
                if (url.equals(WomediaConstants.ROOT_API_URL + "m/wz?f=app&db=wlmq#/") || url.equals(WomediaConstants.ROOT_API_URL + "m/wlmq?f=app&db=wlmq") || url.equals(WomediaConstants.ROOT_API_URL + "m/sv?f=app&db=wlmq#/")) {
                    left_image.setVisibility(View.GONE);
                } else {
                    left_image.setVisibility(View.VISIBLE);
                }
                // Each script reads one meta tag and hands it to showDescription; share() is
                // queued last so the board is rebuilt for this page.
                webView.loadUrl("javascript:window.java_obj.showDescription('" + "title" + "',document.querySelector('meta[name=\"title\"]').getAttribute('content'));");
                webView.loadUrl("javascript:window.java_obj.showDescription('" + "description" + "',document.querySelector('meta[name=\"description\"]').getAttribute('content'));");
                webView.loadUrl("javascript:window.java_obj.showDescription('" + "pic" + "',document.querySelector('meta[name=\"pic\"]').getAttribute('content'));");
                webView.loadUrl("javascript:window.java_obj.showDescription('" + "shareurl" + "',document.querySelector('meta[name=\"shareurl\"]').getAttribute('content'));");
                webView.loadUrl("javascript:window.java_obj.share();");
                webview_null_iv.setVisibility(View.GONE);
            }
        });
        // Runs before the first load, so canGoBack starts out false.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.setWebChromeClient(myWebChromeClient);
    }

    /**
     * The three openFileChooser variants differ only in the arguments they accept; each stores a
     * single-URI callback and opens the image chooser.
     */
    WebChromeClient myWebChromeClient = new WebChromeClient() {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            // Returning true takes over the request, so the stored callback must be answered;
            // onActivityResult does this even on cancel, passing null.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }
    };

    private void openImageChooserActivity() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Accepts any openable image content; the result comes back to this fragment under
        // FILE_CHOOSER_RESULT_CODE.
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending callback the result is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            // Cancel or missing data gives null, which still releases the page's file input.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // The multi-file callback takes precedence when both are pending.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // Clip items fill the array first, but a data string, when present, replaces them
                // with one URI. For example, two clip items plus a data string yield one URI.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // Null on cancel or when no data came back; clearing afterwards lets the next chooser
        // request store a fresh callback.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    private void updatePopTypeface() {
        // Scans the share action's declared fields for the one with that name, makes it accessible
        // and reads it as a ShareBoard. When the saved language is ug-CN, its content view gets
        // the bundled font; other languages keep the default.
        Field[] fields = mShareAction.getClass().getDeclaredFields();
        for (Field f : fields) {
            if ("l".equals(f.getName())) {
                f.setAccessible(true);
                try {
                    ShareBoard shareBoard = (ShareBoard) f.get(mShareAction);
                    if ("ug-CN".equals(SPCommonUtil.getLanguage(getContext()))) {
                        TypefaceUtil.replaceFont(shareBoard.getContentView(), "fonts/AlmasSoft_Tuz_Tom.ttf");
                    }
                } catch (IllegalAccessException e) {
                    // An access failure is rethrown unchecked, ending the click handler with a
                    // crash.
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
