/*
 * Pages through the caller's prebuilt ImageViews: each page adds its view to the pager, and
 * destroying the page takes the view back out.
 */
package com.ralnoro.wlmq.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 轮播图的页面适配器，每页一个ImageView
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final ArrayList<ImageView> views;

    public ImagePagerAdapter(ArrayList<ImageView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = views.get(position);
        // A view can have only one parent, so destroyItem must remove it before the pager can add
        // it again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
