/*
 * Search result list that reuses the NewsAdapter rows unchanged, passing on the caller's bitmap
 * loader, read-news map and channel together with an inflater taken from the context.
 */
package com.ralnoro.wlmq.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.wlmq.model.NewsClassify;

/**
 * 搜索结果列表，行与首页新闻列表相同
 */
public class SearchAdapter extends NewsAdapter {

    public SearchAdapter(Context context, BitmapUtils mBitmapUtils, ArrayMap<String, String> readNewsMap, NewsClassify newsClassify) {
        super(context, mBitmapUtils, readNewsMap, newsClassify, LayoutInflater.from(context));
    }
}
