/*
 * Pages one NewsFragment per news category, handing the category to the fragment factory. Each new
 * fragment also receives the shared tab-selection callback when one was supplied. Tab titles come
 * from the category's cart value, and POSITION_NONE forces the pages to be rebuilt whenever the
 * adapter is notified of a change.
 */
package com.ralnoro.wlmq.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralnoro.wlmq.callback.SelectTabCallback;
import com.ralnoro.wlmq.fragment.NewsFragment;
import com.ralnoro.wlmq.model.NewsClassify;

import java.util.List;

public class NewsPagerFixLeakAdapter extends FragmentStatePagerAdapter {
    private List<NewsClassify> newsClassifys;
    private SelectTabCallback selectTabCallback;

    public NewsPagerFixLeakAdapter(FragmentManager fm, List<NewsClassify> newsClassifys, SelectTabCallback selectTabCallback) {
        super(fm);
        this.newsClassifys = newsClassifys;
        this.selectTabCallback = selectTabCallback;
    }

    @Override
    public int getCount() {
        return newsClassifys == null ? 0 : newsClassifys.size();
    }


    @Override
    public Fragment getItem(int position) {
        // A null or empty category list yields a null fragment; getCount is zero in that case, so
        // the pager has no position to request.
        if (newsClassifys == null || newsClassifys.size() == 0) {
            return null;
        }
        NewsFragment fragment = NewsFragment.newInstance(newsClassifys.get(position));
        if (selectTabCallback != null) {
            fragment.setSelectTabCallback(selectTabCallback);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    public List<NewsClassify> getNewsClassifys() {
        return newsClassifys;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is treated as gone, so notifyDataSetChanged recreates the fragments
        // from the current category list.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return newsClassifys.get(position).getCart();
    }
}
