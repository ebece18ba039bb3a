/*
 * Fills a list of live news rows, one row per Newses group, reusing recycled rows through a view
 * holder. Images load through the injected BitmapUtils with a default image for loading and
 * failure. Titles turn gray when the news id is a key in readNewsMap and black otherwise, and a
 * shortened description plus a live label with an icon complete the row. The list stays null until
 * setList is called, and getCount reports zero meanwhile.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.Newses;

import java.util.List;

public class NewsLiveAdapter extends BaseAdapter {
	private Context context;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater mInflater;
	/**
	 * Keys are news ids; only the presence of a key is checked, and the values are never read
	 * here.
	 */
	private ArrayMap<String, String> readNewsMap;
	private List<Newses> list;

	public NewsLiveAdapter(Context context, BitmapUtils bitmapUtils,
			ArrayMap<String, String> readNewsMap) {
		this.context = context;
		this.mBitmapUtils = bitmapUtils;
		this.readNewsMap = readNewsMap;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public NewsLiveAdapter(Context context, BitmapUtils bitmapUtils) {
		this.context = context;
		this.mBitmapUtils = bitmapUtils;
		// Starts with an empty map, so every title is drawn in black.
		readNewsMap = new ArrayMap<String, String>();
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
		NewsViewHolder holder;
		if (convertView != null) {
			holder = (NewsViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_layout, parent, false);
			holder = new NewsViewHolder();
			holder.news_item_image = (ImageView) convertView.findViewById(R.id.news_item_image);
			holder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
			convertView.setTag(holder);
		}
		Newses newses = (Newses) getItem(position);
		// Set again on every bind, so these defaults govern each display call in the loop below.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		// Every pass writes the same four views, so the row ends up showing the last News of the
		// group; an empty group leaves the recycled row's previous content in place.
		for (News news : newses.getList()) {
			mBitmapUtils.display(holder.news_item_image, news.getPic());
			holder.news_item_title.setText(news.getTitle());

			if (readNewsMap.containsKey(news.getId())) {
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
			}
			String des = news.getDes();
			if (des != null) {
				// Descriptions over 33 characters are cut to their first 30 plus an ellipsis: a
				// 40-character text shows 30 characters and "...", while a 33-character text is
				// shown whole.
				if (des.length() > 33) {
					holder.subtitle.setText(des.substring(0, 30) + "...");
				} else {
					holder.subtitle.setText(des);
				}
			} else {
				holder.subtitle.setText(news.getDes());
			}
			Drawable liveIcon = context.getResources().getDrawable(R.drawable.news_item_live_icon);
			// Drawables given to setCompoundDrawables need explicit bounds, so the icon is sized
			// to its minimum dimensions before it is attached.
			liveIcon.setBounds(0, 0, liveIcon.getMinimumWidth(), liveIcon.getMinimumHeight());
			holder.news_item_type.setCompoundDrawables(liveIcon, null, null, null);
			holder.news_item_type.setText(R.string.live);
			holder.news_item_type.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	static class NewsViewHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView subtitle;
		TextView news_item_type;
	}

	public List<Newses> getList() {
		return list;
	}

	public void setList(List<Newses> list) {
		this.list = list;
	}

}
