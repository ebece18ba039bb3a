/*
 * Shows a list of plain strings, one per row, reusing recycled rows through a view holder. The
 * strings come from setList; until then the list is null and getCount reports zero. getView hands
 * off to a private helper that inflates or reuses the row and writes the string at that position.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoro.wlmq.R;

import java.util.List;

public class ReleasPopAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> list;

	public ReleasPopAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public String getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initNewsClueConvertView(position, convertView, parent);
	}

	private View initNewsClueConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// Inflating against the parent with attachToRoot false keeps the row's XML layout
			// params and leaves attaching the row to the list.
			convertView = mInflater.inflate(R.layout.release_people_voice_pop_states_list_item_ayout, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		}
		holder.tv.setText(getItem(position));
		return convertView;
	}

	static class ViewHolder {
		TextView tv;
	}

}
