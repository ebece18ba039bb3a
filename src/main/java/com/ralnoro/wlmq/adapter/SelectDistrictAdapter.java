/*
 * Binds a list of DistrictEntity items to single-text rows and reports which district was tapped.
 * The caller supplies rows with setData and the tap handler with setOnItemClickListener; the
 * adapter keeps the list by reference, and a null list simply shows no rows.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.listener.OnItemClickListener;
import com.ralnoro.wlmq.model.DistrictEntity;

import java.util.List;

/**
 * 选择地区列表：每行一个地区名，点击回调所选地区
 */
public class SelectDistrictAdapter extends RecyclerView.Adapter<SelectDistrictAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<DistrictEntity> list;
    private OnItemClickListener onItemClickListener;

    public SelectDistrictAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, not a copy, then redraws every row.
     */
    public void setData(List<DistrictEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.release_people_voice_pop_states_list_item_ayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.area.setText(list.get(position).getArea());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up by getAdapterPosition at click time, so a row that was
                // reused or shifted since binding reports the district it shows now. A listener
                // must be set before any row can be tapped, because it is called without a null
                // check.
                onItemClickListener.onItemClick(list.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setData, counts as zero rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView area;

        ViewHolder(View view) {
            super(view);
            area = (TextView) view.findViewById(R.id.tv);
        }
    }
}
