/*
 * Shows one news channel as a paged, pull-to-refresh list, caches its first page in the local
 * database, and opens a detail screen for the tapped item. Setup runs in a fixed order.
 * onCreateView injects the views and gets the database, and onViewCreated sets up image loading
 * and the list listeners. onActivityCreated then starts InitAsyncTask, which loads the read
 * records, parses the channel, builds the adapter, and either fetches from the network or rebuilds
 * the list from the cache through InitFromDb. loadAllNews and loadDistrictNews share pageno and
 * pagecount with onRefresh and onLastItemVisible: page 1 replaces the list and is cached by DbOpt,
 * and later pages append to it.
 */
package com.ralnoro.wlmq.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.activity.AtlasActivity;
import com.ralnoro.wlmq.activity.LiveActivity;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.activity.SelectDistrictActivity;
import com.ralnoro.wlmq.activity.SpecialActivity;
import com.ralnoro.wlmq.adapter.NewsAdapter;
import com.ralnoro.wlmq.callback.SelectTabCallback;
import com.ralnoro.wlmq.model.DistrictEntity;
import com.ralnoro.wlmq.model.Huodong;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.NewsClassify;
import com.ralnoro.wlmq.model.Newses;
import com.ralnoro.wlmq.model.NewsesSet;
import com.ralnoro.wlmq.model.ReadNews;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;
import com.ralnoro.wlmq.utils.DensityUtil;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.utils.UpdateThemeUtil;
import com.ralnoro.wlmq.widget.SimpleMarqueeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own pull-refresh and end-of-list listener, so both gestures go through
 * loadNews with the shared paging state.
 */
public class NewsFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;

	@ViewInject(R.id.btn_change_district)
	private Button mBtnChangeDistrict;

	private LayoutInflater mInflater;

	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;

	private ImageView load_failure_image;

	private NewsAdapter mNewsAdapter;

	private NewsClassify newsClassify;

	private DbUtils db;

	/**
	 * One-based number of the page last requested; a response for page 1 replaces the adapter
	 * contents, any other page appends to them.
	 */
	private int pageno = 1;

	/**
	 * Index of the last page known to exist; it stays at Integer.MAX_VALUE until a response brings
	 * fewer than 20 groups.
	 */
	private int pagecount = Integer.MAX_VALUE;

	/**
	 * 阅读过的新闻
	 */
	private ArrayMap<String, String> readNewsMap;

	/**
	 * Kept in a field only so onDestroy can cancel the task.
	 */
	private InitAsyncTask mInitAsyncTask;

	private InitFromDb mInitFromDb;

	// 位图工具
	private BitmapUtils mBitmapUtils;

	// 当前区县名
	private String mCurrentDistrict;

	/**
	 * May be null; taps on "kb" and "sv" rows then do nothing.
	 */
	private SelectTabCallback selectTabCallback;

	/**
	 * The channel travels as JSON in the arguments under "newsClassify" and is parsed back in
	 * InitAsyncTask.onPostExecute, so newsClassify stays null until that runs.
	 */
	public static synchronized NewsFragment newInstance(
			NewsClassify newsClassify) {
		NewsFragment fragment = new NewsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("newsClassify",
				JsonParser.parseBeanToJson(newsClassify));
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setSelectTabCallback(SelectTabCallback callback) {
		selectTabCallback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View localView = inflater.inflate(
				R.layout.pull_to_refresh_listview_layout, null);
		// Row views are inflated with this themed clone, which is handed to the adapter; the
		// fragment's own layout uses the plain inflater.
		mInflater = inflater.cloneInContext(UpdateThemeUtil
				.UpadateFragmentTheme(getActivity()));
		// Inflated once here and set as the list's empty view only after a load fails.
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);

		// Must run before any @ViewInject field is touched; it also binds onItemClick through its
		// @OnItemClick annotation.
		ViewUtils.inject(this, localView);

		db = Womedia.getInstance(getContext()).getApp().getDb();

		// 重置已读条目位置
		WomediaConstants.readNewsItem = -1;

		return localView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getContext());
		mBitmapUtils
				.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		// listview滑动监听，防止滑动卡顿
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started here because its onPostExecute sets the adapter on the injected list and reads
		// the arguments, both of which exist by this point.
		mInitAsyncTask = new InitAsyncTask();
		mInitAsyncTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both tasks are cancelled; their onPostExecute methods also check isAdded in case they
		// have already finished.
		if (mInitFromDb != null) {
			mInitFromDb.cancel(true);
		}
		if (mInitAsyncTask != null) {
			mInitAsyncTask.cancel(true);
		}
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Stored in the shared constant so changeNewsReadState can find this row again when the
		// opened screen returns.
		WomediaConstants.readNewsItem = position;
		Intent intent = null;
		News news = null;
		// 取点击位置的资讯
		Newses clickedNewses = mNewsAdapter.getList().get(position - 1);
		List<Huodong> huodongList = clickedNewses.getList();

		// kb 类型条目切换标签页
		if ("kb".equals(clickedNewses.getType())) {
			if (selectTabCallback != null)
				selectTabCallback.selectTab(1);
			return;
		}
		// sv 类型条目切换标签页
		if ("sv".equals(clickedNewses.getType())) {
			if (selectTabCallback != null)
				selectTabCallback.selectTab(4);
			return;
		}

		if (clickedNewses.getType().equals("kuaixun")) {
			SimpleMarqueeView marqueeView = (SimpleMarqueeView) itemView
					.findViewById(R.id.simple_marquee_view);
			// The marquee's displayed child index can run past the item count, so it wraps: child
			// 5 of 3 items picks item 2.
			// 快讯取当前滚动显示的条目
			news = huodongList.get(marqueeView.getDisplayedChild() % huodongList.size());
		} else {
			// Groups other than the marquee open their first entry; groups reach the adapter only
			// when they hold at least one item, so index 0 exists.
			news = huodongList.get(0);
		}

		// The record keeps only the id and title, the same pair that InitAsyncTask loads into
		// readNewsMap on the next start.
		final ReadNews readRecord = new ReadNews();
		final News clickedNews = news;
		readRecord.setId(news.getId());
		readRecord.setTitle(news.getTitle());

		// The read record is written on the app executor, away from the main thread; the in-memory
		// map, which the adapter reads, is updated on the main thread only after the save succeeds.
		Womedia.getInstance(getContext()).getApp().getExecutor()
				.execute(new Runnable() {
					@Override
					public void run() {
						try {
							db.saveOrUpdate(readRecord);
							mPullRefreshListView.post(new Runnable() {
								@Override
								public void run() {
									readNewsMap.put(clickedNews.getId(), clickedNews.getTitle());
								}
							});
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
		// The label picks the screen. "4" opens the web view, "3" opens the live screen, "2" opens
		// the topic screen unless a link is set, and "1" opens the gallery only when pics is
		// empty. Every other label opens the web view.
		if ("4".equals(news.getLabel())) {
			intent = new Intent(getContext(), NewsWebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("iscomment", news.isIscomment());
		}
		// 直播标签
		else if ("3".equals(news.getLabel())) {
			intent = new Intent(getContext(), LiveActivity.class);
			intent.putExtra("category", news.getKeys());
			// 直播文章id
			intent.putExtra("articleId", news.getId());
			intent.putExtra("ali_url", news.getAli_url());
		}
		// 专题标签
		else if ("2".equals(news.getLabel())) {
			if (TextUtils.isEmpty(news.getLink())) {
				intent = new Intent(getContext(), SpecialActivity.class);
				intent.putExtra("topicid", news.getKeys());
			} else {
				intent = new Intent(getContext(), NewsWebviewActivity.class);
				intent.putExtra("id", news.getId());
				intent.putExtra("iscomment", news.isIscomment());
			}
		}
		// 图集标签
		else if ("1".equals(news.getLabel())) {
			if (TextUtils.isEmpty(news.getPics())) {
				intent = new Intent(getContext(), AtlasActivity.class);
				intent.putExtra("id", news.getId());
			} else {
				intent = new Intent(getContext(), NewsWebviewActivity.class);
				intent.putExtra("id", news.getId());
				intent.putExtra("iscomment", news.isIscomment());
			}
		}
		// 其他标签
		else {
			intent = new Intent(getContext(), NewsWebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("iscomment", news.isIscomment());
		}

		// These extras are added whichever screen was chosen.
		intent.putExtra("link", news.getLink());
		intent.putExtra("sharelink", news.getShare_url());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("share_title", news.getShare_title());
		intent.putExtra("sharePic", news.getShare_pic());
		intent.putExtra("des", news.getDes());
		intent.putExtra("share_des", news.getShare_des());
		intent.putExtra("pic", news.getPic());
		if (news.getAudio_url() != null && "" != news.getAudio_url()) {
			intent.putExtra("audio_url", news.getAudio_url());
		} else {
			intent.putExtra("audio_url", "");
		}
		// Both RESULT_OK and RESULT_CANCELED for this request code lead to changeNewsReadState in
		// onActivityResult.
		startActivityForResult(intent, START_NEWS_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.no_change);
	}

	/**
	 * The district search is used only when a specific district is selected; null, the
	 * all-district string and "县区" fall back to the channel list. mCurrentDistrict is set only for
	 * channel "797", through InitAsyncTask or the district picker, so other channels use
	 * loadAllNews.
	 */
	private void loadNews() {
		if (mCurrentDistrict != null
				&& !mCurrentDistrict.equals(getString(R.string.all_district))
				&& !mCurrentDistrict.equals("县区")) {
			loadDistrictNews();
		} else {
			loadAllNews();
		}
	}

	private void loadAllNews() {
		// The query asks for 20 groups of the current page in this channel; getUrl combines these
		// parameters with the endpoint path.
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("category", newsClassify.getId());
		params.put("db", WomediaConstants.DB_VALUE);
		// 797 分类按区县筛选
		if (newsClassify.getId().equals("797")) {
			params.put("cartname", newsClassify.getCart());
		}
		String url = Womedia.getInstance(getContext()).getApp()
				.getUrl(WomediaConstants.ROOT_API_URL + "api/d/posts2024.ashx",
						params);

		HttpUtilsClient.getHttpClient(getContext())
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// error 为 "0" 表示成功
					NewsesSet newsesSet = JsonParser.parseJsonStrToBean(
							responseInfo.result, NewsesSet.class);
					// If the parse returns null or the error field is not "0", the list stays as
					// it was, and the finally block still ends the refresh indicator.
					if (newsesSet != null
							&& "0".equals((newsesSet.getError()))) {
						List<Newses> newsesList = newsesSet.getData();
						// A page shorter than 20 marks the end: if page 3 returns 12 groups,
						// pagecount becomes 3, and onLastItemVisible stops requesting until a
						// refresh.
						if (newsesList == null || newsesList.size() < 20) {
							pagecount = pageno;
						}
						if (pageno == 1) {
							// This timestamp is what InitAsyncTask compares against ten minutes to
							// decide between the network and the cache.
							newsClassify.setLastTime(System.currentTimeMillis());
							// 只保留有内容的条目
							List<Newses> nonEmptyNewses = new ArrayList<Newses>();
							for (Newses newses : newsesList) {
								if (newses.getList() != null
										&& newses.getList().size() > 0) {
									// The group's more, timg, turl and tname values are copied
									// onto each item because the cache stores only items;
									// InitFromDb rebuilds each group header from its first cached
									// item.
									for (Huodong item : newses.<Huodong>getList()) {
										item.setMore(newses.getMore());
										item.setTimg(newses.getTimg());
										item.setTurl(newses.getTurl());
										item.setTname(newses.getTname());
									}
									nonEmptyNewses.add(newses);
								}
							}
							// The filtered list goes to the adapter, while DbOpt below gets the
							// unfiltered one and skips empty groups itself.
							mNewsAdapter.setList(nonEmptyNewses);
							// 保存到数据库
							Womedia.getInstance(getContext())
									.getApp().getExecutor()
									.execute(new DbOpt(newsClassify, newsesList));
						} else {
							// 只保留有内容的条目
							if (newsesList != null) {
								for (Newses newses : newsesList) {
									if (newses.getList() != null
											&& newses.getList().size() > 0)
										mNewsAdapter.getList().add(newses);
								}
							}
						}
						mNewsAdapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Any exception from parsing or updating the list lands here; the failure
					// image shows only while the adapter has no rows.
					mPullRefreshListView.setEmptyView(load_failure_image);
					load_null_image.setVisibility(View.GONE);
				} finally {
					// Runs on both the success path and the exception path, so the pull indicator
					// never stays spinning after a response.
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The failed page is asked for again at the next end-scroll.
				if (pageno > 1) {
					pageno -= 1;
				}
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	// 按照区县名称查询资讯
	private void loadDistrictNews() {
		// Paging and result handling match loadAllNews. Here the district name is sent as the
		// search title with no category, and items do not get the group fields copied onto them.
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("db", WomediaConstants.DB_VALUE);
		params.put("title", mCurrentDistrict);
		String url = Womedia.getInstance(getContext()).getApp()
				.getUrl(WomediaConstants.ROOT_API_URL + "api/d/search.ashx",
						params);
		HttpUtilsClient.getHttpClient(getContext())
				.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// error 为 "0" 表示成功
					NewsesSet newsesSet = JsonParser.parseJsonStrToBean(
							responseInfo.result, NewsesSet.class);
					if (newsesSet != null
							&& "0".equals((newsesSet.getError()))) {
						List<Newses> newsesList = newsesSet.getData();
						if (newsesList == null || newsesList.size() < 20) {
							pagecount = pageno;
						}
						if (pageno == 1) {
							newsClassify.setLastTime(System.currentTimeMillis());
							// 只保留有内容的条目
							List<Newses> nonEmptyNewses = new ArrayList<Newses>();
							for (Newses newses : newsesList) {
								if (newses.getList() != null
										&& newses.getList().size() > 0) {
									nonEmptyNewses.add(newses);
								}
							}
							mNewsAdapter.setList(nonEmptyNewses);
							// 保存到数据库
							Womedia.getInstance(getContext())
									.getApp().getExecutor()
									.execute(new DbOpt(newsClassify, newsesList));
						} else {
							// 只保留有内容的条目
							if (newsesList != null) {
								for (Newses newses : newsesList) {
									if (newses.getList() != null
											&& newses.getList().size() > 0)
										mNewsAdapter.getList().add(newses);
								}
							}
						}
						mNewsAdapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					mPullRefreshListView.setEmptyView(load_failure_image);
					load_null_image.setVisibility(View.GONE);
				} finally {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The failed page is asked for again at the next end-scroll.
				if (pageno > 1) {
					pageno -= 1;
				}
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Replaces the channel's cached first page on the app executor. It writes only the lastTime
	 * column of the channel, deletes every cached Huodong row of that category, then saves each
	 * non-empty group's items tagged with category, group type and group index.
	 */
	class DbOpt implements Runnable {

		public DbOpt(NewsClassify mNewsClassify, List<Newses> listNewses) {
			this.mNewsClassify = mNewsClassify;
			this.listNewses = listNewses;
			this.db = Womedia.getInstance(getContext()).getApp()
					.getDb();
		}

		private NewsClassify mNewsClassify;
		private List<Newses> listNewses;
		private DbUtils db;

		@Override
		public void run() {

			try {
				db.update(mNewsClassify, "lastTime");
				db.delete(Huodong.class,
						WhereBuilder.b("category", "=", mNewsClassify.getId()));
				// Only non-empty groups advance the counter. With groups A, empty B and C, A's
				// items get 0 and C's get 1, which InitFromDb relies on when it orders by this
				// column.
				int postion = 0;
				for (Newses newses : listNewses) {
					if (newses.getList() != null && newses.getList().size() > 0) {
						for (News item : newses.getList()) {
							item.setCategory(newsClassify.getId());
							item.setType(newses.getType());
							item.setPostion(postion);
						}
						db.saveAll(newses.getList());
						postion++;
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the group list from the cached rows of this channel, or requests page 1 from the
	 * network when the cache is empty.
	 */
	class InitFromDb extends AsyncTask<Void, Void, List<Newses>> {

		@Override
		protected List<Newses> doInBackground(Void... params) {
			List<Newses> listNewses = new ArrayList<Newses>();
			try {
				List<Huodong> listHuodong = db.findAll(Selector
						.from(Huodong.class)
						.where("category", "=", newsClassify.getId())
						.orderBy("postion"));
				// Starting at -1 makes the first row always open a group, since stored positions
				// begin at 0.
				int prePostion = -1;
				List<Huodong> listTemp = null;
				Newses tempNewses = null;
				if (listHuodong != null && listHuodong.size() > 0) {
					for (Huodong huodong : listHuodong) {
						// 位置变化时新建一组
						if (prePostion != huodong.getPostion()) {
							prePostion = huodong.getPostion();
							tempNewses = new Newses();
							listTemp = new ArrayList<Huodong>();
							tempNewses.setType(huodong.getType());
							tempNewses.setMore(huodong.getMore());
							tempNewses.setTimg(huodong.getTimg());
							tempNewses.setTname(huodong.getTname());
							tempNewses.setTurl(huodong.getTurl());
							tempNewses.setList(listTemp);
							listNewses.add(tempNewses);
						}
						// Rows arrive ordered by position, so consecutive rows with equal
						// positions fall into the same group.
						listTemp.add(huodong);
					}
				} else {
					loadNews();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Returns an empty list when the cache is empty or the query fails, and onPostExecute
			// then puts that empty list in the adapter.
			return listNewses;
		}

		protected void onPostExecute(List<Newses> listNewses) {
			// The fragment may have been detached while the query ran; without this check
			// getContext-based calls and view updates would run on a dead fragment.
			if (isAdded()) {
				mNewsAdapter.setList(listNewses);
				mNewsAdapter.notifyDataSetChanged();
				load_null_image.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads every ReadNews row into readNewsMap in the background, then finishes setup on the main
	 * thread.
	 */
	class InitAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 已读资讯
			readNewsMap = new ArrayMap<String, String>();
			List<ReadNews> readNewsList = null;
			try {
				readNewsList = db.findAll(ReadNews.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (readNewsList != null) {
				for (ReadNews readNews : readNewsList) {
					readNewsMap.put(readNews.getId(), readNews.getTitle());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isAdded()) {
				newsClassify = JsonParser.parseJsonStrToBean(
						getArguments().getString("newsClassify"),
						NewsClassify.class);

				// Only channel "797" gets the district button; a cart of "县区" means all districts
				// and is shown with the all-district string.
				if (newsClassify.getId().equals("797")) {
					if (newsClassify.getCart().equals("县区")) {
						mCurrentDistrict = getString(R.string.all_district);
					} else {
						mCurrentDistrict = newsClassify.getCart();
					}
					Drawable districtDrawable = getResources().getDrawable(
							R.drawable.fuwu_location_icon);
					// setCompoundDrawables draws with the bounds set here, giving a 10 by 12 dp
					// icon.
					int height = DensityUtil.dip2px(getContext(),
							12);
					int width = DensityUtil.dip2px(getContext(),
							10);
					districtDrawable.setBounds(0, 0, width, height);
					mBtnChangeDistrict.setCompoundDrawables(districtDrawable,
							null, null, null);
					mBtnChangeDistrict.setVisibility(View.VISIBLE);
					mBtnChangeDistrict.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SelectDistrictActivity
											.startActivityForResult(
													NewsFragment.this,
													mCurrentDistrict,
													REQUEST_CODE_SELECT_DISTRICT);
								}
							});
				}

				// Built only now, because it needs both readNewsMap from doInBackground and the
				// parsed channel.
				mNewsAdapter = new NewsAdapter(getContext(), mBitmapUtils,
						readNewsMap, newsClassify, mInflater);
				mPullRefreshListView.setAdapter(mNewsAdapter);
				// 超过十分钟且网络状态不为1时主动刷新，否则读取缓存
				if (System.currentTimeMillis() - newsClassify.getLastTime() >= 600000L
						&& Womedia.getInstance(getContext())
						.getApp().checkNetworkInfo() != 1) {
					loadNews();
				} else {
					mInitFromDb = new InitFromDb();
					mInitFromDb.execute();
				}
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label records the time of this pull.
		String label = DateUtils.formatDateTime(requireContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting to page 1 makes the response replace the list instead of appending to it; the
		// last page is unknown again, since the channel may have grown.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadNews();
	}

	@Override
	public void onLastItemVisible() {
		// pagecount starts at Integer.MAX_VALUE, so paging goes on until a short page sets it (a
		// refresh puts it back).
		if (pageno < pagecount) {
			pageno++;
			loadNews();
		} else {
			// At the last page, scrolling to the end shows a toast and makes no request.
			Womedia.getInstance(getContext()).toast(getResources()
					.getString(R.string.is_last_page));
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Grays the title of the row opened last, but only while that row is on screen and only for
	 * adapter view types 1, 5 and 6.
	 */
	public void changeNewsReadState() {
		if (mNewsAdapter == null) {
			return;
		}

		// readNewsItem is a list position, so subtracting 1 gives the adapter index, as in
		// onItemClick.
		int type = mNewsAdapter
				.getItemViewType(WomediaConstants.readNewsItem - 1);

		if (type != 1 && type != 5
				&& type != 6) {
			return;
		}

		ListView lv = mPullRefreshListView.getRefreshableView();
		int firstVisiblePosition = lv.getFirstVisiblePosition();
		if (lv != null) {
			// A ListView keeps child views only for visible rows, so the child index is the
			// position minus the first visible one; position 7 with row 5 at the top is child 2.
			View view = lv
					.getChildAt(WomediaConstants.readNewsItem + -firstVisiblePosition);
			if (view != null) {
				TextView newsTitleTextView = (TextView) view
						.findViewById(R.id.news_item_title);
				newsTitleTextView.setTextColor(getResources().getColor(
						R.color.darker_gray));
				// The data-set change makes the adapter rebind the rows, which then draw from
				// readNewsMap.
				mNewsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == START_NEWS_REQUEST_CODE) {
				changeNewsReadState();
			} else if (requestCode == REQUEST_CODE_SELECT_DISTRICT && data != null) {
				// The picker returns its choice as a Serializable DistrictEntity under
				// "selected_district".
				DistrictEntity selectedDistrict = (DistrictEntity) data.getSerializableExtra("selected_district");
				refreshIfDistrictChanged(selectedDistrict);
			}

		}
		// A cancelled return from the news screen is handled too, so the row is grayed however the
		// user leaves that screen.
		if (resultCode == Activity.RESULT_CANCELED
				&& requestCode == START_NEWS_REQUEST_CODE) {
			changeNewsReadState();
		}
	}

	private void refreshIfDistrictChanged(DistrictEntity selectedDistrict) {
		// Choosing the district already shown changes nothing.
		if (!selectedDistrict.getArea().equals(mCurrentDistrict)) {
			refreshTitleAndPage(selectedDistrict.getArea());
		}
	}

	/**
	 * "县区" is stored as the all-district string, while the parent's title receives "县区" for all
	 * districts and the district name otherwise. Only the two parent fragment types shown get the
	 * new title.
	 */
	private void refreshTitleAndPage(final String currentDistrict) {
		if (currentDistrict != null
				&& currentDistrict.equals("县区")) {
			mCurrentDistrict = getString(R.string.all_district);
		} else {
			mCurrentDistrict = currentDistrict;
		}
		String districtTitle = mCurrentDistrict.equals(getString(R.string.all_district)) ?
				"县区" : mCurrentDistrict;
		if (getParentFragment() instanceof PageNewsFragment) {
			((PageNewsFragment) getParentFragment()).refreshDistrictTitle(districtTitle);
		} else if (getParentFragment() instanceof PageNewsFragmentNew) {
			((PageNewsFragmentNew) getParentFragment()).refreshDistrictTitle(districtTitle);
		}
	}

	/**
	 * These request codes let onActivityResult tell a return from the district picker from a
	 * return from a news screen.
	 */
	private static final int REQUEST_CODE_SELECT_DISTRICT = 2222;
	private static final int START_NEWS_REQUEST_CODE = 1009;
}
