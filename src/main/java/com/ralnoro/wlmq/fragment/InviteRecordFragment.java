/*
 * Shows the invite records of the logged-in user in a list with swipe-to-refresh and load-more.
 * The first load runs once per view from onActivityCreated, after the adapter is attached; a pull
 * or a load-more request sends the same request again. Each successful reply replaces the whole
 * list instead of appending to it. Load-more is reported as finished after every reply, and the
 * list is marked empty when a successful reply holds no records. The refresh spinner is turned on
 * for every load and turned off on both success and failure.
 */
package com.ralnoro.wlmq.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.adapter.InviteRecyclerAdapter;
import com.ralnoro.wlmq.model.InviteRecord;
import com.ralnoro.wlmq.model.InviteRecordSet;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.TypefaceUtil;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class InviteRecordFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, SwipeRecyclerView.LoadMoreListener {

	private Context mContext;
	private InviteRecyclerAdapter mInviteRecyclerAdapter;
	private SwipeRecyclerView mRecyclerView;
	private SwipeRefreshLayout mRefreshLayout;
	/**
	 * Guards the first load: it is reset to false each time a view is created and set to true by
	 * loadData itself.
	 */
	private boolean hasLoadedData;

	/**
	 * Backing list handed to the adapter; it is cleared and refilled on each successful reply, so
	 * load-more brings back the same full list rather than a next page.
	 */
	private List<InviteRecord> mInviteRecordList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		hasLoadedData = false;
		return inflater.inflate(R.layout.fragment_invite_record, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		mRecyclerView = view.findViewById(R.id.recycler_view);


		mRefreshLayout.setOnRefreshListener(this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setItemPrefetchEnabled(false);
		mRecyclerView.setLayoutManager(layoutManager);

		DefaultItemDecoration componentDecoration = new DefaultItemDecoration(getResources().getColor(R.color.theme_gray_color));//分割线的颜色
		mRecyclerView.addItemDecoration(componentDecoration);

		mRecyclerView.setOnItemClickListener(this);
		mRecyclerView.useDefaultLoadMore();
		// Load-more calls onLoadMore, which reloads the full list just as onRefresh does.
		mRecyclerView.setLoadMoreListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mInviteRecyclerAdapter = new InviteRecyclerAdapter(mContext);
		// The adapter must be attached before the first load, because the reply handler calls
		// setData, notifyDataSetChanged and getItemCount on it.
		mRecyclerView.setAdapter(mInviteRecyclerAdapter);
		loadDataIfNotLoaded();
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onItemClick(View view, int position) {

	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	private void loadDataIfNotLoaded(){
		if(!hasLoadedData){
			loadData();
		}
	}

	private void loadData(){
		// Set before the request goes out, so a later loadDataIfNotLoaded call for the same view does
		// nothing even if this request fails.
		hasLoadedData = true;
		if(mRefreshLayout!=null) {
			mRefreshLayout.setRefreshing(true);
		}
		String uid = Womedia.getInstance(mContext).getApp().getLoginUser().getUser_id();

		ArrayMap<String,Object> map = new ArrayMap<String,Object>();
		// Action "list" on the same endpoint that InputInviteFragment calls with action "add" to
		// submit a code.
		map.put("action", "list");
		map.put("uid",uid);
		map.put("db", WomediaConstants.DB_VALUE);

		String url = Womedia.getInstance(mContext).getApp().getUrl(WomediaConstants.ROOT_API_URL + "api/d/yaoqing.ashx", map);
		HttpUtilsClient.getHttpClient(mContext).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String responeStr = responseInfo.result;
				try {
					InviteRecordSet beanSet = JsonParser.parseJsonStrToBean(responeStr, InviteRecordSet.class);

					// As with submitting, an error value of "0" means success; a failed or
					// unparseable reply leaves the shown records as they were.
					if (beanSet == null || !"0".equals(beanSet.getError())) {
						//请求失败
						mRecyclerView.loadMoreFinish(false, false);
					} else {
						//请求成功
						List<InviteRecord> data = beanSet.getData();
						mInviteRecordList.clear();
						if (data != null) {
							mInviteRecordList.addAll(data);
						}

						mInviteRecyclerAdapter.setData(mInviteRecordList);
						mInviteRecyclerAdapter.notifyDataSetChanged();

						// The second argument is false in every call; the first is true only when
						// a successful reply has a null or empty data list.
						if (data != null && data.size() != 0) {
							mRecyclerView.loadMoreFinish(false, false);
						} else {
							mRecyclerView.loadMoreFinish(true, false);
						}
					}
				} catch (Exception e){

				}finally {
					mRefreshLayout.setRefreshing(false);
					// This runs after every reply, parse errors included: when the adapter ends up
					// with no items and the saved language is ug-CN, replaceFont is called on the
					// refresh layout with that font file.
					if (mInviteRecyclerAdapter.getItemCount() == 0 && "ug-CN".equals(SPCommonUtil.getLanguage(getContext()))) {
						TypefaceUtil.replaceFont(mRefreshLayout, "fonts/AlmasSoft_Tuz_Tom.ttf");
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network failure the list keeps its previous records and only the spinner
				// and load-more state are reset.
				mRefreshLayout.setRefreshing(false);
				mRecyclerView.loadMoreFinish(false, false);
			}
		});
	}


}
