/*
 * Runs a keyword news search against the app's search endpoint and shows the results in a
 * pull-to-refresh list. A search starts only from the search button or a pull-down. loadNews sends
 * the field text, and its callback either replaces the adapter's list on page 1 or appends to it,
 * keeping only groups that hold at least one article. Tapping a row records the article as read,
 * both in the database and in readNewsMap, which the adapter shares. It then opens a screen chosen
 * by the article's label. pageno and pagecount hold the paging state: a refresh resets pageno to
 * 1, and a short reply sets pagecount.
 */
package com.ralnoro.wlmq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.adapter.SearchAdapter;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.Newses;
import com.ralnoro.wlmq.model.NewsesSet;
import com.ralnoro.wlmq.model.ReadNews;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_search)
public class SearchActivity extends HeaderBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * Request code for every article screen opened from onItemClick.
     */
    private static final int START_NEWS_REQUEST_CODE = 1009;
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    private BitmapUtils mBitmapUtils;
    private SearchAdapter mNewsAdapter;
    /**
     * Page being loaded; 1 makes the loadNews callback replace the list instead of appending to
     * it.
     */
    private int pageno = 1;
    /**
     * Starts unbounded and is set to pageno once a reply brings fewer than 20 groups, marking that
     * page as the last.
     */
    private int pagecount = Integer.MAX_VALUE;
    @ViewInject(R.id.left_image)
    private ImageView left;
    @ViewInject(R.id.right_image)
    private ImageView right;
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;
    @ViewInject(R.id.search_et)
    private EditText search_et;
    @ViewInject(R.id.search_tv)
    private TextView search_tv;
    
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    private DbUtils db;
    /**
     * Read articles, keyed by id with the title as value. The same instance is handed to the
     * adapter at construction, so entries added later reach it without passing a new map.
     */
    private ArrayMap<String, String> readNewsMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        settingActionBar();
        // Prefills the query from the caller but does not search; the first request waits for the
        // search button or a pull.
        search_et.setText(getIntent().getStringExtra("searchContent"));
        db = Womedia.getInstance(this).getApp().getDb();
        readNewsMap = new ArrayMap<String, String>();
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);// 图片在加载中时设置的默认显示图片，这里建议使用高性能的压缩图片
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);// 图片在加载错误时设置的默认显示图片，这里建议使用高性能的压缩图片
        // Lets up to 20 images load at once.
        mBitmapUtils.configThreadPoolSize(20);
        // Only pull-down from the top is enabled; reaching the end is handled by onLastItemVisible
        // rather than by a pull-up.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        // The arguments keep images loading during a slow scroll (false) and pause them during a
        // fling (true).
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        mNewsAdapter = new SearchAdapter(this, mBitmapUtils, readNewsMap, null);
        mPullRefreshListView.setAdapter(mNewsAdapter);
        search_tv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only exactly empty text is skipped; text made only of spaces still sends a
                // request.
                if(!search_et.getText().toString().equals("")){
                    loadNews();
                }
            }
        });
    }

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
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(R.string.search_str);
    }    

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // Stores the raw list position, with the header row counted.
        WomediaConstants.readNewsItem = position;
        // The pull-to-refresh list adds a header row at position 0, so the adapter index is
        // position - 1; tapping the first result gives position 1 and index 0. Only the group's
        // first article is opened, and loadNews drops groups with empty lists so get(0) has an
        // item.
        final News news = mNewsAdapter.getList().get(position - 1).getList().get(0);
        final ReadNews saveNews = new ReadNews();
        saveNews.setId(news.getId());
        saveNews.setTitle(news.getTitle());
        // Runs on the app executor. The id reaches readNewsMap, which the adapter reads on the UI
        // thread, only if the database save succeeds.
        Womedia.getInstance(this).getApp().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    db.saveOrUpdate(saveNews);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            readNewsMap.put(news.getId(), news.getTitle());
                        }
                    });
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        Intent intent = null;
        // The label picks the screen. 4 opens the web view with its link and 3 the live screen. 2
        // opens a special topic when the link is empty and the web view otherwise. 1 with no pics
        // opens the atlas. Anything else, including 1 with pics, opens the web view. For example,
        // label 2 with a link goes to NewsWebviewActivity.
        if ("4".equals(news.getLabel()))
            intent = new Intent(this, NewsWebviewActivity.class).putExtra("id", news.getId()).putExtra("link", news.getLink()).putExtra("iscomment", news.isIscomment());
        else if ("3".equals(news.getLabel())) {
            intent = new Intent(this, LiveActivity.class).putExtra("category", news.getKeys()).putExtra("articleId", news.getId()).putExtra("ali_url", news.getAli_url());
        } else if ("2".equals(news.getLabel())) {
            if (TextUtils.isEmpty(news.getLink())) {
                intent = new Intent(this, SpecialActivity.class).putExtra("topicid", news.getKeys());
            } else {
                intent = new Intent(this, NewsWebviewActivity.class).putExtra("id", news.getId()).putExtra("iscomment", news.isIscomment());
            }
        } else if ("1".equals(news.getLabel()) && TextUtils.isEmpty(news.getPics())) {
            intent = new Intent(this, AtlasActivity.class).putExtra("id", news.getId());
        } else {
            intent = new Intent(this, NewsWebviewActivity.class).putExtra("id", news.getId()).putExtra("iscomment", news.isIscomment());
        }
        // These shared extras are added whatever the screen; for label 4 this writes link again
        // with the same value.
        intent.putExtra("link", news.getLink());
        intent.putExtra("sharelink", news.getShare_url());
        intent.putExtra("title", news.getTitle());
        intent.putExtra("sharePic", news.getPic());
        intent.putExtra("share_title", news.getShare_title());
        intent.putExtra("share_des", news.getShare_des());
        intent.putExtra("des", news.getDes());
        startActivityForResult(intent, START_NEWS_REQUEST_CODE);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
        // 更新显示的label
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting to 1 makes the reply replace the list instead of appending to it.
        pageno = 1;
        loadNews();
    }

    @Override
    public void onLastItemVisible() {
        // Shows the last-page toast and ends any running refresh animation.
        Womedia.getInstance(this).toast(getResources().getString(R.string.is_last_page));
        mPullRefreshListView.onRefreshComplete();
    }

    private void loadNews() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("action", "list");
        // The query is read from the field at the moment the request is built.
        params.put("title", search_et.getText().toString());
        params.put("db", WomediaConstants.DB_VALUE);
        String url = Womedia.getInstance(this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/search.ashx", params);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    NewsesSet newsSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
                    // An error code other than "0" leaves the list and the placeholder unchanged;
                    // the finally block still stops the refresh indicator.
                    if (newsSet != null && "0".equals(newsSet.getError())) {
                        List<Newses>  data=newsSet.getData();
                        // Fewer than 20 groups, or no data, means there is no further page; for
                        // example, 12 groups on page 1 set pagecount to 1.
                        if(data==null||data.size()<20)pagecount = pageno;
                         if(pageno==1){
                             
                             // A fresh list is built so that page 1 discards earlier results.
                             List<Newses> newList=new ArrayList<Newses>();
                             if(data!=null){
                             for (Newses news : data) {
                                if(news.getList()!=null&&news.getList().size()>0)
                                 newList.add(news);
                             }
                             }
                             mNewsAdapter.setList(newList);
                         }else{
                             if(data!=null){
                             // Later pages append to the adapter's own list, under the same
                             // non-empty filter.
                             for (Newses news : data) {
                                 if(news.getList()!=null&&news.getList().size()>0)
                                     mNewsAdapter.getList().add(news);
                             }
                             }
                         }
                         mNewsAdapter.notifyDataSetChanged();
                         load_null_image.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(SearchActivity.this).toast(getResources().getString(R.string.json_error));
                } finally {
                    // Runs after success, after a non-zero error code and after a parse failure,
                    // so the pull indicator is stopped in each case.
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mPullRefreshListView.onRefreshComplete();
                load_null_image.setVisibility(View.GONE);
                Womedia.getInstance(SearchActivity.this).toast(getResources().getString(R.string.http_error));
            }
        });
    }
}
