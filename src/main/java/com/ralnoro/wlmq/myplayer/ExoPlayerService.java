/*
 * Bound service that bridges the shared ExoPlayerManager player to one page. initListener attaches
 * a single Player.Listener and starts a main-thread loop that pushes position, duration, buffered
 * position and their formatted strings to the registered OnProgressLis every second. Player events
 * forward the play state to that listener and refresh a floating overlay, which showWindow adds
 * through WindowManager and dismissWindow removes. Unbinding clears the listener, which ends the
 * loop on its next tick. onDestroy removes the loop, the overlay and the player listener.
 * ExoPlayerManager.init must have run before initListener, the loop or the overlay buttons touch
 * the player.
 */
package com.ralnoro.wlmq.myplayer;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.activity.ExoPlayerActivity;

/**
 * 后台播放服务：既被启动又被绑定，页面销毁后音频继续播放。
 * 每秒向页面推送一次进度，并管理退出页面后的悬浮小播放器。
 */
public class ExoPlayerService extends Service {

    private final MusicBinder binder = new MusicBinder();
    /**
     * The handler uses the main looper, so progress callbacks and overlay updates run on the UI
     * thread, where the player and views are used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds a single listener: setOnProgressLis replaces any previous page, and onUnbind clears
     * it.
     */
    private OnProgressLis onProgressLis;
    private Player.Listener playerListener;
    private View floatView;
    private TextView floatTitle;
    private TextView floatSwitch;

    public class MusicBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    public interface OnProgressLis {
        void onPositionChanged(long position);

        void onDurationChanged(long duration);

        void onBufferedPositionChanged(long bufferedPosition);

        void onCurTimeStringChanged(String curTime);

        void onDurationTimeStringChanged(String durationTime);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /** 播放器自动切到下一条时调用 */
        void setView();
    }

    /**
     * Reschedules itself every 1000 ms, but only while a listener is set. Once the listener is
     * null the chain ends and only initListener starts it again.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // 页面解绑后停止推送，initListener 时重新开始
            if (onProgressLis == null) {
                return;
            }
            ExoPlayerManager manager = ExoPlayerManager.getDefault();
            SimpleExoPlayer player = manager.getPlayer();
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            onProgressLis.onPositionChanged(position);
            onProgressLis.onDurationChanged(duration);
            onProgressLis.onBufferedPositionChanged(player.getBufferedPosition());
            // getStringForTime clears the shared builder on each call and returns a new String, so
            // the two formatted values do not overwrite each other.
            onProgressLis.onCurTimeStringChanged(Util.getStringForTime(manager.getFormatBuilder(), manager.getFormatter(), position));
            onProgressLis.onDurationTimeStringChanged(Util.getStringForTime(manager.getFormatBuilder(), manager.getFormatter(), duration));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to restart it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 页面已解绑，不再持有它
        onProgressLis = null;
        // Returning false asks the system not to call onRebind. A page that binds again must
        // register its listener and call initListener anew.
        return false;
    }

    /**
     * Returns this so a caller can chain initListener right after registering.
     */
    public ExoPlayerService setOnProgressLis(OnProgressLis onProgressLis) {
        this.onProgressLis = onProgressLis;
        return this;
    }

    public void initListener() {
        // The guard keeps a single player listener however often initListener runs, so state
        // callbacks are never doubled.
        if (playerListener == null) {
            playerListener = new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    notifyState();
                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    notifyState();
                }

                @Override
                public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                    // Only automatic transitions, where an item played to its end, ask the page to
                    // redraw. Seeks such as nextStart are left to the caller that made them.
                    if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO && onProgressLis != null) {
                        onProgressLis.setView();
                    }
                    updateWindow();
                }
            };
            ExoPlayerManager.getDefault().getPlayer().addListener(playerListener);
        }
        // Removing before posting leaves exactly one loop running, even when initListener is
        // called while a loop is still alive.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    private void notifyState() {
        SimpleExoPlayer player = ExoPlayerManager.getDefault().getPlayer();
        if (onProgressLis != null) {
            onProgressLis.onPlayerStateChanged(player.getPlayWhenReady(), player.getPlaybackState());
        }
        updateWindow();
    }

    public void showWindow() {
        // At most one overlay exists; a repeated call while it is shown does nothing.
        if (floatView != null) {
            return;
        }
        floatView = LayoutInflater.from(this).inflate(R.layout.float_player_window, null);
        floatTitle = floatView.findViewById(R.id.float_player_title);
        floatSwitch = floatView.findViewById(R.id.float_player_switch);
        floatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回到播放页
                Intent intent = new Intent(ExoPlayerService.this, ExoPlayerActivity.class);
                // NEW_TASK is required to start an Activity from a Service context;
                // REORDER_TO_FRONT brings an existing player page forward instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                dismissWindow();
            }
        });
        floatSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads playWhenReady rather than the manager's paused flag, so it
                // follows the player's own intent to play.
                if (ExoPlayerManager.getDefault().getPlayer().getPlayWhenReady()) {
                    ExoPlayerManager.getDefault().pauseRadio();
                } else {
                    ExoPlayerManager.getDefault().resumeRadio();
                }
            }
        });
        floatView.findViewById(R.id.float_player_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pauses but leaves the queue loaded, so resumeRadio can continue from the
                // same spot later.
                ExoPlayerManager.getDefault().pauseRadio();
                dismissWindow();
            }
        });
        // Android O and later accept only TYPE_APPLICATION_OVERLAY for app overlays, and older
        // versions use TYPE_PHONE. Either one needs the draw-over-other-apps permission that
        // FloatWindowManager checks.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input and touches outside the small window to the screen
        // behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        // With BOTTOM gravity, y is an offset upward from the bottom edge: on a display 1920 px
        // tall the window sits 320 px above it.
        params.y = getResources().getDisplayMetrics().heightPixels / 6;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(floatView, params);
        // Fills in the title and button at once rather than waiting for the next player event.
        updateWindow();
    }

    public void dismissWindow() {
        if (floatView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(floatView);
            // Setting the view to null lets isWindowDismiss report the state and makes a second
            // dismiss a no-op.
            floatView = null;
        }
    }

    public boolean isWindowDismiss() {
        return floatView == null;
    }

    private void updateWindow() {
        if (floatView == null) {
            return;
        }
        SimpleExoPlayer player = ExoPlayerManager.getDefault().getPlayer();
        MediaItem item = player.getCurrentMediaItem();
        // The title comes from the metadata ExoPlayerManager attached to each MediaItem; with
        // nothing queued, the text is cleared.
        floatTitle.setText(item == null ? null : item.mediaMetadata.title);
        floatSwitch.setText(player.getPlayWhenReady() ? R.string.player_float_pause : R.string.player_float_play);
    }

    @Override
    public void onDestroy() {
        // The loop is stopped first so it does not run on after destroy. The player belongs to
        // ExoPlayerManager and is not released here.
        handler.removeCallbacks(progressRunnable);
        dismissWindow();
        if (playerListener != null) {
            ExoPlayerManager.getDefault().getPlayer().removeListener(playerListener);
        }
        super.onDestroy();
    }
}
