/*
 * Supplies scrolling titles: getCount gives the number of Huodong items, and getView builds a
 * single-line TextView for one of them that fills its parent, is centred vertically and is cut
 * with an ellipsis at the end.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.wlmq.model.Huodong;

import java.util.List;

/**
 * 快讯滚动标题的适配器，每条一个标题
 */
public class SimpleMarqueeAdapter {
    private final Context context;
    private final List<Huodong> list;

    public SimpleMarqueeAdapter(Context context, List<Huodong> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public View getView(int position) {
        // Each call returns a new TextView; nothing is cached or recycled.
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The size is in scaled pixels, so it follows the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(0xFF333333);
        // 不消费点击，由列表条目处理
        textView.setClickable(false);
        textView.setText(list.get(position).getTitle());
        return textView;
    }
}
