/*
 * RecyclerView adapter for the audio list. Each row shows the title of the first Voice in its Data
 * entry, in red when that Voice is the checked one. Clicks go to a ClickInterface the activity
 * supplies, along with the holder's current adapter position.
 */
package com.ralnoro.wlmq.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.model.Data;
import com.ralnoro.wlmq.model.Voice;

import java.util.List;

/**
 * 音频播放列表：每行一个标题，正在播放的一条(ischeck)用主题色显示
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    private List<Data<Voice>> list;
    private ClickInterface clickInterface;

    public void setData(List<Data<Voice>> list) {
        this.list = list;
    }

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.release_people_voice_pop_states_list_item_ayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each Data entry must hold at least one Voice; only index 0 is shown and tested for
        // ischeck.
        Voice voice = list.get(position).getList().get(0);
        holder.title.setText(voice.getTitle());
        // The color is set on every bind in both directions, so a recycled row never keeps the red
        // of an earlier item.
        holder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                voice.isIscheck() ? R.color.theme_red_color : R.color.black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity sets the listener only after the list is laid out.
                if (clickInterface != null) {
                    // getAdapterPosition gives the position at click time, which can differ from
                    // the bind position after changes; it is NO_POSITION (-1) while layout changes
                    // are pending.
                    clickInterface.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setData is called.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv);
        }
    }

    public interface ClickInterface {
        void onItemClick(View view, int position);
    }
}
