/*
 * Shows live entries in a pull-to-refresh list, fetched 20 at a time from the zhibolist endpoint
 * with category and cart set to 3. onViewCreated sizes the rows, wires the list to the adapter and
 * to this fragment's refresh and end-of-list listeners, then requests page 1. Every load goes
 * through loadNews, whose callback replaces the adapter's list for page 1 or appends to it for
 * later pages. The fields pageno and pagecount are shared by onRefresh, onPause, onLastItemVisible
 * and that callback, and together they decide whether reaching the end fetches another page.
 */
package com.ralnoro.wlmq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaApplication;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.activity.LiveActivity;
import com.ralnoro.wlmq.adapter.LiveNewAdapter;
import com.ralnoro.wlmq.model.LiveIndexItem;
import com.ralnoro.wlmq.model.LiveIndexNew;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;
import com.ralnoro.wlmq.utils.DensityUtil;
import com.ralnoro.wlmq.utils.HttpUtilsClient;

import java.util.List;

/**
 * 直播列表（分页加载，下拉刷新）
 */
public class LiveShopFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener{
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	
	private LiveNewAdapter mNewsAdapter;
	
	private BitmapUtils mBitmapUtils;
	
	/**
	 * One-based number of the page most recently requested: an end-scroll raises it, a pull or a
	 * pause resets it to 1, and a failed later page lowers it by one.
	 */
	private int pageno = 1;
	
	/**
	 * Stays unbounded until a response returns fewer than 20 items. At that point it is set to
	 * that page number, until page 1 is loaded again.
	 */
	private int pagecount = Integer.MAX_VALUE;
	
	/**
	 * Inflated on its own, outside the fragment layout, so it can be handed to the list as its
	 * empty view after a failed request.
	 */
	private ImageView load_failure_image;
	
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_live_new_layout, null);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		// Injection has to run after inflation because it looks up the annotated ids inside v, and
		// onViewCreated depends on these fields being set.
		ViewUtils.inject(this, v);
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WomediaApplication mBaseApplication = Womedia.getInstance(getActivity()).getApp();
		mBaseApplication.setMetric(dm);
		
		// Each row gets a third of the screen height less 80 dp. For example, with heightPixels
		// 1920 and 80 dp coming to 240 px, (1920 - 240) / 3 = 560 px.
		int itemHeight = (mBaseApplication.getMetric().heightPixels - DensityUtil.dp2px(getActivity(), 80))/3;
		
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());

		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mNewsAdapter = new LiveNewAdapter(getActivity(), itemHeight);
		mPullRefreshListView.setAdapter(mNewsAdapter);
		// Image loading keeps running during normal scrolls and is paused only while the list
		// flings.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		loadNews();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// After a pause page 1 is loaded again and replaces the list rather than being appended
		// to it, as a pull does.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadNews();
	}
	
	
		
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// Tapping the first row gives position 1, which becomes index 0 below.
		int readNewsItem = position;
		WomediaConstants.readNewsItem = readNewsItem;
		// 列表带有下拉刷新头部，位置需减一
		LiveIndexItem item = (LiveIndexItem) mNewsAdapter.getList().get(readNewsItem-1);
		Intent intent = new Intent(getActivity(), LiveActivity.class);
		intent.putExtra("category", item.getID());
		intent.putExtra("sharelink", item.getShare_url());
		intent.putExtra("title", item.getPost_title());
		intent.putExtra("articleId", item.getArticle_id());
		intent.putExtra("des", item.getPost_content());
		intent.putExtra("ali_url", item.getAli_url());

		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
	}
	
	
	private void loadNews() {

		ArrayMap<String, Object> map = new ArrayMap<String, Object>();		
		map.put("action", "list");		
		// This 20 must match the size check in the callback. With a smaller per, every page would
		// count as short and paging would stop after the first.
		map.put("per", 20);
		map.put("page", pageno);
		map.put("category", "3");
		map.put("overid", "6");
		map.put("db", WomediaConstants.DB_VALUE);
		map.put("cart", "3");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl(WomediaConstants.ROOT_API_URL + "zhibo/zhibolist.ashx",map);

		LogUtils.d("----shop------+++"+url);

		// The reply is handled as the page it asked for, even if pageno has moved on since.
		final int page = pageno;
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A late reply is dropped because getResources and the views can't be used
						// once the fragment is detached.
						if (!isAdded()) {
							return;
						}
						try {
							Gson gson = new Gson();
							LiveIndexNew result = gson.fromJson(responseInfo.result, LiveIndexNew.class);
							// Only an error code of "0" updates the list. Any other code, or a
							// null result, changes nothing, though the finally block still ends
							// the refresh.
							if (result != null && "0".equals(result.getError())) {
								List<LiveIndexItem> indexItems = result.getData();
								// 不满一页说明已是最后一页
								if(indexItems == null || indexItems.size() < 20){
									// For example, if page 3 returns 7 items, pagecount becomes 3,
									// and the next end-scroll with pageno 3 shows the last-page
									// toast instead of loading.
									pagecount = page;
								}
								if (page == 1) {
									// An empty first page leaves the current list in place rather
									// than clearing it.
									if (indexItems != null && indexItems.size() > 0) {
										mNewsAdapter.setList(indexItems);
									}
								} else {
									if (indexItems != null) {
										for (LiveIndexItem item : indexItems) {
											mNewsAdapter.getList().add(item);
										}
									}
								}
								mNewsAdapter.notifyDataSetChanged();
								load_null_image.setVisibility(View.GONE);
								
							}
						} catch (Exception e) {
							Womedia.getInstance(getActivity()).toast(
									getResources().getString(R.string.json_error));
						} finally {
							// The pull-to-refresh header is dismissed whether parsing succeeded,
							// hit an error code or threw.
							mPullRefreshListView.onRefreshComplete();
						}
					}
			
					@Override
					public void onFailure(HttpException error, String msg) {
						if (!isAdded()) {
							return;
						}
						// The next end-scroll asks for the failed page again.
						if (pageno > 1) {
							// This uses the current pageno, not the captured page. If page 4
							// fails, pageno drops to 3 and the next end-scroll requests 4 again. A
							// failed page 1 leaves pageno at 1.
							pageno -= 1;
						}
						// The list shows this image only while the adapter holds no items, so
						// pages already loaded stay visible after a failure.
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(getActivity()).toast(
								getResources().getString(R.string.http_error));
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting both fields lets paging resume after an earlier short page had stopped it.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadNews();
	}

	@Override
	public void onLastItemVisible() {
		// Paging stops once a short page has fixed pagecount, until a pull or a pause loads page 1
		// again. The else branch still ends any pending refresh animation.
		if (pageno < pagecount) {
			pageno ++;
			loadNews();
		} else {
			Womedia.getInstance(getActivity()).toast(
					getResources().getString(R.string.is_last_page));
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
