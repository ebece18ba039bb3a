/*
 * Topic news list drawn with NewsAdapter rows; each instance starts with its own empty read-news
 * map and passes no channel.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.BitmapUtils;

/**
 * 专题新闻列表，行与首页新闻列表相同；用带屏幕宽度的构造方法，图片行才有尺寸
 */
public class SpecialAdapter extends NewsAdapter {

    public SpecialAdapter(Context context, BitmapUtils mBitmapUtils, String topicid) {
        super(context, mBitmapUtils, new ArrayMap<String, String>(), null, LayoutInflater.from(context));
    }
}
