/*
 * Feeds a ListView with PeopleVoice rows using the news item layout. Each row shows the picture,
 * title and body text, with the date placed in the view the news list uses for its type label.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.model.PeopleVoice;

import java.util.ArrayList;
import java.util.List;

/**
 * 爆料列表的适配器：图片、标题、内容、时间
 */
public class EveryoneVoiceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private BitmapUtils mBitmapUtils;
    /**
     * Never null: starts empty, and setList replaces null with a new empty list; getList returns
     * this same object.
     */
    private List<PeopleVoice> list = new ArrayList<PeopleVoice>();

    public EveryoneVoiceAdapter(Context context, BitmapUtils mBitmapUtils) {
        this.mBitmapUtils = mBitmapUtils;
        mInflater = LayoutInflater.from(context);
    }

    public List<PeopleVoice> getList() {
        return list;
    }

    /**
     * Callers pass null for an empty page and then add to getList(), so null is kept as an empty list.
     */
    public void setList(List<PeopleVoice> list) {
        this.list = list == null ? new ArrayList<PeopleVoice>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PeopleVoice getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            // Recycled rows reuse the holder stored in their tag; only new rows are inflated and
            // looked up.
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        PeopleVoice voice = getItem(position);
        // 没有图片时显示默认图片
        mBitmapUtils.display(holder.image, voice.getPic());
        holder.title.setText(voice.getCart());
        holder.content.setText(voice.getCon());
        holder.date.setText(voice.getDat());
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView content;
        TextView date;

        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.news_item_image);
            title = (TextView) view.findViewById(R.id.news_item_title);
            content = (TextView) view.findViewById(R.id.subtitle);
            // The date goes into news_item_type and the body into subtitle, the ids this shared
            // layout defines.
            date = (TextView) view.findViewById(R.id.news_item_type);
        }
    }
}
