/*
 * Grid adapter for channel editing, backed by the caller's NewsClassify list, which it edits in
 * place. While a cell is dragged, setHidePosition and exchange keep that cell invisible at its
 * moving slot. remove and add move channels between grids and refresh the view.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.model.NewsClassify;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道编辑网格的适配器。isUserChannels为true时是已订阅频道（可拖动排序）
 */
public class DragViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<NewsClassify> channelList;
    private final boolean isUserChannels;
    /** 拖动中的条目位置，该位置不显示 */
    private int hidePosition = -1;

    public DragViewAdapter(Context context, List<NewsClassify> list, boolean isUserChannels) {
        this.context = context;
        // The caller's list is used directly, so remove, add and exchange change it too; null
        // becomes a private empty list.
        this.channelList = list == null ? new ArrayList<NewsClassify>() : list;
        this.isUserChannels = isUserChannels;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public NewsClassify getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.channel_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getCart());
        // Visibility is reset on every bind, so a recycled cell shows again and only the cell at
        // hidePosition stays hidden.
        convertView.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    public List<NewsClassify> getChannelLst() {
        return channelList;
    }

    public boolean isUserChannels() {
        return isUserChannels;
    }

    public void setHidePosition(int position) {
        // Passing -1 shows every cell.
        hidePosition = position;
        notifyDataSetChanged();
    }

    /**
     * 把from位置的频道移到to位置，隐藏位置跟随
     */
    public void exchange(int from, int to) {
        // Example: list [A,B,C,D] with exchange(0,2): remove(0) gives [B,C,D], then add(2,A) gives
        // [B,C,A,D]. A ends at index 2, and that slot is hidden.
        channelList.add(to, channelList.remove(from));
        setHidePosition(to);
    }

    public NewsClassify remove(int position) {
        NewsClassify classify = channelList.remove(position);
        notifyDataSetChanged();
        return classify;
    }

    public void add(NewsClassify classify) {
        channelList.add(classify);
        notifyDataSetChanged();
    }
}
