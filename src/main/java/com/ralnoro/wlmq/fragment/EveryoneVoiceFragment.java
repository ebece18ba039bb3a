/*
 * Lists people's voice entries from baoliao.ashx in a pull-to-refresh list, 20 per page, and opens
 * a detail screen or a live screen for a tapped row. onViewCreated sets up image loading and the
 * list, then loads page 1. onLastItemVisible moves pageno forward and onRefresh resets paging to
 * page 1; both load through loadPeopleVoices. pagecount stays at MAX_VALUE until a short page sets
 * it to the current page.
 */
package com.ralnoro.wlmq.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.ralnoro.wlmq.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.wlmq.adapter.EveryoneVoiceAdapter;
import com.ralnoro.wlmq.model.PeopleVoice;
import com.ralnoro.wlmq.model.PeopleVoices;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;

import java.util.List;

public class EveryoneVoiceFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;

	private ImageView load_failure_image;

	private BitmapUtils mBitmapUtils;

	private EveryoneVoiceAdapter adapter;

	private int pageno = 1;
	private int pagecount = Integer.MAX_VALUE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout,
				null);

		// Inflated with no parent and kept aside. It only appears once a failed request makes it
		// the list's empty view.
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);

		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);

		adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);

		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(EveryoneVoiceFragment.this);
		mPullRefreshListView.setOnRefreshListener(EveryoneVoiceFragment.this);

		loadPeopleVoices();

	}

	private void loadPeopleVoices() {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "list");
		// per must stay at 20 to match the size-20 check in onSuccess.
		params.put("per", 20);
		params.put("page", pageno);
		params.put("db", WomediaConstants.DB_VALUE);

		String url = Womedia.getInstance(getActivity()).getApp().getUrl(
				WomediaConstants.ROOT_API_URL + "baoliao.ashx",
				params);

		// A new HttpUtils is built for each request, so the cache expiry of 500 applies only to
		// these list requests.
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(500);

		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// The response can arrive after the fragment has left its activity, when
				// getResources() and the views can no longer be used, so the result is dropped.
				if (!isAdded()) {
					return;
				}
				// load_null_image is hidden so that only the failure image can show, and it shows
				// only while the list has no rows.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				// the next scroll asks for the failed page again
				if (pageno > 1) {
					pageno -= 1;
				}
				Womedia.getInstance(getActivity()).toast(
						getResources().getString(R.string.http_error));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isAdded()) {
					return;
				}
				try {
					PeopleVoices peopleVoices = JsonParser.parseJsonStrToBean(
							responseInfo.result, PeopleVoices.class);
					if (peopleVoices.getError() == 0) {
						List<PeopleVoice> voiceList = peopleVoices.getData();
						// a short page means there are no further pages
						if (voiceList == null
								|| voiceList.size() < 20) {
							// Example: page 2 returns 12 entries, so pagecount becomes 2 and the
							// next end-scroll shows only the last-page toast.
							pagecount = pageno;
						}
						if (pageno == 1) {
							// Page 1 replaces the list, which is how a refresh drops stale rows.
							// Later pages are appended.
							adapter.setList(voiceList);
						} else {
							if (voiceList != null) {
								for (PeopleVoice voice : voiceList) {
									adapter.getList().add(voice);
								}
							}

						}
						adapter.notifyDataSetChanged();
						// The null-data image is hidden after any successful page, including an
						// empty one.
						load_null_image.setVisibility(View.GONE);
					} else if (pageno > 1) {
						// On a nonzero error code the page number steps back, so the next
						// end-scroll asks for the same page again. Page 1 is never stepped below.
						pageno -= 1;
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(
							getResources().getString(R.string.json_error));
				} finally {
					// Stops the refresh indicator on every outcome of onSuccess that gets past the
					// isAdded check.
					mPullRefreshListView.onRefreshComplete();
				}

			}
		});
	}

	@OnItemClick({ R.id.pull_to_refresh_listview })
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// the pull-to-refresh header takes position 0
		PeopleVoice peopleVoice = adapter.getList().get(position - 1);
		Intent intent = null;
		// A zhibo_id of "0" opens PeopleVoiceDetailsActivity with the whole entry as JSON. Any
		// other value opens LiveActivity, passing that id as "category" along with ali_url.
		if ("0".equals(peopleVoice.getZhibo_id())) {
			intent = new Intent(getActivity(), PeopleVoiceDetailsActivity.class);
			intent.putExtra("peopleVoice", JsonParser.parseBeanToJson(peopleVoice));
		} else {
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category", peopleVoice.getZhibo_id());
			intent.putExtra("ali_url", peopleVoice.getAli_url());
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.no_change);
	}

	@Override
	public void onLastItemVisible() {
		// Paging stops once a short page has fixed `pagecount`, until a refresh.
		if (pageno < pagecount) {
			pageno += 1;
			loadPeopleVoices();
		} else {
			Womedia.getInstance(getActivity()).toast(
					getResources().getString(R.string.is_last_page));
			// No request is made on this branch. The call only stops a refresh indicator that may
			// be showing.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(
				getActivity().getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Reset before loading, so the response replaces the list and paging is open again.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadPeopleVoices();
	}

}
