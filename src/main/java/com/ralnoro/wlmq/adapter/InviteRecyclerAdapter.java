/*
 * Shows invite records in a RecyclerView using the comment row layout with its content line
 * hidden. Head images load through the BitmapUtils from BitmapUtilsClient, with the default head
 * icon shown while loading and after a failure.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.model.InviteRecord;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;

import java.util.List;

/**
 * 邀请记录列表：被邀请人的头像、昵称、时间
 */
public class InviteRecyclerAdapter extends RecyclerView.Adapter<InviteRecyclerAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private BitmapUtils mBitmapUtils;
    private List<InviteRecord> list;

    public InviteRecyclerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(context);
        // The same icon serves as placeholder and failure image, so a missing avatar looks the
        // same as one still loading.
        mBitmapUtils.configDefaultLoadingImage(R.drawable.comment_list_item_head_icon);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.comment_list_item_head_icon);
    }

    /**
     * Keeps the caller's list; the caller refills it and calls notifyDataSetChanged.
     */
    public void setData(List<InviteRecord> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the comment row layout; ViewHolder maps its author and date views to name and
        // date.
        return new ViewHolder(mInflater.inflate(R.layout.comment_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InviteRecord record = list.get(position);
        mBitmapUtils.display(holder.head, record.getUser_head());
        holder.name.setText(record.getDisplay_name());
        holder.date.setText(record.getDat());
    }

    @Override
    public int getItemCount() {
        // A null list before setData gives zero items, so the RecyclerView can be attached before
        // data arrives.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView head;
        TextView name;
        TextView date;

        ViewHolder(View view) {
            super(view);
            head = (ImageView) view.findViewById(R.id.user_head);
            name = (TextView) view.findViewById(R.id.comment_author);
            date = (TextView) view.findViewById(R.id.comment_date);
            // The content line is hidden because an invite record has no text to show there.
            view.findViewById(R.id.comment_content).setVisibility(View.GONE);
        }
    }
}
