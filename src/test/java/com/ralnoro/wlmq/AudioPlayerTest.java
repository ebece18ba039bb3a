/*
 * Robolectric tests of ExoPlayerActivity in two modes: single-article mode, reached from an
 * article's listen button with type "1", and list mode, opened directly with type "2". setUp
 * builds ExoPlayerService and registers its binder for bindService, so the activity binds to that
 * very instance; the service's window manager shadow then shows whether the floating player is up.
 * Both tests read the queue of the player that ExoPlayerManager.getDefault() shares, through
 * queued(). Waits for loading go through AppDriver.until, while the list steps are checked right
 * after each tap.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.ralnoro.wlmq.activity.ExoPlayerActivity;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.myplayer.ExoPlayerManager;
import com.ralnoro.wlmq.myplayer.ExoPlayerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The audio player: one article's audio from its page, the voice list with next, previous and the list popup, the floating player. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();
    /**
     * Kept so the tests can reach the service's window manager and the activities it starts.
     */
    private ExoPlayerService service;

    @Before
    public void setUp() throws Exception {
        // Robolectric runs no service on bindService: hand the activity the service's own binder
        Context app = RuntimeEnvironment.getApplication();
        // The service is only created, not started, and onBind gets a null intent; the binder it
        // returns is what the activity receives on binding.
        service = Robolectric.buildService(ExoPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExoPlayerService.class), service.onBind(null));
    }

    private static List<String> queued() {
        // The cast assumes the manager's source is a ConcatenatingMediaSource; any other source
        // throws ClassCastException.
        ConcatenatingMediaSource source = (ConcatenatingMediaSource) ExoPlayerManager.getDefault().getMediaSource();
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < source.getSize(); i++) {
            // Only the last path segment is kept, for example "n134.wav", so the comparisons don't
            // depend on the host.
            uris.add(source.getMediaSource(i).getMediaItem().playbackProperties.uri.getLastPathSegment());
        }
        return uris;
    }

    private static View floatingPlayer(ShadowWindowManagerImpl windows) {
        // Of all views added through the window manager, the one holding float_player_title is
        // taken as the floating player; null when there is none.
        for (View v : windows.getViews()) {
            if (v.findViewById(R.id.float_player_title) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void audioIconPlaysTheArticlesAudioAndLeavingShowsTheFloatingPlayer() throws Exception {
        FragmentTabs tabs = AppDriver.launchToTabs();
        Intent intent = listen(tabs, "听新闻：早间要闻");
        // Type "1" is the single-article mode, which hides the list and next controls.
        assertEquals("1", intent.getStringExtra("type"));

        ActivityController<ExoPlayerActivity> screen = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        ExoPlayerActivity player = screen.get();
        TextView title = player.findViewById(R.id.chapter_title);
        assertEquals("听新闻：早间要闻", title.getText().toString());
        // Exactly one item is queued: the article's own audio.
        assertEquals(List.of("n134.wav"), queued());
        assertEquals(View.GONE, player.findViewById(R.id.lblist).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.iv_music_next).getVisibility());
        // paused before it plays out, it loads and shows its length
        player.findViewById(R.id.iv_audio_switch).performClick();
        TextView length = player.findViewById(R.id.tv_end_time);
        // The length is filled in once the audio loads, in minutes and seconds, so the test waits
        // for "00:01".
        AppDriver.until("the audio's length", () -> "00:01".equals(length.getText().toString()));
        // After the tap, the switch shows the suspended icon.
        assertEquals(R.drawable.ic_knowledge_audio_suspended, NewsDetailTest.icon(player, R.id.iv_audio_switch));

        // leaving without the overlay permission asks for it
        player.findViewById(R.id.left_image).performClick();
        // Without the overlay permission, leaving opens an AlertDialog asking for it instead of
        // adding the floating window.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(player.getString(R.string.player_float_permission), shadowOf(ask).getMessage().toString());
        ask.dismiss();
        // The window manager is taken from the service's context, the one the floating window is
        // looked up in below.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        assertNull(floatingPlayer(windows));

        // Granting the overlay permission makes the next leave add the floating window.
        ShadowSettings.setCanDrawOverlays(true);
        player.findViewById(R.id.left_image).performClick();
        View window = floatingPlayer(windows);
        TextView floatTitle = window.findViewById(R.id.float_player_title);
        assertEquals("听新闻：早间要闻", floatTitle.getText().toString());
        assertEquals(player.getString(R.string.player_float_play), ((TextView) window.findViewById(R.id.float_player_switch)).getText().toString());
        // Tapping the floating title starts ExoPlayerActivity from the service and removes the
        // window.
        floatTitle.performClick();
        assertEquals(ExoPlayerActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertNull(floatingPlayer(windows));

        // played on, it plays to its end
        player.findViewById(R.id.iv_audio_switch).performClick();
        // Played on, the audio runs to its end while the looper advances.
        AppDriver.until("the end of the audio", () -> ExoPlayerManager.getDefault().isStoped());
        // one tap plays it again
        player.findViewById(R.id.iv_audio_switch).performClick();
        // After the end, a single tap restarts playback, so the player is no longer stopped.
        assertFalse(ExoPlayerManager.getDefault().isStoped());

        // another article's listen button: the player, gone to the back, takes that article; a new player the first again
        screen.pause().stop().newIntent(listen(tabs, "本周天气回顾")).restart().start().resume();
        // Given the new intent through pause, stop, newIntent and restart, the existing player
        // switches its title and queue to the second article.
        AppDriver.until("the second article", () -> "本周天气回顾".equals(title.getText().toString()));
        assertEquals(List.of("n135.wav"), queued());
        // A new player built from the first intent puts the first article's audio back in the
        // shared queue.
        Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        AppDriver.until("the first article again", () -> List.of("n134.wav").equals(queued()));
    }

    /** Opens the article's row from the news tab and taps its listen button: the player's intent. */
    private static Intent listen(FragmentTabs tabs, String row) throws Exception {
        // NewsDetailTest.openRow returns the intent the tapped row started, and the article screen
        // is built from it.
        NewsWebviewActivity article = Robolectric.buildActivity(NewsWebviewActivity.class,
                NewsDetailTest.openRow(tabs, row, NewsWebviewActivity.class)).setup().get();
        View audio = article.findViewById(R.id.right_yy_image);
        // The listen button must be visible before it is tapped.
        assertEquals(View.VISIBLE, audio.getVisibility());
        audio.performClick();
        // The player's intent is what the article started; the caller builds the player from it.
        return AppDriver.nextStarted(article, ExoPlayerActivity.class);
    }

    @Test
    public void voiceListStepsThroughNextPreviousAndTheListPopupAndWrapsAtTheEnd() throws Exception {
        // nothing in the app opens the list mode: its intent carries a type other than "1"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class).putExtra("type", "2");
        // Type "2" is the list mode: all voices are queued and the list and step buttons are
        // shown.
        ActivityController<ExoPlayerActivity> screen = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        // The first screen must have loaded before it is recreated.
        AppDriver.until("the first voice", () -> "早间要闻".equals(((TextView) screen.get().findViewById(R.id.chapter_title)).getText().toString()));
        // turned, the screen is made anew from the same intent: it shows the list again
        ExoPlayerActivity player = screen.recreate().get();
        TextView title = player.findViewById(R.id.chapter_title);
        AppDriver.until("the first voice", () -> "早间要闻".equals(title.getText().toString()));
        // Three voices are queued, in list order.
        assertEquals(List.of("a1.wav", "a2.wav", "a3.wav"), queued());
        // from here the clock stands still, so the player never moves on by itself
        View next = player.findViewById(R.id.iv_music_next);
        View previous = player.findViewById(R.id.iv_music_previous);
        // Previous on the first voice does not move; the toast is posted, so the looper is idled
        // before it is read.
        previous.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("这是第一条哦", ShadowToast.getTextOfLatestToast());

        next.performClick();
        next.performClick();
        // Two nexts from the first voice reach the third.
        assertEquals("晚间新闻", title.getText().toString());
        previous.performClick();
        assertEquals("午间播报", title.getText().toString());
        // Stepping back to the second voice rotates the queue so that the current voice comes
        // first: a2, a3, a1.
        assertEquals(List.of("a2.wav", "a3.wav", "a1.wav"), queued());
        next.performClick();
        assertEquals("晚间新闻", title.getText().toString());
        next.performClick();
        // Next on the last voice wraps around to the first.
        assertEquals("早间要闻", title.getText().toString());
        // After the wrap, the queue is back in list order starting from a1.
        assertEquals(List.of("a1.wav", "a2.wav", "a3.wav"), queued());

        player.findViewById(R.id.lblist).performClick();
        // The popup is posted, so the looper is idled before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerView);
        // The popup's list gets no layout of its own here; measuring it and laying it out in 1000
        // by 1000 creates the view holders that are tapped below.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Position 2 is the third voice; picking it rotates the queue to a3, a1, a2.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("晚间新闻", title.getText().toString());
        assertEquals(List.of("a3.wav", "a1.wav", "a2.wav"), queued());
        next.performClick();
        // Next from the third voice wraps to the first, so the current voice is the first one
        // again.
        assertEquals("早间要闻", title.getText().toString());

        player.findViewById(R.id.wglist).performClick();
        // The link handed to the article screen carries id 134 and the db value, with the first
        // voice current.
        assertEquals("http://portal.example/api/detail.aspx?id=134&db=wlmq",
                AppDriver.nextStarted(player, NewsWebviewActivity.class).getStringExtra("link"));
    }
}
