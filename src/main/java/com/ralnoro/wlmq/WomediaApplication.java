/*
 * Application object that owns the per-language database, a single-thread executor for database
 * work, and a few values that screens share (display metrics, the audio type and news item). On
 * start it registers itself with Womedia. initData checks the NewsClassify table on the executor.
 * If the table is empty, it switches to the main thread to request start.ashx. The reply is then
 * parsed and upserted back on the executor by saveNewsClassify before one callback method runs.
 * getUrl builds the GET query strings used with HttpUtilsClient.
 */
package com.ralnoro.wlmq;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.NewsClassify;
import com.ralnoro.wlmq.model.NewsClassifys;
import com.ralnoro.wlmq.model.PersonalTheme;
import com.ralnoro.wlmq.model.User;
import com.ralnoro.wlmq.service.OnlineService;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WomediaApplication extends Application {
    /** 个性主题可选颜色 */
    private static final String[] THEME_COLORS = {"#5870ae", "#f53f31", "#249df5", "#000000", "#999999", "#ffffff"};

    /**
     * Keyed by the caller's string; a later addDestroyActivity with the same key replaces the
     * earlier activity.
     */
    private static final Map<String, Activity> destroyActivities = new ArrayMap<>();

    /**
     * Created lazily by getDb and replaced by initDb; both are synchronized, so callers on the
     * executor and on the main thread see the same object.
     */
    private DbUtils db;
    /**
     * Optional override set by setMetric; while it is null, getMetric falls back to the resources'
     * own display metrics.
     */
    private DisplayMetrics metric;
    /** 数据库写入都在这一个线程上，栏目的新增与更新因此不会交错 */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 音频播放：type "1" 为单条新闻 news，其他为音频列表 */
    private String type;
    private News news;

    public interface InitNewsClassifyDataCallback {
        void initdataHttpException();

        void initdataException();

        void initdataEnd();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any activity or service calls Womedia.getInstance, which only returns
        // the instance set here.
        Womedia.init(this);
    }

    public static void addDestroyActivity(Activity activity, String key) {
        destroyActivities.put(key, activity);
    }

    /**
     * Appends "&key=value" per entry in map order and turns the first "&" into "?". Each value is
     * encoded as UTF-8 (null becomes "null"), so the server gets it as typed; every space left in the
     * result becomes %20.
     */
    public String getUrl(String url, Map<String, ?> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                query.append('&').append(entry.getKey()).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
            }
        }
        // Keys are appended as they are; only values go through Uri.encode. Example: url
        // "a/start.ashx" with params {db=wlmq} builds query "&db=wlmq", which becomes
        // "a/start.ashx?db=wlmq". An empty or null map leaves url unchanged apart from the space
        // replacement.
        String s = query.length() == 0 ? url : url + query.toString().replaceFirst("&", "?");
        return s.replace(" ", "%20");
    }

    /**
     * Opens the database of the current language (DB_VALUE), so switching language does not mix
     * the two channel lists.
     */
    public synchronized void initDb() {
        db = DbUtils.create(this, WomediaConstants.DB_VALUE + ".db");
    }

    public synchronized DbUtils getDb() {
        if (db == null) {
            initDb();
        }
        return db;
    }

    /**
     * Fills the NewsClassify table from start.ashx when it is empty, then calls exactly one
     * callback method (on a worker or the main thread).
     */
    public void initData(final InitNewsClassifyDataCallback callback) {
        // The lookup runs on the single database executor, so it is ordered after any save queued
        // by an earlier reply.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NewsClassify> saved = getDb().findAll(NewsClassify.class);
                    // A non-empty table counts as ready and no request is made; in that case the
                    // callback runs on the executor thread.
                    if (saved != null && !saved.isEmpty()) {
                        callback.initdataEnd();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.initdataException();
                    return;
                }
                // The request is started from the main thread; onSuccess then moves parsing and
                // saving back onto the executor.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestNewsClassify(callback);
                    }
                });
            }
        });
    }

    /**
     * Refreshes the channel list with no callback, so neither success nor failure is reported to
     * anyone.
     */
    public void loadNewsClassify() {
        requestNewsClassify(null);
    }

    private void requestNewsClassify(final InitNewsClassifyDataCallback callback) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("db", WomediaConstants.DB_VALUE);
        map.put("action", "list");
        String url = getUrl(WomediaConstants.ROOT_API_URL + "api/d/start.ashx", map);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                // Parsing and writes run on the single-thread executor, off the HTTP callback
                // thread and in order with initData's lookups.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean saved = false;
                        try {
                            // saved stays false if the parse or any insert or update throws; rows
                            // written before the exception remain, because no transaction is
                            // opened here.
                            saved = saveNewsClassify(responseInfo.result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            if (saved) {
                                callback.initdataEnd();
                            } else {
                                callback.initdataException();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.initdataHttpException();
                }
            }
        });
    }

    /**
     * Upserts the "cart" list of a start.ashx reply by id. Known rows get only cart and isshow;
     * new rows are subscribed and appended after the stored ones, in reply order.
     */
    private boolean saveNewsClassify(String result) throws Exception {
        NewsClassifys classifys = JsonParser.parseJsonStrToBean(result, NewsClassifys.class);
        // A reply that parses to null or has no cart list writes nothing and reports failure.
        if (classifys == null || classifys.getCart() == null) {
            return false;
        }
        DbUtils db = getDb();
        List<NewsClassify> stored = db.findAll(NewsClassify.class);
        // New rows are numbered from the current row count. Example: with 5 stored rows and a
        // reply of ids A (stored), B and C (new), A gets its cart and isshow updated, B gets
        // orderId 5 and C gets 6.
        int orderId = stored == null ? 0 : stored.size();
        for (NewsClassify classify : classifys.getCart()) {
            // One query per reply entry. If an id appears twice in one reply, the first copy is
            // saved and the second updates it.
            if (db.findById(NewsClassify.class, classify.getId()) != null) {
                // Only the cart and isshow columns change, so the user's subscription flag and
                // orderId stay as they were.
                db.update(classify, "cart", "isshow");
            } else {
                classify.setSubscription(true);
                classify.setOrderId(orderId++);
                db.save(classify);
            }
        }
        return true;
    }

    /** 启动推送服务，OnlineService 自行建立 ddpush 连接 */
    public void setPush() {
        Intent intent = new Intent(this, OnlineService.class);
        intent.putExtra("CMD", "RESET");
        startService(intent);
    }

    /** 读取登录时保存的用户，null 表示未登录 */
    public User getLoginUser() {
        return SPCommonUtil.getUserInfo(this);
    }

    public DisplayMetrics getMetric() {
        return metric != null ? metric : getResources().getDisplayMetrics();
    }

    public void setMetric(DisplayMetrics metric) {
        this.metric = metric;
    }

    public Executor getExecutor() {
        return executor;
    }

    /** 1 表示没有可用网络 */
    public int checkNetworkInfo() {
        return Util.hasNetwork(this) ? 0 : 1;
    }

    public List<PersonalTheme> getColorsList() {
        // Builds new PersonalTheme objects on each call, all unselected and in THEME_COLORS order,
        // so marking one selected does not affect later lists.
        List<PersonalTheme> list = new ArrayList<>();
        for (String color : THEME_COLORS) {
            list.add(new PersonalTheme(color, false));
        }
        return list;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }
}
