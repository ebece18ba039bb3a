/*
 * Shows, as a pull-to-refresh list loaded 20 per page, either the comments or the collected items
 * of the user whose id arrives in the intent, chosen by the integer "type" extra. loadData builds
 * the request for the current pageno and type, and load sends it. The callback either replaces the
 * adapter's list (page 1) or appends to it, dropping groups that hold no news item. pageno and
 * pagecount are the shared paging state: onRefresh resets them, onLastItemVisible advances pageno
 * while it is below pagecount, a short page fixes pagecount, and a failed or rejected page steps
 * pageno back. Tapping a row opens a live, special-topic or web-view screen, depending on the
 * label of the group's first news item.
 */
package com.ralnoro.wlmq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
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
import com.ralnoro.wlmq.adapter.NewsAdapter;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.Newses;
import com.ralnoro.wlmq.model.NewsesSet;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Both listener interfaces are handed to the list in onCreate: pulling down reloads page 1, and
 * reaching the last row asks for the next page.
 */
@ContentView(R.layout.pull_to_refresh_listview_layout)
public class MyCommentOrCollectionActivity extends ActionBarBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;

    @ViewInject(R.id.alert_tv)
    private TextView alert_tv;

    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;

    /**
     * Inflated in onCreate rather than injected, and shown as the list's empty view only after a
     * request fails.
     */
    private ImageView load_failure_image;

    private BitmapUtils mBitmapUtils;

    private HttpUtils httpUtils;

    /**
     * Page most recently requested, starting at 1; it is sent as the page parameter and lowered
     * again when a later page fails or is rejected.
     */
    private int pageno = 1;

    /**
     * Last page known to exist; it stays at Integer.MAX_VALUE until a response shorter than 20
     * entries sets it to that page.
     */
    private int pagecount = Integer.MAX_VALUE;

    private NewsAdapter mNewsAdapter;

    /**
     * 0 selects the comment list and 1 the collection list; it is read from the intent before
     * settingActionBar and loadData use it.
     */
    private int type;

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // Defaults to 0, the comment list, when the extra is missing.
        type = intent.getIntExtra("type", 0);//0 评论 1 收藏
        userId = intent.getStringExtra("userId");
        // Runs after type is read, because the title is chosen from it.
        settingActionBar();
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so it has no place in the layout until onFailure sets it as the
        // list's empty view.
        load_failure_image = (ImageView) layoutInflater.inflate(R.layout.load_failure_image_layout, null);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        httpUtils = HttpUtilsClient.getHttpClient(this);
        httpUtils.configDefaultHttpCacheExpiry(500);
        // Only the pull-down gesture refreshes; further pages come from onLastItemVisible instead
        // of a pull-up.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        mNewsAdapter = new NewsAdapter(this, mBitmapUtils);
        mPullRefreshListView.setAdapter(mNewsAdapter);
        // Image loading pauses while the list flings but keeps going during a normal drag.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        // Called last, after the adapter is attached, because the response callback writes
        // straight into mNewsAdapter.
        loadData();
    }

    private void settingActionBar() {
        // The back arrow closes the screen with a slide-out-to-right animation, and the right
        // button is hidden.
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
        // Any type other than 1, not just 0, gets the comment title.
        if (type == 1) {
            actionBarTitle.setText(R.string.my_collection);
        } else {
            actionBarTitle.setText(R.string.my_comment);
        }
    }

    @OnItemClick({R.id.pull_to_refresh_listview})
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The position counts one leading row of the pull-to-refresh list ahead of the adapter's
        // first entry, so position 1 maps to entry 0.
        Newses newses=mNewsAdapter.getList().get(index - 1);
        // Only the group's first news item decides the target; load keeps only groups whose inner
        // list is non-empty, so get(0) has an entry.
        News news = newses.getList().get(0);
        Intent intent;
        // Label "3" opens the live screen, "2" the special-topic screen, and any other label,
        // including null, the web view; every target also receives the title.
        if ("3".equals(news.getLabel())) {
            intent = new Intent(MyCommentOrCollectionActivity.this, LiveActivity.class);
            intent.putExtra("category", news.getKeys());
            intent.putExtra("ali_url",news.getAli_url());
        } else if ("2".equals(news.getLabel())) {
            intent = new Intent(MyCommentOrCollectionActivity.this, SpecialActivity.class);
            intent.putExtra("topicid", news.getKeys());
        } else {
            intent = new Intent(MyCommentOrCollectionActivity.this, NewsWebviewActivity.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("link", news.getLink());
            intent.putExtra("iscomment", news.isIscomment());
        }
        intent.putExtra("title", news.getTitle());
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    private void loadData() {
        // Stays null if type is neither 0 nor 1.
        String url = null;
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        // per is fixed at 20, the size the callback compares against to detect the last page.
        params.put("per", 20);
        params.put("page", pageno);
        params.put("user_id", userId);
        params.put("db", WomediaConstants.DB_VALUE);
        // Type 0 requests the user's comments with action mylist; type 1 requests the collection
        // with action list.
        if (type == 0) {
            params.put("action", "mylist");
            url = Womedia.getInstance(this).getApp()
                    .getUrl(WomediaConstants.ROOT_API_URL + "api/d/comments.ashx", params);
        } else if (type == 1) {
            params.put("action", "list");
            url = Womedia.getInstance(this).getApp()
                    .getUrl(WomediaConstants.ROOT_API_URL + "api/d/user_collection.ashx", params);
        }
        load(url);
    }


    private void load(String url) {
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A parse exception lands in the catch below and shows the json_error toast; a
                    // null result leaves the list unchanged.
                    NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result,
                            NewsesSet.class);
                    if (newsesSet != null) {
                        // error is compared as the string "0"; any other value counts as a
                        // rejected page.
                        if ("0".equals(newsesSet.getError())) {
                            List<Newses> newsesList = newsesSet.getData();
                            // The request asks for 20 per page, so a short or missing page is
                            // taken as the last one. If page 3 returns 12 entries, pagecount
                            // becomes 3 and, until a refresh, the next scroll to the bottom only
                            // shows the last-page toast.
                            if (newsesList == null || newsesList.size() < 20) {
                                pagecount = pageno;
                            }
                            // Page 1 replaces the whole list, so a refresh drops old rows; later
                            // pages are appended to the adapter's own list.
                            if (pageno == 1) {
                                List<Newses> filtered = new ArrayList<Newses>();
                                if (newsesList != null) {
                                    for (Newses newses : newsesList) {
                                        // Groups with a null or empty inner list are dropped,
                                        // because onItemClick reads the first item of each group.
                                        if (newses.getList() != null && newses.getList().size() > 0){
                                            filtered.add(newses);
                                        }
                                    }
                                }
                                mNewsAdapter.setList(filtered);
                            } else {
                                if (newsesList != null) {
                                    for (Newses newses : newsesList) {
                                        if (newses.getList() != null && newses.getList().size() > 0){
                                            mNewsAdapter.getList().add(newses);
                                        }
                                    }
                                }
                            }
                            mNewsAdapter.notifyDataSetChanged();
                            // The empty message depends on the adapter's total, not on this page:
                            // an empty later page leaves the existing rows and shows no message.
                            if (mNewsAdapter.getList().size() == 0) {
                                alert_tv.setVisibility(View.VISIBLE);
                                if (type == 0) {
                                    alert_tv.setText(R.string.comment_list_null);
                                } else if (type == 1) {
                                    alert_tv.setText(R.string.collection_list_null);
                                }
                            } else {
                                alert_tv.setVisibility(View.GONE);
                            }
                            // The placeholder image is hidden only when this page returned at
                            // least one group, even if all of them were filtered out.
                            if (newsesList != null && newsesList.size() > 0) {
                                load_null_image.setVisibility(View.GONE);
                            }
                        } else if (pageno > 1) {
                            // the next scroll to the bottom asks for the same page again
                            pageno -= 1;
                        }
                    }
                } catch (Exception e) {
                    Womedia.getInstance(MyCommentOrCollectionActivity.this).toast(
                            getResources().getString(R.string.json_error));
                } finally {
                    // Runs on every success-path outcome, including parse errors and a null
                    // result, so the refresh indicator is always settled.
                    mPullRefreshListView.onRefreshComplete();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The failure image becomes the list's empty view, so it shows only while the
                // adapter holds no rows.
                mPullRefreshListView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
                mPullRefreshListView.onRefreshComplete();
                // Steps back so that the next scroll to the bottom retries the failed page; page 1
                // stays at 1.
                if (pageno > 1) {
                    pageno -= 1;
                }
                Womedia.getInstance(MyCommentOrCollectionActivity.this).toast(
                        getResources().getString(R.string.http_error));
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pull header's last-updated label gets the current time of day.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting both fields reopens paging, and page 1 then replaces the whole list.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadData();
    }

    @Override
    public void onLastItemVisible() {
        // pagecount starts at Integer.MAX_VALUE, so paging stays open until a short page sets it;
        // a refresh opens it again.
        if (pageno < pagecount) {
            pageno += 1;
            loadData();
        } else {
            // No request is sent here, so the refresh indicator is settled directly.
            Womedia.getInstance(this).toast(getResources().getString(R.string.is_last_page));
            mPullRefreshListView.onRefreshComplete();
        }
    }
}
