/*
 * Adds a row-tap handler to the auto-play video list that opens TikTok2Activity at the tapped
 * position.
 */
package com.ralnoro.wlmq.fragment;

import android.view.View;

import com.ralnoro.wlmq.adapter.OnItemClickListener;
import com.ralnoro.wlmq.tiktok.TikTok2Activity;

import java.util.ArrayList;

/**
 * 视频标签页：自动播放的视频列表，点条目全屏接着看
 */
public class SeamlessPlayFragment extends RecyclerViewAutoPlayFragment implements OnItemClickListener {

    @Override
    protected void initView(View view) {
        super.initView(view);
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        // Passes a copy of mVideos, so later changes to this list do not alter what was handed
        // over.
        TikTok2Activity.start(getActivity(), position, new ArrayList<>(mVideos), 1);
    }
}
