/*
 * Full-screen vertical pager over a Serializable list of Video taken from the Intent. One
 * SimpleExoPlayer is moved between page views with PlayerView.switchTargetView. Selecting a page
 * runs startPlay, which records mCurPos, attaches the player to that page's view if it is already
 * bound, and loads that Video's mp4 address. A page bound later attaches itself in
 * onBindViewHolder when its position equals mCurPos, and recycling the page that owns the player
 * detaches it. The player pauses and resumes with the Activity and is released in onDestroy.
 */
package com.ralnoro.wlmq.tiktok;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏竖向滑动播放视频，一页一个，循环播放；所有页共用一个播放器，只挂在当前页上
 */
public class TikTok2Activity extends AppCompatActivity {
    private static final String INDEX = "index";
    private static final String VIDEOS = "videos";
    private List<Video> mVideos;
    private ViewPager2 mViewPager;
    private SimpleExoPlayer mPlayer;
    private PlayerView mPlayerView;
    /**
     * -1 matches no page, so the first startPlay always runs.
     */
    private int mCurPos = -1;

    public static void start(Context context, int index, ArrayList<Video> videos, int flag) {
        Intent intent = new Intent(context, TikTok2Activity.class);
        intent.putExtra(INDEX, index);
        // ArrayList is Serializable, so the list travels as a serializable extra and is read back
        // in onCreate with getSerializableExtra.
        intent.putExtra(VIDEOS, videos);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiktok_screen);
        mVideos = (List<Video>) getIntent().getSerializableExtra(VIDEOS);
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        // REPEAT_MODE_ONE loops the single media item that startPlay sets.
        mPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        mViewPager = findViewById(R.id.tiktok_screen_pager);
        mViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        mViewPager.setAdapter(new PageAdapter());
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                startPlay(position);
            }
        });
        int index = getIntent().getIntExtra(INDEX, 0);
        // Jumps without a smooth scroll. onPageSelected may also fire for this index, and the
        // mCurPos check in startPlay keeps the video from loading twice.
        mViewPager.setCurrentItem(index, false);
        startPlay(index);
        findViewById(R.id.tiktok_screen_back).setOnClickListener(v -> finish());
    }

    private void startPlay(int position) {
        if (position == mCurPos) {
            return;
        }
        mCurPos = position;
        // 当前页还没创建时，在 onBindViewHolder 里挂上播放器
        RecyclerView.ViewHolder holder = ((RecyclerView) mViewPager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        if (holder != null) {
            attach(((PageHolder) holder).playerView);
        }
        // setMediaItem replaces the previous video, so only the selected page's video is loaded.
        mPlayer.setMediaItem(MediaItem.fromUri(mVideos.get(position).getMp4Fd()));
        mPlayer.prepare();
        mPlayer.play();
    }

    private void attach(PlayerView playerView) {
        // switchTargetView moves the player from the old view, which may be null, to the new one
        // without rebuilding the player.
        PlayerView.switchTargetView(mPlayer, mPlayerView, playerView);
        mPlayerView = playerView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sound stops when the Activity leaves the foreground; onResume plays again from the same
        // position.
        mPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.release();
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tiktok_screen, parent, false));
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            holder.title.setText(mVideos.get(position).getTitle());
            // A page bound after startPlay picks up the player here; pages at other positions show
            // no video.
            if (position == mCurPos) {
                attach(holder.playerView);
            }
        }

        @Override
        public void onViewRecycled(PageHolder holder) {
            // Only the holder that currently shows the player is detached. Clearing mPlayerView
            // makes the next attach start from a null old view.
            if (holder.playerView == mPlayerView) {
                holder.playerView.setPlayer(null);
                mPlayerView = null;
            }
        }

        @Override
        public int getItemCount() {
            return mVideos.size();
        }
    }

    private static class PageHolder extends RecyclerView.ViewHolder {
        final PlayerView playerView;
        final TextView title;

        PageHolder(View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.tiktok_screen_player);
            title = itemView.findViewById(R.id.tiktok_screen_title);
        }
    }
}
