/*
 * Shows a paged list of live items, with pull-to-refresh at the top and the next page loaded when
 * the last item becomes visible. After the view is set up, an empty AsyncTask runs, and its
 * onPostExecute either requests page 1 from the server or shows the items cached in the local
 * database. loadNews asks for 20 items of page pageno: page 1 replaces the shown list and the
 * cache and stores the refresh time, while later pages are appended. A pull or a pause resets
 * pageno and pagecount, a short page fixes pagecount, and a failed request steps pageno back.
 * Tapping an item opens LiveActivity with that item's fields.
 */
package com.ralnoro.wlmq.fragment;

import android.content.Intent;
import android.os.AsyncTask;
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
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.DbException;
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
import com.ralnoro.wlmq.utils.SPCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveAllFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * Inflated apart from the layout; it becomes the list's empty view only after a request fails.
	 */
	private ImageView load_failure_image;
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	private BitmapUtils mBitmapUtils;

	/**
	 * Page number of the latest request; it starts at 1, and every later request asks for the page
	 * held here.
	 */
	private int pageno =1;
	/**
	 * Paging is unlimited until a page returns fewer than 20 items; that page number then becomes
	 * the last one until page 1 is loaded again.
	 */
	private int pagecount = Integer.MAX_VALUE;
	private DbUtils db;
	private LiveNewAdapter mNewsAdapter;
	private WomediaApplication app;
	private long lastTime;

	/**
	 * Both tasks are kept so that onDestroy can cancel them.
	 */
	private InitAsyncTask mInitAsyncTask;
	private InitFromDb mInitFromDb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_live_new_layout, null);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		// Fills the @ViewInject fields and binds the @OnItemClick method from root, so it must run
		// before onViewCreated uses mPullRefreshListView or load_null_image.
		ViewUtils.inject(this,root);
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		app = Womedia.getInstance(getActivity()).getApp();
		db = app.getDb();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity(). getWindowManager().getDefaultDisplay().getMetrics(dm);
		WomediaApplication app = Womedia.getInstance(getActivity()).getApp();
		app.setMetric(dm);
		// Example: if dp2px returns 240 for 80, a screen 1920 pixels high gives (1920 - 240) / 3 =
		// 560 pixels per item, so about three items fill the space left after 80 dp.
		int itemHeight = (app.getMetric().heightPixels - DensityUtil.dp2px(getActivity(), 80)) /3;
		
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils( getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		
		mNewsAdapter = new LiveNewAdapter(getActivity(),itemHeight);
		
		mPullRefreshListView.setAdapter(mNewsAdapter);
        // xUtils' PauseOnScrollListener with these flags pauses image loading during flings but
        // not during ordinary scrolling.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		
		mInitAsyncTask = new InitAsyncTask();
		// The network-or-cache choice waits until onPostExecute, which runs on the main thread
		// after the list and adapter above are set up.
		mInitAsyncTask.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paging restarts from the first page after a pause: page 1 is loaded again and replaces
		// the list, as a pull does.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		// Each pause sends a request for page 1; if the fragment is no longer added when the reply
		// comes, the reply is dropped.
		loadNews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mInitFromDb != null){
			mInitFromDb.cancel(true);
		}
		if(mInitAsyncTask != null){
			mInitAsyncTask.cancel(true);
		}
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list counts its header, so the adapter index is position - 1; for
		// example, the first item arrives as position 1 and reads index 0. The raw position is
		// also stored in a shared static field.
		WomediaConstants.readNewsItem = position;
		LiveIndexItem entity = (LiveIndexItem) mNewsAdapter.getList().get(position - 1);
		Intent intent = new Intent(getContext(), LiveActivity.class);
		intent.putExtra("category", entity.getID());
		intent.putExtra("sharelink", entity.getShare_url());
		intent.putExtra("title", entity.getPost_title());
		intent.putExtra("articleId", entity.getArticle_id());
		intent.putExtra("des", entity.getPost_content());
		intent.putExtra("ali_url", entity.getAli_url());
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.no_change);
	}

	/**
	 * Does no background work; it exists only to make the choice between server and cache in
	 * onPostExecute.
	 */
	class InitAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			if(isAdded()){
			    long newTime = System.currentTimeMillis();
				long lastTime = SPCommonUtil.getAllLiveRefreshLastTime(getActivity());
				// The server is asked only if at least 10 minutes have passed since the last
				// page-1 refresh and either checkNetworkInfo is not 1 or no refresh time has been
				// saved. Example: a refresh 15 minutes ago with checkNetworkInfo returning 1 shows
				// the cache, and a refresh 5 minutes ago always shows the cache.
				if(newTime - lastTime >= DateUtils.MINUTE_IN_MILLIS * 10 &&
						(app.checkNetworkInfo() != 1 || lastTime <= 0)){
					loadNews();
				}else{
					mInitFromDb = new InitFromDb();
					mInitFromDb.execute();
				}
			}
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
	
	class InitFromDb extends AsyncTask<Void, Void, List<LiveIndexItem>>{

		@Override
		protected List<LiveIndexItem> doInBackground(Void... params) {
			List<LiveIndexItem> list = new ArrayList<LiveIndexItem>();
			List<LiveIndexItem> storedItems;
			try {
				// findAll may return null, and a DbException is only printed; both cases leave an
				// empty list, which then replaces the shown list.
				storedItems = db.findAll(LiveIndexItem.class);
				if (storedItems != null) {
					for (LiveIndexItem item : storedItems) {
						list.add(item);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<LiveIndexItem> result) {
			if(isAdded()){
				mNewsAdapter.setList(result);
				mNewsAdapter.notifyDataSetChanged();
				// The list is shown from cache without a network request, so the cached items stay
				// until a pull, a pause or an end-scroll asks the server.
				load_null_image.setVisibility(View.GONE);
			}
			
		}
	}
	
	private void loadNews() {
		ArrayMap<String,Object> entityParams = new ArrayMap<String,Object>();
		entityParams.put("action", "list");
		entityParams.put("per", 20);
		// pageno is read when the request is built, after the caller has already set it to 1 or
		// advanced it.
		entityParams.put("page", pageno);
		entityParams.put("overid", "6");
		entityParams.put("db", WomediaConstants.DB_VALUE);

		String url = Womedia.getInstance(getActivity()).getApp().getUrl(WomediaConstants.ROOT_API_URL + "zhibo/zhibolist.ashx",entityParams);
		LogUtils.d("----all------+++" + url);
		// The reply is handled as the page it asked for, even if pageno has moved on since.
		final int page = pageno;
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isAdded()) {
					return;
				}
				String json = responseInfo.result;
				LogUtils.i("----------+++" + json);
				try {
					Gson gson = new Gson();
					LiveIndexNew result = gson.fromJson(json, LiveIndexNew.class);
					if (result != null && "0".equals(result.getError())) {
						final List<LiveIndexItem> liveIndexItems = result.getData();
						// Example: if page 3 returns 12 items, pagecount becomes 3, and the next
						// last-item-visible event shows the last-page toast instead of asking for
						// page 4. A null data list ends paging the same way.
						if (liveIndexItems == null || liveIndexItems.size()<20) {
							pagecount = page;
						}

						if (page == 1) {
							SPCommonUtil.saveAllLiveRefreshLastTime(getActivity(),System.currentTimeMillis());
							// An empty first page leaves both the shown list and the cache
							// untouched, but the refresh time above is still saved.
							if (liveIndexItems != null && liveIndexItems.size() > 0) {
								mNewsAdapter.setList(liveIndexItems);
								// The cache is rewritten on the app's executor, away from the main
								// thread. All cached items are deleted and then page 1 is saved,
								// so the cache holds only the latest first page.
								app.getExecutor().execute(new Runnable() {
									@Override
									public void run() {
										try {
											db.deleteAll(LiveIndexItem.class);
											if (liveIndexItems != null
													&& liveIndexItems.size() > 0) {
												db.saveAll(liveIndexItems);
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								});
							}
						} else {
							// Later pages are added in place to the adapter's own list and then
							// shown by the notifyDataSetChanged below.
							if (liveIndexItems != null) {
								for (LiveIndexItem entity : liveIndexItems) {
									mNewsAdapter.getList().add(entity);
								}
							}
						}

						mNewsAdapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					// Any exception thrown while parsing or updating the list shows the JSON error
					// toast, and the finally block still ends the refresh animation.
					Womedia.getInstance(getActivity()).toast(getResources().getString(R.string.json_error));
				}finally {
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
					pageno -= 1;
				}
				// After a failure, the failure image becomes the empty view, so it shows only
				// while the adapter has no items.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(getResources().getString(R.string.http_error));
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		
		// A pull always restarts from page 1, which replaces both the shown list and the cache, and
		// lifts the last-page limit a short page set.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadNews();
	}

	@Override
	public void onLastItemVisible() {
		// Example: with pageno 3 and pagecount still Integer.MAX_VALUE, pageno becomes 4 and page
		// 4 is requested. Once a short page has set pagecount to 3, the last-page toast appears
		// and the refresh state is cleared instead.
		if(pageno < pagecount){
			pageno+=1;
			loadNews();
		}else{
			Womedia.getInstance(getActivity()).toast(getResources().getString(R.string.is_last_page));
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
