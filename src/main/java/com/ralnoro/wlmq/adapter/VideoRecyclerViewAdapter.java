/*
 * Binds Video items to rows with a cover image, a title and a line of duration plus hits. It sends
 * two kinds of tap, each as a position, to optional listeners: a tap on the player area and a tap
 * anywhere else on the row. Each holder tags its row view with itself, so code that has only the
 * View can reach the player container.
 */
package com.ralnoro.wlmq.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.model.Video;
import com.ralnoro.wlmq.utils.BitmapUtilsClient;

import java.util.List;

/**
 * 视频列表：封面、标题、时长和播放数；播放器放进 mPlayerContainer
 */
public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<VideoRecyclerViewAdapter.VideoHolder> {
    private final List<Video> mVideos;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemClickListener mOnItemClickListener;

    public VideoRecyclerViewAdapter(List<Video> videos) {
        // The list is held by reference; the owner changes it in place and then notifies, as
        // RecyclerViewFragment.initData does.
        mVideos = videos;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_screen, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        Video video = mVideos.get(position);
        BitmapUtilsClient.getBitmapUtils(holder.itemView.getContext()).display(holder.mThumb, video.getPicUrl());
        holder.mTitle.setText(video.getTitle());
        // Two spaces separate the values, so a duration "05:20" and hits "300" show as "05:20
        // 300".
        holder.mInfo.setText(video.getDuration() + "  " + video.getHits());
        // Stored so that the click lambdas, fixed when the holder is made, report the position of
        // the item last bound to this holder.
        holder.mPosition = position;
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        mOnItemChildClickListener = onItemChildClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        public FrameLayout mPlayerContainer;
        public int mPosition;
        private final ImageView mThumb;
        private final TextView mTitle;
        private final TextView mInfo;

        VideoHolder(View itemView) {
            super(itemView);
            AspectRatioFrameLayout container = itemView.findViewById(R.id.video_screen_player_container);
            // The height follows the width at 16:9, so a row 1080 pixels wide gets a player area
            // about 608 pixels tall.
            container.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            container.setAspectRatio(16f / 9);
            mPlayerContainer = container;
            mThumb = itemView.findViewById(R.id.video_screen_thumb);
            mTitle = itemView.findViewById(R.id.video_screen_title);
            mInfo = itemView.findViewById(R.id.video_screen_info);
            // The listener fields are read when the tap happens, so listeners set after rows exist
            // still work; with none set, the tap is ignored.
            mPlayerContainer.setOnClickListener(v -> {
                if (mOnItemChildClickListener != null) {
                    mOnItemChildClickListener.onItemChildClick(mPosition);
                }
            });
            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mPosition);
                }
            });
            // RecyclerViewFragment reads this tag to get the holder from a row view, both in its
            // detach listener and in startPlay.
            itemView.setTag(this);
        }
    }
}
