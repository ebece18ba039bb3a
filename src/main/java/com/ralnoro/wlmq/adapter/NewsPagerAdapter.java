/*
 * Pages fragments from a list of fragment classes, creating a fresh instance by reflection each
 * time the pager asks for a page. Returning POSITION_NONE makes every data change destroy and
 * rebuild all pages.
 */
package com.ralnoro.wlmq.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Class<? extends Fragment>> fragments;

	public NewsPagerAdapter(FragmentManager fm, ArrayList<Class<? extends Fragment>> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		try {
			// newInstance needs an accessible no-argument constructor; on either reflective
			// failure the stack trace is printed and null is returned.
			return fragments == null ? null : fragments.get(position).newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public ArrayList<Class<? extends Fragment>> getFragments() {
		return fragments;
	}

	@Override
	public int getItemPosition(Object object) {
		// 切换栏目，刷新栏目
		return POSITION_NONE;
	}
}
