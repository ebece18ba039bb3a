/*
 * Hosts the main screen as a five-tab host whose tabs pair fragment classes, icons and label
 * strings by shared index in three parallel arrays, with the last three tabs given a bundle that
 * carries a page address and a title. On creation it builds the tabs, reselects the tab saved by
 * onSaveInstanceState, starts a welcome-video download when the launching intent carries a video
 * address, and may open a detail screen described by an extra bundle. Results from screens it
 * started are routed in onActivityResult by request code. A separate path builds a query address
 * from location and category parameters, fetches a category list over HTTP, and stores it in the
 * local database on a worker thread.
 */
package com.ralnoro.wlmq.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaApplication;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.fragment.PageNewsFragment;
import com.ralnoro.wlmq.fragment.PageNewsFragmentNew;
import com.ralnoro.wlmq.fragment.ReadFragment;
import com.ralnoro.wlmq.fragment.SeamlessPlayFragment;
import com.ralnoro.wlmq.fragment.WebviewFragment;
import com.ralnoro.wlmq.model.NewsClassify;
import com.ralnoro.wlmq.model.NewsClassifys;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.utils.MediaUtil;
import com.ralnoro.wlmq.utils.UpdateThemeUtil;
import com.ralnoro.wlmq.view.MyFragmentTabHost;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FragmentTabs extends BasetFragmentActivity implements TabHost.OnTabChangeListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = FragmentTabs.class.getName();
    /**
     * Request codes matched in onActivityResult; each must stay distinct from the others, and from
     * the literal 110 used there, or a result would reach the wrong branch.
     */
    private static final int LOGIN_REQUEST = 1010;
    private static final int RELEASE_PEOPLE_VOICE = 1011;
    private static final int ADD_SUBSCRIBE_REQUEST = 1012;
    private static final int SUBSCRIBE_LIST_REQUEST = 1013;
    private static final int SUBSCRIBE_DETAILS_REQUEST = 1014;
    private static final int REQUEST_CODE_FOR_ZHONG_CHOU = 1016;
    private static final int BAOLIAO_LOGIN_REQUEST = 1017;
    private static final int SEND_LOGIN_REQUEST = 1018;
    private static final int THEME_UPDATE_REQUEST = 1019;
    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_DEVICES = 1;
    /**
     * Set by getLocation; when present, loadNewsClassify sends it as "longitude,latitude".
     */
    private Location lastLocation;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long mExitTime;
    private MyFragmentTabHost mTabHost;
    private Context mContext = FragmentTabs.this;
    private LayoutInflater mInflater;
    /**
     * The three arrays below are parallel: index i gives tab i's fragment class, icon and label.
     * The label string is also the tab tag, so all three must keep the same length and order; the
     * loop in onCreate runs over mTxtAry's length.
     */
    private Class<?>[] mFragmentAry = {PageNewsFragmentNew.class,
            SeamlessPlayFragment.class, WebviewFragment.class,
            WebviewFragment.class, WebviewFragment.class};
    private int[] mImgAry = {R.drawable.tab_rbtn_news, R.drawable.tab_rbtn_subscribe,
            R.drawable.tab_rbtn_activity, R.drawable.tab_rbtn_rongmei_pager,
            R.drawable.tab_rbtn_peopel_voice};
    private int[] mTxtAry = {R.string.tab_news, R.string.tab_video,
            R.string.voice_person_str, R.string.news_pager, R.string.tab_people_voice};
    private WomediaApplication app;
    private LinearLayout index_bottom;
    /**
     * Flags written by the category load: dataEnd once it ends either way, httpException on a
     * failed request, jsonException on a parse or database failure.
     */
    private boolean dataEnd;
    private boolean httpException;
    private boolean jsonException;
    /**
     * Reassigned from the application each time InitNewsRunnable runs.
     */
    private DbUtils db;
    private static final int MYVOICE_RETURN = 300;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WomediaApplication.addDestroyActivity(this, "FragmentTabs");
        UpdateThemeUtil.UpdateStatusTheme(FragmentTabs.this);
        setContentView(R.layout.fragment_tabs);
        app = Womedia.getInstance(this).getApp();
        mTabHost = (MyFragmentTabHost) findViewById(R.id.mytabhost);
        index_bottom = findViewById(R.id.index_bottom);

        // 通过DisplayMetrics来获取屏幕的相关属性值
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size and density are measured once here and stored on the application object.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Womedia.getInstance(this).getApp().setMetric(dm);

        // setup must come before any addTab call; tab fragments are placed in the realtabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // One argument bundle per tab, indexed like the parallel arrays; the first two tabs get
        // none.
        Bundle[] extras = new Bundle[5];

        extras[0] = null;
        extras[1] = null;

        Bundle bundle2 = new Bundle();
        bundle2.putString("url",
                WomediaConstants.ROOT_API_URL + "m/wz?f=app&db=wlmq#/");
        bundle2.putString("title", getResources().getString(R.string.voice_person_title));
        extras[2] = bundle2;
        Bundle bundle3 = new Bundle();
        bundle3.putString("url",
                WomediaConstants.ROOT_API_URL + "m/wlmq?f=app&db=wlmq");
        bundle3.putString("title", getResources().getString(R.string.news_pager));
        extras[3] = bundle3;

        Bundle bundle4 = new Bundle();
        bundle4.putString("url",
                WomediaConstants.ROOT_API_URL + "m/sv?f=app&db=wlmq#/");
        bundle4.putString("title", getResources().getString(R.string.tab_people_voice));
        // Only the last tab's bundle carries the setting flag.
        bundle4.putBoolean("setting", true);
        extras[4] = bundle4;
        for (int i = 0; i < mTxtAry.length; i++) {
            // The tag is the label text, which is how findFragmentByTag(getString(mTxtAry[0])) in
            // onActivityResult and InitNewsRunnable finds the first tab's fragment.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTxtAry[i])).setIndicator(
                    getTabItemView(i));
            mTabHost.addTab(tabSpec, mFragmentAry[i], extras[i]);
        }

        // On recreation the tag saved in onSaveInstanceState reselects the tab; on a first launch
        // the host keeps its default tab.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // set the tab as per the saved state
        }
        mTabHost.setOnTabChangedListener(this); // set the tab change listener

        runtimePermissionsDevices();

        // A launching intent may carry extra_bundle with id, tag and title to open a detail screen
        // over the tabs at once. The tag must parse as an integer, because Integer.valueOf throws
        // NumberFormatException on null or non-numeric text. Example: tag "2" opens
        // SpecialActivity with the id passed as topicid.
        Bundle bundle = getIntent().getBundleExtra("extra_bundle");
        if (bundle != null) {
            String id = bundle.getString("id");
            String str_tag = bundle.getString("tag");
            String str_title = bundle.getString("title");
            Intent intent = getDetailIntent(id, Integer.valueOf(str_tag), str_title);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Grant results are read by position, in the order the permissions were requested. The
        // welcome-video download needs entries 1 and 2 granted, and the length checks keep shorter
        // arrays from being indexed out of range.
        if (requestCode == REQUEST_PERMISSION_DEVICES) {
            if (grantResults.length > 0) {
                if (grantResults.length > 2) {
                    if ((grantResults[1] == PackageManager.PERMISSION_GRANTED) && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                        downloadWelcomeVideo();
                    }
                }
                if (grantResults.length > 4) {
                    if ((grantResults[3] == PackageManager.PERMISSION_GRANTED) && (grantResults[4] == PackageManager.PERMISSION_GRANTED)) {
                    }
                }
            }
        }
    }

    /**
     * 获取tab item 的view
     *
     * @param index tab的下标
     */
    private View getTabItemView(int index) {
        // The inflater is created lazily on the first call and reused for all five tabs.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(this);
        }

        // The view is inflated with no parent because setIndicator hands it to the tab host.
        View view = mInflater.inflate(R.layout.activity_tabhost_layout_indicator,
                null);

        ((TextView) view.findViewById(R.id.activity_tabhost_layout_indicator_title)).setText(mTxtAry[index]);

        ((ImageView) view.findViewById(R.id.activity_tabhost_layout_indicator_icon)).setImageResource(mImgAry[index]);

        return view;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", mTabHost.getCurrentTabTag()); // 保存当前选项卡。
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closing takes two back presses within 2000 ms. For example, a press at t shows the hint
        // and records t; a second press at t+1500 finishes, while one at t+2500 only shows the
        // hint again and records the new time.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Womedia.getInstance(this).toast(getResources().getString(R.string.press_an_exit));
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
            // Back is consumed in both branches, so the default handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch handles only the request code of the screen it started; most of them also
        // require RESULT_OK.
        switch (requestCode) {
            case LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    //登录成功后  事件
                    PersionNewActivity.startActivityForResult(FragmentTabs.this, 110);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
                break;
            case SEND_LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    //登录成功
                    Intent intent = new Intent(FragmentTabs.this, ReleasePeopleVoiceActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
                break;
            case RELEASE_PEOPLE_VOICE:
                if (resultCode == RESULT_OK) {//判断登录页面返回的标志
                    User user = Womedia.getInstance(FragmentTabs.this).getApp().getLoginUser();
                    if (user == null || TextUtils.isEmpty(user.getUser_id())) {
                        mTabHost.setCurrentTab(0);
                    } else {
                        mTabHost.setCurrentTab(0);
                    }
                }
                break;
            case REQUEST_CODE_FOR_ZHONG_CHOU:
                if (resultCode == RESULT_OK)
                    mTabHost.setCurrentTab(0);
                break;

            case ADD_SUBSCRIBE_REQUEST:
            case SUBSCRIBE_LIST_REQUEST:
            case SUBSCRIBE_DETAILS_REQUEST:
                // This needs a data intent whose dataChange extra is true, plus RESULT_OK. The
                // fragment found under the reading tab's label is then cast to ReadFragment.
                if (data != null) {
                    boolean isDataChange = data.getBooleanExtra("dataChange", false);
                    if (isDataChange) {
                        if (resultCode == RESULT_OK) {
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_urumqi_read));
                            if (fragment != null)
                                ((ReadFragment) fragment).dataChange();
                        }
                    }
                }

                break;
            // Result of the screen opened after login. When update_theme is true, the status theme
            // is reapplied and the first tab's fragment, found by its label tag, updates its
            // theme.
            case 110:
                if (resultCode == RESULT_OK) {
                    boolean result = data.getBooleanExtra("update_theme", false);
                    data.getBooleanExtra("update_font_size", false);
                    if (result) {
                        UpdateThemeUtil.UpdateStatusTheme(FragmentTabs.this);
                        PageNewsFragmentNew fragment = (PageNewsFragmentNew) getSupportFragmentManager().findFragmentByTag(getString(mTxtAry[0]));
                        if (fragment != null)
                            fragment.updateTheme();
                    }
                }
                break;
            case THEME_UPDATE_REQUEST:
                // Any result for this code rebuilds the activity, whatever the result code.
                recreate();

                break;
        }
    }

    /**
     * Maps a content type to a detail screen and its extras, appending the id and
     * WomediaConstants.DB_VALUE, which HeaderBaseActivity sets per language, to the page
     * addresses. Types 1, 2 and 3 open the atlas, special and live screens, which read the id as
     * id, topicid and category. Types 0, 4, 6 and 7, and any other value such as 5, open
     * NewsWebviewActivity; type 7 points both link and sharelink at a vote page.
     */
    private Intent getDetailIntent(String id, int type, String title) {
        Intent intent;
        switch (type) {
            case 0:
                intent = new Intent(this, NewsWebviewActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("iscomment", "false");//传递评论状态
                intent.putExtra("link", "http://ug.portal.example/api/detail.aspx?id=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("sharelink", "http://ug.portal.example/m/detail.aspx?id=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("title", title);
                break;
            case 1:
                intent = new Intent(this, AtlasActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("iscomment", "false");//传递评论状态
                intent.putExtra("sharelink", "http://ug.portal.example/m/detail.aspx?id=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("title", title);
                break;
            case 2:
                intent = new Intent(this, SpecialActivity.class);
                intent.putExtra("topicid", id);
                intent.putExtra("sharelink", "http://ug.portal.example//m/detail_zt.aspx?id=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("iscomment", "false");//传递评论状态
                intent.putExtra("title", title);
                break;
            case 3:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("category", id);
                intent.putExtra("sharelink", "http://ug.portal.example//m/zhibo.aspx?category=" + id + "&db=" + WomediaConstants.DB_VALUE);
                // ali_url copies the sharelink stored on the line above.
                intent.putExtra("ali_url", intent.getStringExtra("sharelink"));
                intent.putExtra("iscomment", "false");//传递评论状态
                intent.putExtra("title", title);
                break;
            case 4:
                intent = new Intent(this, NewsWebviewActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("iscomment", "false");//传递评论状态
                intent.putExtra("link", " http://ug.portal.example/api/detail.aspx?id=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("sharelink", "http://ug.portal.example/m/detail.aspx?id=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("title", title);
                break;
            case 6:
                intent = new Intent(this, NewsWebviewActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("iscomment", "false");//传递评论状态
                intent.putExtra("link", "http://ug.portal.example/api/detail.aspx?id=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("sharelink", "http://ug.portal.example/m/detail.aspx?id=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("title", title);
                break;
            case 7:
                intent = new Intent(this, NewsWebviewActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("iscomment", "false");//传递评论状态
                intent.putExtra("link", "http://ug.portal.example/cms/news/vote/v.aspx?i=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("sharelink", "http://ug.portal.example/cms/news/vote/v.aspx?i=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("title", title);
                break;
            default:
                intent = new Intent(this, NewsWebviewActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("iscomment", "false");//传递评论状态
                intent.putExtra("link", "http://ug.portal.example/api/detail.aspx?id=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("sharelink", "http://ug.portal.example/m/detail.aspx?id=" + id + "&db=" + WomediaConstants.DB_VALUE);
                intent.putExtra("title", title);
                break;
        }
        return intent;
    }

    @SuppressLint("CheckResult")
    private void loadNewsClassify() {

        // The request parameters are db, action=list and, when a location is known, longitude then
        // latitude joined by a comma, for example "10.5,20.25".
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("db", WomediaConstants.DB_VALUE);
        map.put("action", "list");
        if (lastLocation != null)
            map.put("location", lastLocation.getLongitude() + "," + lastLocation.getLatitude());
        String url = getUrl(WomediaConstants.ROOT_API_URL + "api/d/start.ashx", map);
        HttpUtils httpUtils = new HttpUtils();
        // Reads time out after 5 s, and the request then ends in onFailure.
        httpUtils.configSoTimeout(5 * 1000);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                // Parsing and database writes run on a new thread rather than inside the callback.
                new Thread(new InitNewsRunnable(stringResponseInfo.result)).start();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the runnable still runs, with a null result, so the database query
                // still gets a chance to run; the flags mark the load as finished with a network
                // error.
                new Thread(new InitNewsRunnable(null)).start();
                dataEnd = true;
                httpException = true;
            }
        });
    }

    /**
     * Builds url plus a query string. Each entry becomes &key=value in the map's iteration order,
     * the first & becomes ?, and spaces anywhere become %20; values get no other encoding.
     * Example: "a/start.ashx" with db=x and action=list gives "a/start.ashx?db=x&action=list".
     * Null or empty params return the url unchanged apart from spaces.
     */
    public String getUrl(String url, Map<String, Object> params) {

        String query = "";
        if (params != null) {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = entry.getValue() + "";
                query += "&" + key + "=" + val;
            }
        }
        String s;
        if (!query.equals("")) {
            s = url + query.replaceFirst("&", "?");
        } else
            s = url;
        return s.replace(" ", "%20");
    }

    /**
     * 初始化栏目
     */
    class InitNewsRunnable implements Runnable {
        /**
         * Raw JSON response, or null after a failed request.
         */
        private String result;
        /**
         * Set from category 797's cart text; when true, the finally block refreshes the first tab.
         */
        private boolean isRefresh = false;

        public InitNewsRunnable(String result) {
            this.result = result;
        }

        @Override
        public void run() {
            // The database comes from the application and is stored in the activity field.
            db = Womedia.getInstance(FragmentTabs.this).getApp().getDb();
            try {
                NewsClassifys newsClassify = JsonParser.parseJsonStrToBean(result, NewsClassifys.class);
                if (newsClassify != null && newsClassify.getCart() != null) {
                    for (NewsClassify classify : newsClassify.getCart()) {
                        // If a row with this id exists, only its cart and isshow columns are
                        // updated, so the other columns, such as subscription and order, keep
                        // their stored values; otherwise the whole category is saved.
                        if (db.findById(NewsClassify.class, classify.getId()) != null)
                            db.update(classify, "cart", "isshow");
                        else {
                            db.save(classify);
                        }
                        // Any cart text for category 797 other than the fixed label sets isRefresh
                        // to true; getCart() must be non-null here.
                        if (classify.getId().equals("797")) {
                            isRefresh = classify.getCart().equals("县区") ? false : true;
                        }
                    }
                }
                // Only subscribed categories ordered by orderId are read, and a non-null list
                // marks the load as done.
                List<NewsClassify> classifies = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", true).orderBy("orderId"));
                if (classifies != null) {
                    dataEnd = true;
                }
            } catch (Exception e) {
                // Any parse or database failure also marks the load as done, flagged as a JSON
                // error.
                dataEnd = true;
                jsonException = true;
            } finally {
                // The refresh still runs after a failure if isRefresh was already set. The first
                // tab's fragment, found by its label tag, may be either news fragment type.
                if (isRefresh) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag(getString(mTxtAry[0]));
                    if (fragment != null) {
                        if (fragment instanceof PageNewsFragmentNew) {
                            ((PageNewsFragmentNew) fragment).refreshNewTab();
                        } else if (fragment instanceof PageNewsFragment) {
                            ((PageNewsFragment) fragment).refreshNewTab();
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefers the network provider and falls back to GPS; when neither is enabled it opens the
     * location settings screen and returns without loading. It also returns without loading when
     * neither fine nor coarse location permission is granted. Otherwise it reads the last known
     * fix, trying GPS second, and the fix may still be null; loadNewsClassify then runs.
     */
    private void getLocation() {
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        String provider;
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            return;
        }
        if (ActivityCompat.checkSelfPermission(FragmentTabs.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(FragmentTabs.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        lastLocation = locationManager.getLastKnownLocation(provider);
        if (lastLocation == null)
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        loadNewsClassify();
    }

    /**
     * Starts the welcome-video download directly; onRequestPermissionsResult can trigger the same
     * download.
     */
    private void runtimePermissionsDevices() {
        downloadWelcomeVideo();
    }

    /**
     * Downloads the video named by the launching intent's videourl extra to localvideo.mp4;
     * nothing happens when the extra is missing or empty.
     */
    private void downloadWelcomeVideo() {
        String videoUrl = getIntent().getStringExtra("videourl");
        if (!TextUtils.isEmpty(videoUrl))
            MediaUtil.downloadVideo(mContext, videoUrl, "localvideo.mp4");

    }

    /**
     * The index follows the tab order built in onCreate, from 0 for the PageNewsFragmentNew tab up
     * to 4.
     */
    public void selectCurrentTab(int currentTab) {
        mTabHost.setCurrentTab(currentTab);
    }

    @Override
    public void onTabChanged(String tabId) {

    }
}
