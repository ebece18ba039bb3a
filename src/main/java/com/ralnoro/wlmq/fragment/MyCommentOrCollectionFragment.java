/*
 * Shows one user's comments or collected items as a paged, pull-to-refresh news list, and opens
 * the matching screen when a row is tapped. The user id and a type flag come from the fragment
 * arguments, and the type chooses which of two endpoints loadData calls. Paging state is shared by
 * pageno and pagecount. onRefresh resets them, onLastItemVisible advances pageno, and the response
 * callbacks in load either fix pagecount at a short page or step pageno back after a failed
 * request. Page 1 replaces the adapter's list and later pages are appended to it.
 */
package com.ralnoro.wlmq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.activity.LiveActivity;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.activity.SpecialActivity;
import com.ralnoro.wlmq.adapter.NewsAdapter;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.Newses;
import com.ralnoro.wlmq.model.NewsesSet;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCommentOrCollectionFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;

    /**
     * Stays visible until a page with at least one group arrives, and is hidden on any network
     * failure.
     */
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;

	private NewsAdapter mNewsAdapter;
    private HttpUtils httpUtils;
    /**
     * Inflated on its own rather than inside root, so it is not on screen until onFailure installs
     * it as the list's empty view.
     */
    private ImageView load_failure_image;

	/**
	 * The 1-based page last asked for. It is raised before a request and lowered again after a
	 * failure or error code, so it points back at the last page that loaded.
	 */
	private int pageno = 1;
	/**
	 * Upper bound for onLastItemVisible. MAX_VALUE means no short page has been seen yet.
	 */
	private int pagecount = Integer.MAX_VALUE;

    private BitmapUtils mBitmapUtils;

    private String userId;
    /**
     * Selects the endpoint in loadData and stays 0 when no arguments were set.
     */
    private int type;



    /**
     * The system uses this empty constructor when it recreates the fragment, and the values come
     * back from the arguments in onCreate.
     */
    public MyCommentOrCollectionFragment(){

    }

    public MyCommentOrCollectionFragment(String userId, int type){
        // kept in the arguments, which a fragment the system recreates gets back
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putInt("type", type);
        setArguments(args);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built with the empty constructor has no arguments, which leaves userId null
		// and type 0.
		if (getArguments() != null) {
			userId = getArguments().getString("userId");
			type = getArguments().getInt("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so container is not used here.
		View root = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		// Fills the @ViewInject fields and binds the @OnItemClick handler. It has to run before
		// onViewCreated touches mPullRefreshListView.
		ViewUtils.inject(this, root);
		return root;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bitmap loader is configured before the adapter receives it at NewsAdapter
        // construction.
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);

        // The client must be set before loadData at the end of this method sends the first
        // request.
        httpUtils = HttpUtilsClient.getHttpClient(getActivity());
        httpUtils.configDefaultHttpCacheExpiry(500L);

        // Only pull-down refresh is enabled. Later pages come from the last-item callback, not
        // from a pull-up gesture.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);

        mNewsAdapter = new NewsAdapter(getActivity(), mBitmapUtils);
        mPullRefreshListView.setAdapter(mNewsAdapter);

        // PauseOnScrollListener是否在Scroll的时候就加载图片和GifView
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(this);

        // The first request uses pageno 1, so its result replaces the adapter list.
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test","test");
        super.onSaveInstanceState(outState);
    }

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // The list position is shifted down by one before it indexes the adapter list. Only the
        // first News of the tapped group is opened, which relies on empty groups having been
        // filtered out in load.
        News newsItem = mNewsAdapter.getList().get(position-1).getList().get(0);
        if ("3".equals(newsItem.getLabel())) {//如果是直播,进入直播页面
            intent = new Intent(getActivity(), LiveActivity.class);
            intent.putExtra("category", newsItem.getKeys());
            intent.putExtra("ali_url", newsItem.getAli_url());
        }else if ("2".equals(newsItem.getLabel())) {//如果是专题,判断是专题内部还是外部专题
            if (TextUtils.isEmpty(newsItem.getLink())) {//内部专题
                intent = new Intent(getActivity(), SpecialActivity.class);
                intent.putExtra("topicid", newsItem.getKeys());
            }else{//外部专题
                intent = new Intent(getActivity(), NewsWebviewActivity.class);
                intent.putExtra("id", newsItem.getId());
                intent.putExtra("link", newsItem.getLink());
                intent.putExtra("iscomment", newsItem.isIscomment());
            }
        }else{
            intent = new Intent(getActivity(), NewsWebviewActivity.class);
            intent.putExtra("id", newsItem.getId());
            intent.putExtra("link", newsItem.getLink());
            intent.putExtra("iscomment", newsItem.isIscomment());
        }
        // The title is added whichever branch built the intent.
        intent.putExtra("title", newsItem.getTitle());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    /**
     * 拼接URL和参数,加载新闻数据
     */
    private void loadData() {
        Map<String, Object> map = new ArrayMap<String, Object>();
        map.put("action", "list");
        // This page size is the same 20 that load compares against to detect the last page, so the
        // two must change together.
        map.put("per", 20);
        map.put("page", pageno);
        map.put("user_id", userId);
        map.put("db", WomediaConstants.DB_VALUE);
        String url = null;
        // The two cases differ only in the endpoint path. Both use the same query map.
        switch (type){
            case 0://我的评论
                url = Womedia.getInstance(getActivity()).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/comments.ashx", map);
                break;
            case 1://我的收藏
                url = Womedia.getInstance(getActivity()).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/user_collection.ashx", map);
                break;
        }

        load(url);
    }

    /**
     * 加载数据
     * @param url
     */
    private void load(String url) {
        //加载网络数据
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response can arrive after the fragment has been detached, and then
                // getResources and the views can no longer be used.
                if (!isAdded()) {
                    return;
                }
                try {
                    NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
                    // If the error code is not "0", the list stays as it was and a later page is
                    // asked again on the next scroll. If the body cannot be parsed, a toast is
                    // shown. Either way, finally ends the refresh indicator.
                    if (newsesSet != null && "0".equals(newsesSet.getError())) {
                        List<Newses> data = newsesSet.getData();
                        // A missing or short page (fewer than the 20 asked for through per) marks
                        // the current page as the last one, so onLastItemVisible stops asking for
                        // more until a refresh. Example: pages 1 and 2 are full and page 3 returns
                        // 7 groups, so pagecount becomes 3.
                        if(data == null || data.size() < 20){
                            pagecount = pageno;
                        }
                        // Page 1, whether first load or refresh, swaps in a fresh list so that
                        // earlier rows do not stay behind.
                        if (pageno == 1) {
                            List<Newses> newseses_list = new ArrayList<Newses>();
                            if(data != null){
                                for (Newses newses : data) {
                                    // Groups whose list is null or empty are dropped, because
                                    // onItemClick reads get(0) of the tapped group.
                                    if(newses.getList() != null && newses.getList().size() > 0)
                                        newseses_list.add(newses);
                                }
                            }
                            mNewsAdapter.setList(newseses_list);
                        }else {
                            if(data != null){
                                for (Newses newses : data) {
                                    if(newses.getList() != null && newses.getList().size() > 0)
                                        mNewsAdapter.getList().add(newses);
                                }
                            }
                        }
                        mNewsAdapter.notifyDataSetChanged();
                        //加载网络数据后此视图消失
                        if(data != null && data.size() > 0){
                            load_null_image.setVisibility(View.GONE);
                        }
                    }else if(pageno > 1){
                        pageno--;
                    }
                } catch (Exception e) {
                    Womedia.getInstance(getActivity()).toast(getResources().getString(R.string.json_error));
                } finally {
                    //加载数据完成后,结束刷新
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!isAdded()) {
                    return;
                }
                // The failure image only appears while the adapter has no rows, so a failed later
                // page keeps the rows that are already loaded.
                mPullRefreshListView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
                mPullRefreshListView.onRefreshComplete();
                // the next scroll asks for the failed page again
                if(pageno > 1){
                    pageno--;
                }
                Womedia.getInstance(getActivity()).toast(getResources().getString(R.string.http_error));
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Do work to refresh the list here.
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // A refresh restarts from page 1, with paging open again until a short page arrives.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadData();
    }

    @Override
    public void onLastItemVisible() {
        // Example: after a short page 3, pagecount is 3. Scrolling to the bottom on page 2 asks
        // for page 3, and on page 3 it shows the last-page toast.
        if(pageno < pagecount){
            pageno++;
            loadData();
        }else{
            Womedia.getInstance(getActivity()).toast(getResources().getString(R.string.is_last_page));
            // Clears any refresh indicator, since no request was started.
            mPullRefreshListView.onRefreshComplete();
        }
    }
}
