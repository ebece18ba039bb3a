/*
 * Shows theme colour squares in a RecyclerView, sizing each square to the given width on both
 * sides and filling it with the entry's colour string. Binding marks the entry that matches the
 * theme colour saved through SPCommonUtil as selected, then shows or hides the check mark based on
 * each entry's select flag. A tap saves the tapped colour, moves the select flag to the matching
 * entries, redraws every item and then reports the position and square to the registered listener.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.model.PersonalTheme;
import com.ralnoro.wlmq.utils.SPCommonUtil;

import java.util.List;

public class PersonalThemeAdapter extends RecyclerView.Adapter {
    private List<PersonalTheme> colorsList;
    /**
     * Side length applied to both the width and the height of each square.
     */
    private int width;
    private Context context;

    public PersonalThemeAdapter(List<PersonalTheme> colorsList, int width, Context context) {
        this.colorsList = colorsList;
        this.width = width;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_theme_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // a string it does not recognise.
        viewHolder.tv_bg.setBackgroundColor(Color.parseColor(colorsList.get(position).getColorId()));
        //...设置空间的宽高，来完成对矩形的显示与排序
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.tv_bg.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        viewHolder.tv_bg.setLayoutParams(layoutParams);
        //当前背景
        if(SPCommonUtil.getThemeColor(context).equals(colorsList.get(position).getColorId())){
            colorsList.get(position).setSelect(true);
        }
        //发现有的控件在滑动过程中，它的属性会发生变化，这是因为RecyclerView的复用机制
        if(colorsList.get(position).isSelect()){
            viewHolder.iv_select.setVisibility(View.VISIBLE);
            viewHolder.tv_select.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_select.setVisibility(View.GONE);
            viewHolder.tv_select.setVisibility(View.GONE);
        }

        viewHolder.tv_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of using the bound one, which can be
                // stale after items move.
                int currentPosition = viewHolder.getAdapterPosition();
                SPCommonUtil.saveThemeColor(context,colorsList.get(currentPosition).getColorId());
                //选中当前，其他全设成未选
                for (PersonalTheme personalTheme : colorsList) {
                    if(personalTheme.getColorId() == colorsList.get(currentPosition).getColorId()){
                        personalTheme.setSelect(true);
                    }else{
                        personalTheme.setSelect(false);
                    }
                }
                // A full refresh makes every square redraw its check mark from the updated flags.
                notifyDataSetChanged();
                //点击后让背景色发生改变
                onItemClickListener.onItemClick(currentPosition,viewHolder.tv_bg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView tv_bg;
        TextView tv_select;
        ImageView iv_select;
         public MyViewHolder(View view) {
            super(view);
            tv_bg = view.findViewById(R.id.tv_theme_bg);
            tv_select = view.findViewById(R.id.tv_theme_select);
            iv_select = view.findViewById(R.id.iv_theme_select);
        }

    }

    /**
     * Unlike the package-level OnItemClickListener, this callback also receives the clicked view.
     */
    protected OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


}
