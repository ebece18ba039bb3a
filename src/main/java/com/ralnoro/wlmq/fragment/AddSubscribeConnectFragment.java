/*
 * Shows the Gzh list handed in through the constructor and opens SubscribeListActivity for a
 * tapped row. Alongside that list it keeps userList, which holds every Gzh row found in the local
 * database. Both lists, the database and the handler go to the adapter. dataChange reloads
 * userList from the database, posts DATA_CHANGE to the handler and redraws the list.
 */
package com.ralnoro.wlmq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.activity.SubscribeListActivity;
import com.ralnoro.wlmq.adapter.AddSubscribeConnectAdapter;
import com.ralnoro.wlmq.model.Gzh;
import com.ralnoro.wlmq.model.Subscribe;
import com.ralnoro.wlmq.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class AddSubscribeConnectFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private final static int DATA_CHANGE = 0x3BE;
	/**
	 * Request code for SubscribeListActivity. The host activity starts it, so the result goes to
	 * the host's onActivityResult and not to this fragment.
	 */
	private final static int SUBSCRIBE_LIST_REQUEST = 0x3F5;

	private List<Gzh> list;
	private List<Gzh> userList;

	private DbUtils db;

	@ViewInject(R.id.add_subscribe_connect_listview)
	private ListView add_subscribe_connect_listview;

	private AddSubscribeConnectAdapter adapter;

	private Handler mHandler;

	public AddSubscribeConnectFragment() {
		super();
	}

	public AddSubscribeConnectFragment(List<Gzh> list, Handler mHandler) {
		super();
		this.list = list;
		this.mHandler = mHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_add_subscribe_connect_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// This call must come before the adapter is built, because it sets db and userList, which
		// the constructor call below passes on.
		resetUserList();

		adapter = new AddSubscribeConnectAdapter(db, getActivity(), list,
				userList, mHandler);
		add_subscribe_connect_listview.setAdapter(adapter);
		add_subscribe_connect_listview
				.setOnItemClickListener(AddSubscribeConnectFragment.this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Gzh gzh = list.get(position);

		// Only gzhid and sourcename are copied into the Subscribe. It travels to
		// SubscribeListActivity as a JSON string extra.
		Subscribe mSubscribe = new Subscribe();
		mSubscribe.setGzhid(gzh.getGzhid());
		mSubscribe.setSourcename(gzh.getSourcename());

		Intent intent = new Intent(getActivity(), SubscribeListActivity.class);
		intent.putExtra("subscribe",
				JsonParser.parseBeanToJson(mSubscribe));
		getActivity().startActivityForResult(intent,
				SUBSCRIBE_LIST_REQUEST);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.no_change);
	}

	/**
	 * Needs onViewCreated to have run, since adapter is created there. userList is reloaded first,
	 * so the handler message and the redraw both follow the current database rows.
	 */
	public void dataChange() {
		resetUserList();
		mHandler.sendEmptyMessage(DATA_CHANGE);
		adapter.notifyDataSetChanged();
	}

	private final void resetUserList() {
		// Clearing in place keeps the same List object that was handed to the adapter, so any
		// reference the adapter kept sees the reloaded rows.
		if (userList != null) {
			userList.clear();
		} else {
			userList = new ArrayList<Gzh>();
		}

		db = Womedia.getInstance(getActivity()).getApp().getDb();
		List<Gzh> tempList = null;
		// A DbException or a null result leaves userList empty instead of failing.
		try {
			tempList = db.findAll(Gzh.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (tempList != null) {
			userList.addAll(tempList);
		}
	}

}
