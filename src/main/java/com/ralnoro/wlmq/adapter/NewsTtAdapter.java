/*
 * Lists Huodong entries as title rows, reusing recycled rows through a view holder. Data arrives
 * through setList; until then the list is null and getCount reports zero. Each bound title is
 * marked as selected.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.model.Huodong;

import java.util.List;

public class NewsTtAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Huodong> list;

	public NewsTtAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TtViewHolder holder;
		if (convertView != null) {
			holder = (TtViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_tt_item_layout, parent, false);
			holder = new TtViewHolder();
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			convertView.setTag(holder);
		}
		Huodong ttBean = (Huodong) getItem(position);
		// A null entry leaves the recycled row's previous title on screen.
		if (ttBean != null) {
			holder.title_tv.setText(ttBean.getTitle());
			// A TextView runs marquee scrolling only while it is selected, so long titles can
			// scroll when the layout enables marquee ellipsizing.
			holder.title_tv.setSelected(true);
		}
		return convertView;
	}

	public List<Huodong> getList() {
		return list;
	}

	public void setList(List<Huodong> list) {
		this.list = list;
	}

	static class TtViewHolder {
		TextView title_tv;
	}

}
