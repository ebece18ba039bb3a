/*
 * Feeds a ListView with Comment rows, each showing the author's head image through the supplied
 * BitmapUtils plus the author, date and text. The adapter keeps the caller's list object itself,
 * so changes made through getList() appear after notifyDataSetChanged.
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
import com.ralnoro.wlmq.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻评论列表的适配器：头像、作者、时间、内容
 */
public class CommentAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private BitmapUtils mBitmapUtils;
    /**
     * Never null: starts empty, and setList swaps null for a new empty list.
     */
    private List<Comment> list = new ArrayList<Comment>();

    public CommentAdapter(Context context, BitmapUtils mBitmapUtils) {
        this.mBitmapUtils = mBitmapUtils;
        mInflater = LayoutInflater.from(context);
    }

    public List<Comment> getList() {
        // Returns the live backing list, not a copy; adding to it changes what getCount reports.
        return list;
    }

    /**
     * Callers pass null for an empty page and then add to getList(), so null is kept as an empty list.
     */
    public void setList(List<Comment> list) {
        this.list = list == null ? new ArrayList<Comment>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Comment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // happen only once per inflated row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.comment_list_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        Comment comment = getItem(position);
        mBitmapUtils.display(holder.head, comment.getUser_head());
        holder.author.setText(comment.getComment_author());
        holder.date.setText(comment.getComment_date());
        holder.content.setText(comment.getComment_content());
        return convertView;
    }

    static class ViewHolder {
        ImageView head;
        TextView author;
        TextView date;
        TextView content;

        ViewHolder(View view) {
            head = (ImageView) view.findViewById(R.id.user_head);
            author = (TextView) view.findViewById(R.id.comment_author);
            date = (TextView) view.findViewById(R.id.comment_date);
            content = (TextView) view.findViewById(R.id.comment_content);
        }
    }
}
