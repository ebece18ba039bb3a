/*
 * Loads the video list page by page from the shipin.ashx API, 20 items per request, and auto-plays
 * videos in the list built by RecyclerViewFragment. Page 1 goes through initData, which also posts
 * playback of item 0; later pages are appended to mVideos. When scrolling stops, the scroll
 * listener plays the first video whose player is fully on screen. It asks for the next page when
 * the last item is fully visible after a downward scroll. Playback is skipped whenever the saved
 * language is ug-CN.
 */
package com.ralnoro.wlmq.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.adapter.VideoRecyclerViewAdapter;
import com.ralnoro.wlmq.model.Data;
import com.ralnoro.wlmq.model.ResponseData;
import com.ralnoro.wlmq.model.Video;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.SPCommonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 重写基类的OnScrollListener：停止滑动时自动播放完整显示的视频，滑动到底部时加载下一页
 */
public class RecyclerViewAutoPlayFragment extends RecyclerViewFragment {
	/**
	 * 1-based page number. It is raised before a load-more request and lowered again if that
	 * request fails.
	 */
	int pageno = 1;
	private int pagecount = Integer.MAX_VALUE;

	@Override
	protected void initView(View view) {
		super.initView(view);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// 是否正在向下滑动
			boolean isSlidingToLast = false;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

				if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 当不滚动时
					autoPlayVideo(recyclerView);
					// 获取最后一个完全显示的ItemPosition
					int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
					int totalItemCount = manager.getItemCount();
					// 判断是否滚动到底部
					if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
						// Example: with 20 items loaded, a downward fling stops with position 19
						// fully visible; since 19 == 20 - 1, page 2 is requested.
						pageno++;
						loadNews();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// dx用来判断横向滑动方向，dy用来判断纵向滑动方向
				if (dy > 0) {
					// 大于0表示，正在向下滚动
					isSlidingToLast = true;
				} else {
					// 小于等于0 表示停止或向上滚动
					isSlidingToLast = false;
				}
			}

			// Walks the children top to bottom and stops at the first one whose player container
			// is fully visible, playing its adapter position. For example, a 300 px container cut
			// off at the top gives rect.top 40, so the next child is tried. Each child's tag must
			// hold a VideoHolder.
			private void autoPlayVideo(RecyclerView recyclerView) {
				if (recyclerView == null) {
					return;
				}
				for (int i = 0; i < recyclerView.getChildCount(); i++) {
					View child = recyclerView.getChildAt(i);
					if (child == null) {
						continue;
					}
					VideoRecyclerViewAdapter.VideoHolder holder = (VideoRecyclerViewAdapter.VideoHolder) child.getTag();

					Rect rect = new Rect();
					holder.mPlayerContainer.getLocalVisibleRect(rect);
					int videoHeight = holder.mPlayerContainer.getHeight();
					if (rect.top == 0 && rect.bottom == videoHeight) {
						// 播放器区域完整可见
						if (!"ug-CN".equals(SPCommonUtil.getLanguage(requireActivity()))) {
							startPlay(holder.mPosition);
						}
						return;
					}
				}
			}

		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadNews();
	}

	@Override
	protected void initData(List<Video> videoList) {
		super.initData(videoList);
		// 页面展示第一条时自动播放第一个
		mRecyclerView.post(() -> {
			// Posted so it runs after initData returns and after the list's pending work for item
			// 0.
			if (!"ug-CN".equals(SPCommonUtil.getLanguage(requireActivity()))) {
				startPlay(0);
			}
		});
	}

	private void loadNews() {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("db", WomediaConstants.DB_VALUE);
		String newsListUrl = Womedia.getInstance(getActivity()).getApp()
				.getUrl(WomediaConstants.ROOT_API_URL + "api/d/shipin.ashx", params);
		HttpUtilsClient.getHttpClient(getActivity())
				.send(HttpRequest.HttpMethod.GET, newsListUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Responses arriving after the fragment is detached are dropped, since
				// getResources and getActivity need it attached.
				if (!isAdded()) {
					return;
				}
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<ResponseData<Video>>() {
					}.getType();
					ResponseData responseData = gson.fromJson(responseInfo.result, type);
					// An error value of "0" marks success; any other value leaves the list as it
					// is and shows no message.
					if (responseData != null && "0".equals(responseData.getError())) {
						List data = responseData.getData();
						// A page shorter than the 20 requested marks the end: for example, 13
						// items on page 3 sets pagecount to 3.
						if (data == null || data.size() < 20) {
							pagecount = pageno;
						}
						if (data != null && data.size() > 0) {
							List<Video> resultList = new ArrayList<Video>();
							// Each Data entry holds its own list of videos, and these are
							// flattened into one list in response order.
							for (Data d : (List<Data>) data) {
								resultList.addAll(d.getList());
							}
							// Page 1 replaces the list and triggers first-item playback; later
							// pages are appended and the whole adapter is refreshed.
							if (pageno == 1) {
								initData(resultList);
							} else {
								mVideos.addAll(resultList);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				} catch (Exception e) {
					// Any exception while parsing or applying the page ends in the JSON error
					// toast, and pageno is not stepped back on this path.
					Womedia.getInstance(getActivity())
							.toast(getResources().getString(R.string.json_error));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isAdded()) {
					return;
				}
				// Steps back, so the next load-more asks for the failed page again.
				if (pageno > 1) {
					pageno -= 1;
				}
				Womedia.getInstance(getActivity())
						.toast(getResources().getString(R.string.http_error));
			}
		});
	}
}
