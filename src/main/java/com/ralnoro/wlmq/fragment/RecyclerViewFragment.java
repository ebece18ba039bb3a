/*
 * Plays videos inside a list, with one ExoPlayer and one PlayerView shared by all rows. A tap on a
 * row's player area calls startPlay, which detaches the view from any earlier row and attaches it
 * to the tapped row's container; mCurPos records which row holds it. The player is stopped and
 * detached when that row leaves the window and when the fragment pauses or is hidden, and it is
 * released together with the view.
 */
package com.ralnoro.wlmq.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ralnoro.wlmq.adapter.OnItemChildClickListener;
import com.ralnoro.wlmq.adapter.VideoRecyclerViewAdapter;
import com.ralnoro.wlmq.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表：同一时间只有一个播放器，播放时放进该条目的 mPlayerContainer，条目划出屏幕或页面暂停时移除
 */
public class RecyclerViewFragment extends Fragment implements OnItemChildClickListener {
    protected RecyclerView mRecyclerView;
    protected List<Video> mVideos = new ArrayList<>();
    protected VideoRecyclerViewAdapter mAdapter;
    private SimpleExoPlayer mPlayer;
    private PlayerView mPlayerView;
    /**
     * 正在播放的位置，-1 表示没有播放
     */
    private int mCurPos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The RecyclerView is the whole layout, and initView casts the view back, so an override
        // must still pass a RecyclerView.
        View view = new RecyclerView(requireActivity());
        initView(view);
        return view;
    }

    protected void initView(View view) {
        mRecyclerView = (RecyclerView) view;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter shares mVideos by reference, which is why initData changes that list in
        // place instead of replacing it.
        mAdapter = new VideoRecyclerViewAdapter(mVideos);
        mAdapter.setOnItemChildClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                VideoRecyclerViewAdapter.VideoHolder holder = (VideoRecyclerViewAdapter.VideoHolder) view.getTag();
                // Only the row that currently holds the player view triggers a release; other rows
                // leaving the screen are ignored.
                if (mPlayerView.getParent() == holder.mPlayerContainer) {
                    releaseVideoView();
                }
            }
        });
        // The player and its view are rebuilt each time the view is created, which matches the
        // release in onDestroyView.
        mPlayer = new SimpleExoPlayer.Builder(requireActivity()).build();
        mPlayerView = new PlayerView(requireActivity());
        mPlayerView.setPlayer(mPlayer);
    }

    protected void initData(List<Video> videoList) {
        mVideos.clear();
        mVideos.addAll(videoList);
        mAdapter.notifyDataSetChanged();
    }

    protected void startPlay(int position) {
        // Tapping the row that is already playing does nothing.
        if (mCurPos == position) {
            return;
        }
        // The release comes first, so mCurPos is already -1 if the tapped row is not found below.
        releaseVideoView();
        // This returns null for a row that is not currently laid out; in that case nothing plays
        // and mCurPos stays -1.
        View itemView = mRecyclerView.getLayoutManager().findViewByPosition(position);
        if (itemView == null) {
            return;
        }
        ((VideoRecyclerViewAdapter.VideoHolder) itemView.getTag()).mPlayerContainer.addView(mPlayerView);
        // For example, with row 1 playing, a tap on row 3 stops the player, moves the view from
        // row 1 to row 3, loads row 3's mp4 address and sets mCurPos to 3.
        mPlayer.setMediaItem(MediaItem.fromUri(mVideos.get(position).getMp4Fd()));
        mPlayer.prepare();
        mPlayer.play();
        mCurPos = position;
    }

    private void releaseVideoView() {
        mPlayer.stop();
        // The parent check lets this run when nothing is attached, as from onPause with no video
        // playing.
        if (mPlayerView.getParent() != null) {
            ((ViewGroup) mPlayerView.getParent()).removeView(mPlayerView);
        }
        mCurPos = -1;
    }

    @Override
    public void onItemChildClick(int position) {
        startPlay(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseVideoView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            releaseVideoView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released here and a new one is built by initView when the view is created
        // again.
        mPlayer.release();
    }
}
