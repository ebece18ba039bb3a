/*
 * Process-wide audio player wrapping one SimpleExoPlayer, reached through getDefault. init must
 * run before the playback methods, which dereference player without a null check. Every play call
 * builds a ConcatenatingMediaSource from Voice or News audio urls and replaces the whole queue.
 * The paused flag records explicit pauses, while isPaused and isStoped also consult the player's
 * state, so a finished queue reads as paused. ExoPlayerService reads the same player through
 * getPlayer to push progress and drive its overlay.
 */
package com.ralnoro.wlmq.myplayer;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.ralnoro.wlmq.model.Data;
import com.ralnoro.wlmq.model.News;
import com.ralnoro.wlmq.model.Voice;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * 全局唯一的音频播放器。列表播放时循环整个列表，单条新闻播完即停。
 */
public class ExoPlayerManager {
    private static ExoPlayerManager instance;

    private SimpleExoPlayer player;
    private DefaultMediaSourceFactory mediaSourceFactory;
    private MediaSource mediaSource;
    private boolean paused;
    /**
     * Shared by callers of Util.getStringForTime so that time strings reuse one buffer;
     * StringBuilder is not synchronized, so use both from one thread.
     */
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    public static synchronized ExoPlayerManager getDefault() {
        if (instance == null) {
            instance = new ExoPlayerManager();
        }
        return instance;
    }

    public void init(Context context) {
        // A second init is ignored, so the first player and factory stay in use for the whole
        // process.
        if (player == null) {
            // With the application context, the long-lived player and factory do not keep the
            // calling Activity alive.
            Context app = context.getApplicationContext();
            player = new SimpleExoPlayer.Builder(app).build();
            mediaSourceFactory = new DefaultMediaSourceFactory(app);
        }
    }

    SimpleExoPlayer getPlayer() {
        return player;
    }

    /** 列表：每条 Data 取第一个 Voice，从第 0 条开始播放 */
    public void startRadio(List<Data<Voice>> list) {
        play(list);
    }

    /**
     * Same as startRadio: the queue is replaced and restarts at index 0, and nothing is appended.
     */
    public void addAll(List<Data<Voice>> list) {
        play(list);
    }

    public void backStart(List<Data<Voice>> list) {
        play(list);
    }

    public void startRadioNews(News news) {
        // Repeat is turned off before start so the single item stops in STATE_ENDED instead of
        // looping; isPaused and isStoped then report it.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        start(new ConcatenatingMediaSource(source(news.getAudio_url(), news.getTitle())));
    }

    /**
     * Each Data contributes only its first Voice, so every inner list must hold at least one. A
     * list of 3 yields sources 0 to 2; playback starts at 0 and, with REPEAT_MODE_ALL, wraps back
     * to 0 after 2.
     */
    private void play(List<Data<Voice>> list) {
        MediaSource[] sources = new MediaSource[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Voice voice = list.get(i).getList().get(0);
            sources[i] = source(voice.getAudio_url(), voice.getTitle());
        }
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        start(new ConcatenatingMediaSource(sources));
    }

    private MediaSource source(String url, String title) {
        MediaItem item = new MediaItem.Builder()
                .setUri(url)
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(title).build())
                .build();
        return mediaSourceFactory.createMediaSource(item);
    }

    private void start(MediaSource source) {
        // The source is remembered so getMediaSource can hand back the current queue;
        // setMediaSource drops whatever was queued before.
        mediaSource = source;
        player.setMediaSource(source);
        player.prepare();
        player.play();
        paused = false;
    }

    /** 跳到下一条，从 positionMs 处开始 */
    public void nextStart(int positionMs) {
        // The next index respects the repeat mode, so with REPEAT_MODE_ALL the last item wraps to
        // index 0.
        player.seekTo(player.getNextWindowIndex(), positionMs);
        player.play();
        paused = false;
    }

    public void pauseRadio() {
        player.pause();
        paused = true;
    }

    public void resumeRadio() {
        // 播放结束后再点播放，从头开始
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            // On an ended player, play alone would stay at the end; seeking to the default
            // position of item 0 restarts the queue.
            player.seekToDefaultPosition(0);
        }
        player.play();
        paused = false;
    }

    /** 暂停了，或已经播放结束（再点播放从头开始） */
    public boolean isPaused() {
        // The null check lets callers ask before init has run.
        return paused || (player != null && player.getPlaybackState() == Player.STATE_ENDED);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** 没有加载任何音频，或已经播放结束 */
    public boolean isStoped() {
        if (player == null) {
            return true;
        }
        int state = player.getPlaybackState();
        // IDLE covers both nothing prepared yet and playback stopped by an error. ENDED is only
        // reached by a queue that does not repeat.
        return state == Player.STATE_IDLE || state == Player.STATE_ENDED;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void seekToTimeBarPosition(long positionMs) {
        player.seekTo(positionMs);
    }

    public StringBuilder getFormatBuilder() {
        return formatBuilder;
    }

    public Formatter getFormatter() {
        return formatter;
    }
}
