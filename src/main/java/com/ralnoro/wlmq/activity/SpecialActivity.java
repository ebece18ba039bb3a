/*
 * Lists the items of one topic in a pull-to-refresh list, loaded 20 groups per page from the posts
 * API, and offers a share button for the topic. Pull-to-refresh and scrolling to the end both call
 * loadNews, steered by pageno and pagecount. Page 1 replaces the adapter contents and later pages
 * append to them, and groups with no items are dropped. Tapping a row opens a screen chosen by the
 * label of that group's first News. Sharing opens the Umeng share board, and its click callback
 * builds a web card from the share extras read in onCreate.
 */
package com.ralnoro.wlmq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.adapter.SpecialAdapter;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.Newses;
import com.ralnoro.wlmq.model.NewsesSet;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表
 */
@ContentView(R.layout.pull_to_refresh_listview_layout)
public class SpecialActivity extends ActionBarBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * Holds Newses groups; each row opens the first News of its group.
	 */
	private SpecialAdapter mNewsAdapter;
	/**
	 * Topic whose items are fetched; also handed to the adapter.
	 */
	private String topicid;
	private String link;
	private String title;
	private String des;
	private String share_title;
	private String share_des;
	private String sharelink;
	@ViewInject(value = R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Inflated by hand in onCreate, not injected, and only set as the list's empty view after a
	 * failed load.
	 */
	private ImageView load_failure_image;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * 1-based page of the latest request.
	 */
	private int pageno = 1;
	/**
	 * Starting at Integer.MAX_VALUE lets paging continue until a short page sets the real last
	 * page. A refresh puts it back, since the topic may have grown.
	 */
	private int pagecount = Integer.MAX_VALUE;
	private BitmapUtils mBitmapUtils;
	private ShareAction mShareAction;
	private UMImage shareImage;
	private UMShareListener mUMShareListener;
	/**
	 * Platforms offered on the share board, in this order.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { 
			SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE,
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		load_failure_image = (ImageView) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_failure_image_layout, null);

		Intent intent = getIntent();

		topicid = intent.getStringExtra("topicid");
		title = intent.getStringExtra("title");
		share_title = intent.getStringExtra("share_title");
		sharelink = intent.getStringExtra("sharelink");
		des = intent.getStringExtra("des");
		share_des = intent.getStringExtra("share_des");
		// The share description falls back to the app name when the extra is missing or empty.
		if(TextUtils.isEmpty(share_des)) {
			share_des = getResources().getString(R.string.app_name);
		}
		link = intent.getStringExtra("link");
		String sharePic = intent.getStringExtra("sharePic");
		// The thumbnail is the launcher icon when no sharePic URL is given, otherwise the URL.
		if(TextUtils.isEmpty(sharePic)){
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		}else{
			shareImage = new UMImage(this, sharePic);
		}

		settingActionBar();
		// Only results and errors produce a toast; start and cancel are ignored.
		mUMShareListener = new UMShareListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {}
			
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(SpecialActivity.this).toast(getResources().getString(R.string.share_suc_str));
			}
			
			@Override
			public void onError(SHARE_MEDIA platform, Throwable throwable) {
				Womedia.getInstance(SpecialActivity.this).toast(getResources().getString(R.string.share_fail_str));
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {}
		};
		mShareAction = new ShareAction(SpecialActivity.this)
				.setDisplayList(displaylist)
				.setShareboardclickCallback(new ShareBoardlistener() {
					
					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						// The card is built when a platform is picked, from fields that are set
						// only in onCreate.
						UMWeb web = new UMWeb(sharelink);
						web.setTitle(share_title);//标题
						web.setThumb(shareImage);  //缩略图
						web.setDescription(share_des);//描述
						// A second ShareAction does the share for the chosen platform;
						// mShareAction only shows the board.
						new ShareAction(SpecialActivity.this).withMedia(web).setPlatform(share_media).setCallback(mUMShareListener).share();
					}
				});
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);

		// Pulling works only from the top; more pages come from onLastItemVisible instead of a
		// pull from the bottom.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mNewsAdapter = new SpecialAdapter(this, mBitmapUtils, topicid);
		mPullRefreshListView.setAdapter(mNewsAdapter);
		// Image loading keeps running during a normal scroll and pauses during a fling.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

		loadNews();
	}

	/**
	 * 设置ActionBar
	 */
	private void settingActionBar() {
		// left, right and actionBarTitle come from ActionBarBaseActivity.
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialActivity.this.setResult(RESULT_OK);
				SpecialActivity.this.finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setImageResource(R.drawable.news_share_icon_white);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShareAction.open();
			}
		});
		actionBarTitle.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The last-updated label shows only the time of day.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A refresh restarts at page 1 with no known last page, and loadNews then replaces the
		// whole list rather than appending.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadNews();
	}
	
	@Override
	public void onLastItemVisible() {
		// Example: if page 3 came back short, pagecount is 3 and scrolling to the end only shows
		// the last-page toast, until a refresh.
		if(pageno < pagecount) {
			pageno += 1;
			loadNews();
		} else {
			Womedia.getInstance(this).toast(getResources().getString(R.string.is_last_page));
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@OnItemClick(value = R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long rid) {
		// Drops one leading row to turn the list row into an adapter index, so row 1 becomes item
		// 0.
		position -= 1;
		// Only the group's first News is opened; loadNews keeps only non-empty groups, so get(0)
		// has an entry.
		News news = mNewsAdapter.getList().get(position).getList().get(0);
		Intent intent;
		if("4".equals(news.getLabel())) {
			intent = new Intent(SpecialActivity.this, NewsWebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("iscomment", news.isIscomment());
		}else if("3".equals(news.getLabel())) {// 直播（需要获取keys作为参数）
			intent = new Intent(SpecialActivity.this, LiveActivity.class);
			intent.putExtra("category", news.getKeys());
			intent.putExtra("ali_url", news.getAli_url());
		}else if("2".equals(news.getLabel())) {// 专题（需要获取keys作为参数）
			intent = new Intent(SpecialActivity.this, SpecialActivity.class);
			intent.putExtra("topicid", news.getKeys());
		}else{
			// Label "1" goes to the gallery only when pics is empty; a "1" with pics, and any
			// unknown label, opens the web view.
			if("1".equals(news.getLabel()) && TextUtils.isEmpty(news.getPics())){//图集
				intent = new Intent(SpecialActivity.this, AtlasActivity.class);
				intent.putExtra("id", news.getId());
			}else {
				intent = new Intent(SpecialActivity.this, NewsWebviewActivity.class);
				intent.putExtra("id", news.getId());
				intent.putExtra("iscomment", news.isIscomment());
			}
		}
		// Every target gets these extras. A nested SpecialActivity gets no share_des, so it falls
		// back to the app name.
		intent.putExtra("link", news.getLink());
		intent.putExtra("sharelink", news.getShare_url());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("sharePic", news.getPic());
		intent.putExtra("des", news.getDes());
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}



	private void loadNews() {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "list");
		// per must stay equal to the 20 in the short-page check below.
		params.put("per", 20);
		params.put("page", pageno);
		params.put("category", 0);
		params.put("topicid", topicid);
		params.put("db", WomediaConstants.DB_VALUE);

		String url = Womedia.getInstance(SpecialActivity.this).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/posts2024.ashx", params);

		// 异步获取数据
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
					
					// Only error "0" changes the list; any other value just ends the refresh
					// indicator in finally.
					if(newsesSet != null && "0".equals(newsesSet.getError())) {
						List<Newses> newses = newsesSet.getData();
						
						// With 20 per page, a page 3 holding 12 groups sets pagecount to 3. A page
						// of exactly 20 leaves pagecount alone, so the next end-scroll asks for
						// one more page, which may then come back short or empty.
						if(newses == null || newses.size() < 20) {
							pagecount = pageno;
						}
						// Page 1 builds a fresh filtered list, so a refresh drops all older rows.
						if(pageno == 1) {
							List<Newses> temp = new ArrayList<Newses>();
							if(newses != null) {
								for(Newses ns : newses){
									// Empty groups are skipped because onItemClick reads the first
									// News of a group.
									if(ns.getList() != null && ns.getList().size() > 0){
										temp.add(ns);
									}
								}
							}
							mNewsAdapter.setList(temp);
						} else if(newses != null) {
							for(Newses ns : newses){
								if(ns.getList() != null && ns.getList().size() > 0){
									mNewsAdapter.getList().add(ns);
								}
							}
						}
						mNewsAdapter.notifyDataSetChanged();

						// A success hides the no-data image even if the page held no groups.
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Womedia.getInstance(SpecialActivity.this).toast(getResources().getString(R.string.json_error));
				} finally {
					// Runs on success, on a non-zero error code and on exceptions, so the refresh
					// spinner always stops.
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The failure image shows only while the adapter is empty. Loaded items stay
				// visible, and the failed page is asked for again at the next end-scroll.
				if(pageno > 1) {
					pageno -= 1;
				}
				// The failure image stays hidden while the adapter has items and shows only when
				// it is empty.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);

				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(SpecialActivity.this).toast(getResources().getString(R.string.http_error));
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Passes activity results to the Umeng share API, so that shares done in another app can
		// report back to mUMShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
