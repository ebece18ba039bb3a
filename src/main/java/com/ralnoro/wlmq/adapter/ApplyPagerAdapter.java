/*
 * Pager for the live page that reuses InviteFriendsAdapter unchanged: one fragment per page, with
 * the title taken from the same index.
 */
package com.ralnoro.wlmq.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * 直播页面的ViewPager适配器（直播、评论两页），与InviteFriendsAdapter相同
 */
public class ApplyPagerAdapter extends InviteFriendsAdapter {

    public ApplyPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments, titles);
    }
}
