/*
 * Shows a news or web page in an X5 web view, with share, collect, like, comment and audio actions
 * around it. onCreate reads the item's extras, configures the web view and exposes
 * InJavaScriptLocalObj to page scripts as "java_obj". Every finished page pushes one Share onto
 * queue and, if new, its URL onto backQueue. Page meta tags and script calls then fill in that top
 * Share, which is what the share board sends. Back navigation pops both stacks together. Login,
 * file-chooser and share-SDK results all come back through onActivityResult, routed by request
 * code.
 */
package com.ralnoro.wlmq.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.example.zhouwei.library.SharedPreferenceUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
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
import com.umeng.socialize.shareboard.ShareBoard;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.model.Collection;
import com.ralnoro.wlmq.model.Like;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.Share;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.TypefaceUtil;
import com.ralnoro.wlmq.view.X5WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 新闻网页
 */
@ContentView(R.layout.activity_news_webview_layout)
public class NewsWebviewActivity extends HeaderBaseActivity {

    @ViewInject(R.id.left_image)
    private ImageView left;
    @ViewInject(R.id.right_image)
    private ImageView right;
    @ViewInject(R.id.right_yy_image)
    private ImageView right_yy_image;
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;
    @ViewInject(R.id.activity_news_webview_layout_WebView)
    private X5WebView activity_news_webview_layout_WebView;
    /**
     * Kept after setWebView so the settings object is fetched only once.
     */
    private WebSettings webSettings;
    @ViewInject(R.id.activity_news_webview_layout_bottom_layout)
    private LinearLayout activity_news_webview_layout_bottom_layout;
    @ViewInject(R.id.activity_news_webview_layout_collection_iv)
    private ImageView activity_news_webview_layout_collection_iv;
    @ViewInject(R.id.comment_content_et)
    private EditText comment_content_et;
    @ViewInject(R.id.send_comment_tv)
    private TextView send_comment_tv;
    @ViewInject(R.id.activity_news_webview_layout_share_ly)
    private LinearLayout activity_news_webview_layout_share_ly;
    @ViewInject(R.id.activity_news_webview_layout_share_iv)
    private ImageView activity_news_webview_layout_share_iv;
    @ViewInject(R.id.like_iv)
    private ImageView like_iv;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    private String id;
    private String link;
    private String title;
    // 分享图
    private String sharePic;
    //封面图
    private String pic;
    // 分享描述
    private String share_des;
    // 分享链接
    private String sharelink;
    /**
     * Picks the layout: when true the right icon opens the comment list and the bottom comment bar
     * stays; when false the right icon shares and the bottom bar is hidden.
     */
    private boolean iscomment;
    // 收藏点击生效控件
    private ImageView clickView;
    private ShareAction mShareAction;
    /**
     * Platforms shown on every share board this activity opens, both the main one and the one-off
     * image board in InJavaScriptLocalObj.share.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
    };
    private UMShareListener mUMShareListener;
    private ShareBoardConfig shareBoardConfig;
    private String audio_url;
    /**
     * Each request code is distinct so onActivityResult can tell which flow a login or chooser
     * result belongs to.
     */
    private static final int COLLECT_LOGIN_REQUEST = 1005;
    private static final int SEND_LOGIN_REQUEST = 1007;
    private static final int TO_WEB_LOGIN_REQUEST = 1017;
    private User user;
    /**
     * One Share per page load, newest on top; the share board, the audio button and
     * showDescription all act on the top entry only.
     */
    private Stack<Share> queue = new Stack<Share>();
    // 用于返回webview时与share数据按照顺序保持一致
    private Stack<String> backQueue = new Stack<>();
    private DbUtils db;
    private static final int FILECHOOSER_RESULTCODE = 1016;
    /**
     * Single-Uri file callback from the openFileChooser variants; held until the chooser result
     * arrives, then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Multi-Uri callback from onShowFileChooser; when both callbacks are set, this one takes
     * priority in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Created lazily by the first request's onStart and then reused by later sendComment and
     * collection requests.
     */
    protected ProgressDialog progressDialog;
    // 应用自己的站点，只有其上的页面能取得登录用户
    private static final List<String> APP_HOSTS = Arrays.asList("api.example", "api-ug.example", "portal.example", "ug.portal.example", "media.newsportal.example");
    // 当前页面地址，由 WebViewClient 回调更新，供 js 接口线程读取
    private volatile String pageUrl;

    /**
     * Reads the item extras, builds the UI and loads link, then prepares the share action that
     * later reads the top of queue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        link = intent.getStringExtra("link");
        audio_url = intent.getStringExtra("audio_url");
        pic = intent.getStringExtra("pic");
        sharePic = intent.getStringExtra("sharePic");
        sharelink = intent.getStringExtra("sharelink");
         title = intent.getStringExtra("title");
        // An empty or missing title falls back to the app name, so a share never goes out without
        // a title.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.app_name);
        }
        share_des = intent.getStringExtra("share_des");
        if (TextUtils.isEmpty(share_des)) {
            share_des = getResources().getString(R.string.app_name);
        }
        iscomment = intent.getBooleanExtra("iscomment", false);
        db = Womedia.getInstance(this).getApp().getDb();
        initActionBar();
        setWebView();
        // The interface is added before loadUrl so the first page's scripts can already call
        // java_obj.
        activity_news_webview_layout_WebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        // Set before loading so appMemberLogin can check the host even if it is called before
        // onPageStarted has fired.
        pageUrl = link;
        activity_news_webview_layout_WebView.loadUrl(link);
        comment_content_et.addTextChangedListener(mTextWatcher);
        mUMShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(NewsWebviewActivity.this).toast(getResources().getString(R.string.share_suc_str));
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(NewsWebviewActivity.this).toast(getResources().getString(R.string.share_fail_str));
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        };
        shareBoardConfig = new ShareBoardConfig();
        shareBoardConfig.setTitleText(getResources().getString(R.string.share_board_title));
        shareBoardConfig.setCancelButtonText(getResources().getString(R.string.cancel_button_text));
        // Built once here, but the click callback reads queue.peek() only when a platform is
        // tapped. It therefore shares whichever page is current at that moment. An empty queue
        // means nothing is shared.
        mShareAction = new ShareAction(NewsWebviewActivity.this).setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (queue.size() > 0) {
                            Share share = queue.peek();
                            UMWeb web = new UMWeb(share.getSharelink());
                            // Empty title or description from the page falls back to the app name;
                            // an empty image falls back to the launcher icon.
                            web.setTitle(TextUtils.isEmpty(share.getShareTitle()) ? getResources().getString(R.string.app_name) : share.getShareTitle()); //标题
                            String shareImage = share.getShareImage();
                            if(TextUtils.isEmpty(shareImage)){
                                web.setThumb(new UMImage(NewsWebviewActivity.this, R.drawable.ic_launcher));
                            }else{
                                web.setThumb(new UMImage(NewsWebviewActivity.this,shareImage));
                            }
                            web.setDescription(TextUtils.isEmpty(share.getShareDes()) ? getResources().getString(R.string.app_name) : share.getShareDes());//描述
                            new ShareAction(NewsWebviewActivity.this).withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(mUMShareListener)
                                    .share();
                        }
                    }
                });
    }

    /**
     * Sets initial icon states from the local database and wires the header buttons. It is called
     * before setWebView, so queue is still empty here.
     */
    private void initActionBar() {
        user = Womedia.getInstance(this).getApp().getLoginUser();
        try {
            if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
                // A saved Collection row for this item and the current user means it is already
                // collected, so the selected icon is shown.
                List<Collection> all = db.findAll(Selector.from(Collection.class).where(WhereBuilder.b("collectionid", "=", id).and("userid","=",user.getUser_id())));
                if (all != null && all.size() > 0) {
                    activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (iscomment) {
            right.setImageResource(R.drawable.comment_icon);
        } else {
            right.setImageResource(R.drawable.news_share_icon_white);
            activity_news_webview_layout_bottom_layout.setVisibility(View.GONE);
        }
        if(audio_url != null && !"".equals(audio_url)){
            right_yy_image.setVisibility(View.VISIBLE);
        }
        right_yy_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The audio player gets a News built from this page's fields. The share picture
                // comes from the current top Share, or null if no page has finished loading yet.
                Intent intent = new Intent();
                intent.setClass(NewsWebviewActivity.this, ExoPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", "1");
                Bundle bundle = new Bundle();
                News news = new News();
                news.setTitle(title);
                news.setLink(link);
                news.setPic(pic);
                news.setShare_pic(queue.size() > 0 ? queue.peek().getShareImage() : null);
                news.setAudio_url(audio_url);
                bundle.putSerializable("news", news);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        try {
            // Likes are looked up by item id only, not by user, so any saved like for this id
            // shows the selected icon.
            List<Like> searchAll = db.findAll(Selector.from(Like.class).where(WhereBuilder.b("likeId", "=", id)));
            if (searchAll != null && searchAll.size() > 0) {
                like_iv.setImageResource(R.drawable.like_select);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        right.setOnClickListener(v -> {
            if (!iscomment) {
                mShareAction.open(shareBoardConfig);
                updatePopTypeface();
            } else {
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back one page only when the web view has history and backQueue is
                // non-empty. It pops one entry from each stack so the top Share again matches the
                // shown page. Otherwise the activity closes.
                if (activity_news_webview_layout_WebView.canGoBack() && backQueue.size() > 0) {
                    activity_news_webview_layout_WebView.goBack();
                    queue.pop();
                    backQueue.pop();
                } else {
                    webviewFinish();
                }
            }
        });
    }

    /**
     * Applies the web view settings, installs the page client that feeds queue and backQueue, and
     * attaches the chrome client.
     */
    private void setWebView() {
        webSettings = activity_news_webview_layout_WebView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置是否支持多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Images are held back during setup; the call near the end of this method turns automatic
        // image loading back on.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setDomStorageEnabled(true);
        //设为true代表网络图案不加载
        webSettings.setBlockNetworkImage(false);
        //适应内容大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //界面加载完以后自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // Tracks the current URL and, after each load, records the page and pulls its share
        // metadata.
        activity_news_webview_layout_WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated here so the JS interface checks the host of the page now loading, not
                // the first link.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webview_null_iv.setVisibility(View.GONE);
                // backQueue holds each URL once, so reloading a page does not add a second back
                // step.
                if (!backQueue.contains(url)) {
                    backQueue.push(url);
                }
                Share share = new Share();
                // Only the very first page uses the caller's share link, description, title and
                // picture. Every later page starts as a Share of its own URL. For example, article
                // A opened with sharelink S gives queue [Share(S)]. Tapping a link to B then gives
                // [Share(S), Share(B)].
                if (queue.size() == 0 && !TextUtils.isEmpty(sharelink)) {
                    share.setSharelink(sharelink);
                    share.setShareDes(share_des);
                    share.setShareTitle(title);
                    share.setShareImage(sharePic);
                } else {
                    share.setSharelink(url);
                }
                queue.push(share);
                // Each script calls back into java_obj. The meta lookups fill the top Share
                // through showDescription. If a meta tag is missing, querySelector returns null
                // and the script errors, so that field keeps its earlier value.
                view.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                view.loadUrl("javascript:window.java_obj.showDescription('title',document.querySelector('meta[name=\"title\"]').getAttribute('content'));");
                view.loadUrl("javascript:window.java_obj.showDescription('description',document.querySelector('meta[name=\"description\"]').getAttribute('content'));");
                view.loadUrl("javascript:window.java_obj.showDescription('pic',document.querySelector('meta[name=\"pic\"]').getAttribute('content'));");
                view.loadUrl("javascript:window.java_obj.showDescription('shareurl',document.querySelector('meta[name=\"shareurl\"]').getAttribute('content'));");
            }
        });
        // Starts every session without cached content, history or saved form data.
        activity_news_webview_layout_WebView.clearCache(true);
        activity_news_webview_layout_WebView.clearHistory();
        activity_news_webview_layout_WebView.clearFormData();
        activity_news_webview_layout_WebView.setWebChromeClient(myWebChromeClient);
    }

    /**
     * Handles the bottom-bar buttons. Collecting and commenting need a logged-in user and
     * otherwise go to login with a request code that resumes the action.
     */
    @OnClick({R.id.activity_news_webview_layout_collection_iv, R.id.activity_news_webview_layout_share_iv, R.id.like_iv, R.id.send_comment_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_news_webview_layout_collection_iv:
                clickView = activity_news_webview_layout_collection_iv;
                // Disabled until the request finishes or login is cancelled, so repeated taps
                // cannot send overlapping toggle requests.
                clickView.setClickable(false);
                if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
                    collection(user.getUser_id());
                } else {
                    login(COLLECT_LOGIN_REQUEST);
                }
                break;
            case R.id.activity_news_webview_layout_share_iv:
                mShareAction.open(shareBoardConfig);
                updatePopTypeface();
                break;
            case R.id.like_iv:
                like();
                break;
            case R.id.send_comment_tv:
                if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
                    sendComment(user.getUser_id());
                } else {
                    login(SEND_LOGIN_REQUEST);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the login screen for a result; requestCode decides which action onActivityResult
     * resumes.
     */
    public void login(int requestCode) {
        Intent intent = new Intent(NewsWebviewActivity.this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK is given every result first so its own share or authorisation flows can
        // finish.
        UMShareAPI.get(NewsWebviewActivity.this).onActivityResult(requestCode, resultCode, data);
        // Reloaded because a login screen may have just set a new user.
        user = Womedia.getInstance(NewsWebviewActivity.this).getApp().getLoginUser();
        switch (requestCode) {
            case COLLECT_LOGIN_REQUEST:
                // The collect action resumes only on RESULT_OK; any other result just re-enables
                // the collect button.
                if (resultCode == RESULT_OK) {
                    collection(user.getUser_id());
                } else {
                    clickView.setClickable(true);
                }
                break;
            case SEND_LOGIN_REQUEST:
                // 登录被取消时没有用户
                if (user != null) {
                    sendComment(user.getUser_id());
                }
                break;
            case TO_WEB_LOGIN_REQUEST:
                // Returns the stored user to the page by calling its appGetLoginData script
                // function with the user as JSON. The script's return value is only printed.
                User userInfo = SPCommonUtil.getUserInfo(this);
                Gson gson = new Gson();
                String userJson = gson.toJson(userInfo);
                activity_news_webview_layout_WebView.evaluateJavascript("appGetLoginData(" + userJson + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        System.out.println("js返回的值" + value);
                    }
                });
                break;
            case FILE_CHOOSER_RESULT_CODE:
                // Nothing to deliver if no chooser callback is waiting.
                if (null == uploadMessage && null == uploadMessageAboveL) return;
                // A cancelled pick or missing data gives a null Uri, which tells the web view the
                // chooser was cancelled.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    // Cleared so the next chooser starts with a fresh callback.
                    uploadMessage = null;
                }
                break;
        }
    }

    /**
     * Delivers the picked files to the multi-Uri callback, then clears it; null results report a
     * cancelled pick.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive as ClipData items, one Uri each.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the intent also carries a single data Uri, it replaces the ClipData list. A
                // normal single pick therefore gives an array of length one.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Swaps the share button for the send button while the comment box has text. A box with only
     * spaces trims to length 0 and keeps the share button.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (comment_content_et.getText().toString().trim().length() > 0) {
                activity_news_webview_layout_share_ly.setVisibility(View.GONE);
                send_comment_tv.setVisibility(View.VISIBLE);
            } else {
                activity_news_webview_layout_share_ly.setVisibility(View.VISIBLE);
                send_comment_tv.setVisibility(View.GONE);
            }
        }
    };

    // 发送评论
    private void sendComment(String user_id) {
        // Sends the trimmed comment for this item and user as a GET request built by getUrl from
        // the comments path and these parameters.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("action", "add");
        params.put("comment_content", comment_content_et.getText().toString().trim());
        params.put("post_id", id);
        params.put("user_id", user_id);
        params.put("db", WomediaConstants.DB_VALUE);
        String url = Womedia.getInstance(this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/comments.ashx", params);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int error = jsonObject.getInt("error");
                    // A JSON field error of 0 means success. Clearing the box makes mTextWatcher
                    // bring the share button back.
                    if (error == 0) {
                        comment_content_et.setText("");
                        Womedia.getInstance(NewsWebviewActivity.this).toast(getResources().getString(R.string.comment_suc));
                    } else {
                        Womedia.getInstance(NewsWebviewActivity.this).toast(getResources().getString(R.string.comment_fail));
                    }
                } catch (Exception e) {
                    // A body that is not JSON or has no error field ends up here; the finally
                    // block still closes the dialog.
                    Womedia.getInstance(NewsWebviewActivity.this).toast(getResources().getString(R.string.json_error));
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                // Reuses the shared dialog if an earlier request already created it.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(NewsWebviewActivity.this, null, getString(R.string.sending));
                } else {
                    progressDialog.setMessage(getString(R.string.sending));
                    progressDialog.show();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                progressDialog.dismiss();
            }
        });
    }

    // 收藏
    private void collection(String user_id) {
        // Sends a collect toggle for this item. The response's data field decides whether the
        // local Collection row is removed or saved.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("action", "add");
        params.put("user_id", user_id);
        params.put("inf_id", id);
        params.put("db", WomediaConstants.DB_VALUE);
        String url = Womedia.getInstance(this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/user_collection.ashx", params);
        // Uses its own HttpUtils with a short cache expiry rather than the shared HttpUtilsClient.
        HttpUtils httpUtilsClient = new HttpUtils();
        httpUtilsClient.configDefaultHttpCacheExpiry(100L);
        httpUtilsClient.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int data = jsonObject.getInt("data");
                    // A data value of 0 means the item is now uncollected, so the local row is
                    // deleted and the plain icon shown. Any other value saves a row and shows the
                    // selected icon.
                    if (data == 0) {
                        db.delete(Collection.class, WhereBuilder.b("collectionid", "=", id).and("userid","=",user.getUser_id()));
                        Womedia.getInstance(NewsWebviewActivity.this).toast(getResources().getString(R.string.cancel_collection_suc));
                        if (clickView == activity_news_webview_layout_collection_iv) {
                            activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_icon);
                        }
                    } else {
                        db.save(new Collection(id, user.getUser_id()));
                        Womedia.getInstance(NewsWebviewActivity.this).toast(getResources().getString(R.string.collection_suc));
                        if (clickView == activity_news_webview_layout_collection_iv) {
                            activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
                        }
                    }
                } catch (Exception e) {
                    Womedia.getInstance(NewsWebviewActivity.this).toast(getResources().getString(R.string.json_error));
                } finally {
                    progressDialog.dismiss();
                    // Re-enabled here whatever the outcome, matching the setClickable(false) made
                    // in onClick.
                    clickView.setClickable(true);
                }
            }

            @Override
            public void onStart() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(NewsWebviewActivity.this, null, getString(R.string.collectioning));
                } else {
                    progressDialog.setMessage(getString(R.string.collectioning));
                    progressDialog.show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(NewsWebviewActivity.this).toast(getResources().getString(R.string.http_error));
                clickView.setClickable(true);
                progressDialog.dismiss();
            }
        });
    }

    // 点赞
    private void like() {
        // Sends a like for this item; a like is only added, never removed.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", id);
        params.put("db", WomediaConstants.DB_VALUE);
        String url = Womedia.getInstance(this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/hits.ashx", params);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(100L);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int error = jsonObject.getInt("error");
                    // Only an error value of 0 saves the Like row and marks the icon; other values
                    // change nothing on screen.
                    if (error == 0) {
                        db.save(new Like(id));
                        like_iv.setImageResource(R.drawable.like_select);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(NewsWebviewActivity.this).toast(getResources().getString(R.string.json_error));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("newwebview", msg.toString());
            }

            @Override
            public void onStart() {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Forwards the activity pause to the web view by looking up its public onPause through
            // reflection. A lookup failure is only printed.
            activity_news_webview_layout_WebView.getClass()
                    .getMethod("onPause")
                    .invoke(activity_news_webview_layout_WebView, (Object[]) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Same reflective forwarding for resume, so the web view restarts after the activity
            // returns.
            activity_news_webview_layout_WebView.getClass()
                    .getMethod("onResume")
                    .invoke(activity_news_webview_layout_WebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the header back button and always
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity_news_webview_layout_WebView.canGoBack() && backQueue.size() > 0) {
                activity_news_webview_layout_WebView.goBack();
                queue.pop();
                backQueue.pop();
            } else {
                webviewFinish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void webviewFinish() {
        // RESULT_OK tells the caller the page was closed through the normal back path.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
    }

    /**
     * Routes page file inputs to the image chooser and keeps the page title current.
     */
    WebChromeClient myWebChromeClient = new WebChromeClient() {
        // Each single-Uri variant stores the callback in uploadMessage and opens the same image
        // chooser.
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            // Returning true promises the web view that filePathCallback will be called, which
            // onActivityResultAboveL does.
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title replaces the intent title, so the audio button sends the title of the
            // page now shown.
            NewsWebviewActivity.this.title = title;
        }
    };

    private void openImageChooserActivity() {
        // Restricted to openable images; the chooser result comes back under
        // FILE_CHOOSER_RESULT_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * 用HttpURLConnection获得html原来代码
     */
    private void sendRequestWithHttpConnection() {
        // Fetches link on a new thread with 8000 ms connect and read timeouts. Lines are joined
        // without separators and passed to the activity's showSource on that same thread.
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(link);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    showSource(response.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Reader and connection are released in finally so a failed read still closes
                    // both.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }


    /**
     * 获得html代码
     * 解析html代码
     */
    public void showSource(String html) {
        // Parses the text with an XML DocumentBuilder and prints the text of the first child of
        // every "name" element. Input that is not well-formed XML, or a "name" element with no
        // child, throws; the exception is printed and no more is output.
        try {
            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(new InputSource(new StringReader(html)));
            NodeList nameNodes = doc.getElementsByTagName("name");
            for (int i = 0; i < nameNodes.getLength(); i++) {
                Element nameElement = (Element) nameNodes.item(i);
                String content = nameElement.getFirstChild().getTextContent();
                System.out.println("content:" + content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops and detaches the web view before destroying it. The field is then nulled, and
        // super.onDestroy runs in finally so it is called even if teardown throws.
        try {
            if (activity_news_webview_layout_WebView != null) {
                activity_news_webview_layout_WebView.stopLoading();
                activity_news_webview_layout_WebView.removeAllViewsInLayout();
                activity_news_webview_layout_WebView.removeAllViews();
                activity_news_webview_layout_WebView.setWebViewClient(null);
                CookieSyncManager.getInstance().stopSync();
                activity_news_webview_layout_WebView.destroy();
                activity_news_webview_layout_WebView = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Called right after a share board opens. It finds the ShareAction field named "l" by
     * reflection and treats it as the ShareBoard. When the saved language is "ug-CN", it replaces
     * that board's font. If no such field exists nothing changes.
     */
    private void updatePopTypeface() {
        Class aClass = mShareAction.getClass();
        Field[] declaredFields = aClass.getDeclaredFields();
        for (Field field : declaredFields) {
            String name = field.getName();
            if ("l".equals(name)) {
                field.setAccessible(true);
                try {
                    ShareBoard shareBoard = (ShareBoard) field.get(mShareAction);
                    String language = SPCommonUtil.getLanguage(this);
                    if ("ug-CN".equals(language)) {
                        TypefaceUtil.replaceFont(shareBoard.getContentView(), "fonts/AlmasSoft_Tuz_Tom.ttf");
                    }
                } catch (IllegalAccessException e) {
                    // Access failure is rethrown unchecked, so it reaches the caller instead of
                    // being swallowed.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Methods page scripts can call through window.java_obj. They read and change activity state
     * such as queue, title and saved preferences.
     */
    public final class InJavaScriptLocalObj {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String appMemberLogin() {
            // Returns null unless the current page's host is exactly one of APP_HOSTS. A null
            // pageUrl or a subdomain that is not listed also gets null.
            if (pageUrl == null || !APP_HOSTS.contains(Uri.parse(pageUrl).getHost())) {
                return null;
            }
            User userInfo = SPCommonUtil.getUserInfo(NewsWebviewActivity.this);
            // With no stored user, login starts under TO_WEB_LOGIN_REQUEST and the user is later
            // sent in through appGetLoginData. This call still returns the Gson JSON of null.
            if(userInfo == null){
               Intent intent = new Intent(NewsWebviewActivity.this,LoginActivity.class);
                startActivityForResult(intent,TO_WEB_LOGIN_REQUEST);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
            Gson gson = new Gson();
            return gson.toJson(userInfo);
        }
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void share(String picUrl) {
            // An empty picUrl opens the main board, which shares the current page from the top of
            // queue. Otherwise a one-off board shares the picture itself, used as both the image
            // and its thumbnail.
            if (TextUtils.isEmpty(picUrl)) {
                mShareAction.open(shareBoardConfig);
                updatePopTypeface();
            } else {
                new ShareAction(NewsWebviewActivity.this).setDisplayList(displaylist)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                UMImage umImage = new UMImage(NewsWebviewActivity.this, picUrl);//网络图片
                                umImage.setThumb(new UMImage(NewsWebviewActivity.this, picUrl));  //设置缩略图
                                ShareAction shareAction = new ShareAction(NewsWebviewActivity.this);
                                shareAction.withMedia(umImage);
                                shareAction.setPlatform(share_media).setCallback(mUMShareListener).share();
                            }
                        }).open();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setFront(String size) {
            // Stores the page's size setting under "frontSize"; getFront returns it, or "1" when
            // nothing has been saved.
            SharedPreferenceUtil instance = SharedPreferenceUtil.getInstance(getApplicationContext());
            instance.putString("frontSize", size);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getFront() {
            SharedPreferenceUtil instance = SharedPreferenceUtil.getInstance(getApplicationContext());
            return instance.getString("frontSize", "1");
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showDescription(String name, String value) {
            // Each known name updates the top Share, so it only affects the page loaded last.
            // Unknown names are ignored. The "title" case also replaces the activity title, even
            // when queue is empty.
            switch (name) {
                case "title":
                    if (queue.size() > 0) {
                        queue.peek().setShareTitle(value);
                    }
                    title=value;
                    break;
                case "description":
                    if (queue.size() > 0) {
                        queue.peek().setShareDes(value);
                    }
                    break;
                case "pic":
                    if (queue.size() > 0) {
                        queue.peek().setShareImage(value);
                    }
                    break;
                case "shareurl":
                    if (queue.size() > 0) {
                        queue.peek().setSharelink(value);
                    }
                    break;
                default:
                    break;
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showSource(String html) {

        }
    }
}
