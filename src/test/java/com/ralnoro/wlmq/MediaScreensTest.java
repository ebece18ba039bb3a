/*
 * Drives the media screens under Robolectric against the fake back end from the rule. It covers
 * the video tab opening a full-screen pager player and paging on after a failed load, and two
 * link-driven player screens logging their lifecycle states. It also covers a MediaPlayer screen
 * on a faked surface, the e-paper pager and the image viewer. Each test builds its activities by
 * hand from Intents or extras, since Robolectric records a started activity but does not run it.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ui.PlayerView;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.ImageActivity;
import com.ralnoro.wlmq.activity.NewVideoActivty;
import com.ralnoro.wlmq.activity.ShowElectronicNewspaperActivity;
import com.ralnoro.wlmq.activity.VideoActivty;
import com.ralnoro.wlmq.activity.VideoNewActivity;
import com.ralnoro.wlmq.tiktok.TikTok2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The video tab and its full-screen player, the LeCloud video screens, the e-paper and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
    /**
     * The rule supplies the back end each test talks to; its server can be stopped to make
     * requests fail.
     */
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();

    @Test
    public void videoTabOpensTheTappedVideoFullScreenAndPlaysItsClip() throws Exception {
        FragmentTabs tabs = AppDriver.launchToTabs();
        // The video fragment is then looked up by the tab_video string, which the tabs use as its
        // tag.
        tabs.selectCurrentTab(1);
        String tag = tabs.getString(R.string.tab_video);
        // The fragment and its view may not exist until the tab switch runs, so the wait checks
        // the fragment before searching its view.
        AppDriver.until("the video list", () -> tabs.getSupportFragmentManager().findFragmentByTag(tag) != null
                && NewsDetailTest.findText(tabs.getSupportFragmentManager().findFragmentByTag(tag).getView(), "视频：社区运动会") != null);
        View row = NewsDetailTest.findText(tabs.getSupportFragmentManager().findFragmentByTag(tag).getView(), "视频：社区运动会");
        // findText returns the TextView itself; climbing until the parent is the RecyclerView
        // gives the item view whose click opens the player.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = AppDriver.nextStarted(tabs, TikTok2Activity.class);

        // The started Intent is replayed by hand to get the player screen running with the tapped
        // row's data.
        TikTok2Activity player = Robolectric.buildActivity(TikTok2Activity.class, intent).setup().get();
        ViewPager2 pager = player.findViewById(R.id.tiktok_screen_pager);
        // The tapped row is the second item, so the pager opens on page 1 with clip v2; a jump to
        // page 2 must swap the player to v3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("http://media.newsportal.example/media/v2.mp4", playing(pager));
        pager.setCurrentItem(2, false);
        // The short settle lets page 2 bind and load its player before it is read.
        AppDriver.settle(200);
        assertEquals("http://media.newsportal.example/media/v3.mp4", playing(pager));
        assertTrue(AppDriver.visibleTexts(pager).contains("视频：雪后公园"));

        // a later page that failed is asked again on the next scroll to the end
        RecyclerView list = (RecyclerView) tabs.getSupportFragmentManager().findFragmentByTag(tag).getView();
        // With the shared server down, the load of the next page fails and shows the http_error
        // toast.
        backend.server.stop();
        list.smoothScrollToPosition(2);
        AppDriver.until("the failure toast", () -> tabs.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
        // Made only after the stop, because it binds the same proxy port; it answers every later
        // request with an empty page.
        FakeServer more = new FakeServer("{\"error\":\"0\",\"data\":[]}");
        // Scrolling up and back down reaches the end of the list again, which asks for the failed
        // page once more.
        list.smoothScrollBy(0, -10);
        AppDriver.settle(500);
        list.smoothScrollBy(0, 10);
        AppDriver.until("the next page asked", () -> more.requests.stream().anyMatch(u -> u.contains("shipin.ashx")));
        more.stop();
        // The retry must still ask page=2, so the failed page is asked again rather than skipped;
        // the message lists every request seen.
        assertTrue(more.requests.toString(), more.requests.stream().anyMatch(u -> u.contains("shipin.ashx") && u.contains("page=2")));

        // a failure that comes after the user left the tabs changes nothing
        ActivityController<FragmentTabs> left = Robolectric.buildActivity(FragmentTabs.class, tabs.getIntent()).setup();
        AppDriver.settle(1000);
        left.get().selectCurrentTab(1);
        left.get().getSupportFragmentManager().executePendingTransactions();
        left.pause().stop().destroy();
        AppDriver.settle(1000);
    }

    /** The clip of the page that holds the player. */
    private static String playing(ViewPager2 pager) throws Exception {
        // ViewPager2 keeps its pages in an inner RecyclerView, its child 0.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // The one-slot array lets the lambda hand the URI out of the wait.
        String[] uri = new String[1];
        AppDriver.until("the page's player", () -> {
            // The holder is null until the current page is bound, and the player has no media item
            // until it is set, so both cases keep waiting.
            RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
            PlayerView view = holder == null ? null : holder.itemView.findViewById(R.id.tiktok_screen_player);
            if (view == null || view.getPlayer() == null || view.getPlayer().getCurrentMediaItem() == null) {
                return false;
            }
            uri[0] = view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
            return true;
        });
        return uri[0];
    }

    @Test
    public void leCloudScreensPlayPauseInTheBackgroundResumeAndStop() throws Exception {
        // nothing in the app opens these screens: they read a link holding the LeCloud uu and vu
        for (Class<? extends Activity> screen : List.of(VideoActivty.class, NewVideoActivty.class)) {
            ShadowToast.reset();
            Activity bad = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("link", "http://portal.example/v.aspx?id=1")).setup().get();
            AppDriver.until("the bad link toast", () -> ShadowToast.showedToast("视频网络地址不正确！"));
            bad.findViewById(R.id.right_image).performClick();
            // The child count after the bad link is the baseline with no player view added.
            int empty = ((ViewGroup) bad.findViewById(R.id.layout_player)).getChildCount();

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("link", "http://portal.example/v.aspx?uu=u1&vu=v1&from=").putExtra("title", "视频");
            // Clearing the log keeps only this screen's state lines for the comparison.
            ShadowLog.clear();
            ActivityController<? extends Activity> video = Robolectric.buildActivity(screen, intent).setup();
            // A good link adds exactly one view, the player, to layout_player.
            assertEquals(empty + 1, ((ViewGroup) video.get().findViewById(R.id.layout_player)).getChildCount());
            // Setup logs the play; each pause and the resume log one line; stop and destroy
            // together log the single stop, giving the five lines below in order.
            video.pause().resume().pause().stop().destroy();
            List<String> states = new ArrayList<>();
            ShadowLog.getLogsForTag("onStateChange").forEach(l -> states.add(l.msg));
            assertEquals(List.of("PLAYER_VIDEO_PLAY", "PLAYER_VIDEO_PAUSE position:0", "PLAYER_VIDEO_RESUME",
                    "PLAYER_VIDEO_PAUSE position:0", "PLAYER_STOP position:0"), states);
        }
    }

    @Test
    public void videoNewActivityPlaysItsClipOnItsSurfaceAndATapPauses() throws Exception {
        // Robolectric's MediaPlayer plays only sources it is told about; this stream breaks at 8 s
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(60000, 0);
        clip.scheduleErrorAtOffset(8000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // Registered for the exact URL the screen plays; any other source would not play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.example/v/YTPREZiAem.mp4"), clip);
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener captures the MediaPlayer the screen creates, so the test can read its
        // state.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            player[0] = p;
            // a call in a state the player doesn't take puts it in error, as on a device
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        ActivityController<VideoNewActivity> video = Robolectric.buildActivity(VideoNewActivity.class).setup();
        SurfaceView surface = video.get().findViewById(R.id.surfaceview);
        Iterable<SurfaceHolder.Callback> callbacks = shadowOf(surface).getFakeSurfaceHolder().getCallbacks();
        // The fake surface holder calls no callbacks by itself, so surface creation is driven by
        // hand to let the screen attach and start.
        callbacks.forEach(c -> c.surfaceCreated(surface.getHolder()));
        AppDriver.until("the clip to play", () -> player[0].isPlaying());
        // A tap on the surface toggles between pause and play.
        surface.performClick();
        assertTrue(!player[0].isPlaying());
        surface.performClick();
        assertTrue(player[0].isPlaying());

        // back on screen, the clip goes on where it was; when the stream breaks it stays stopped
        AppDriver.settle(3000);
        // Destroying and recreating the surface mimics leaving the screen and coming back.
        callbacks.forEach(c -> c.surfaceDestroyed(surface.getHolder()));
        callbacks.forEach(c -> c.surfaceCreated(surface.getHolder()));
        AppDriver.until("the clip to play again", () -> player[0].isPlaying());
        // Having played about 3 s before the surface went, the clip must go on from 3000 ms or
        // later, not from the start.
        assertTrue(String.valueOf(player[0].getCurrentPosition()), player[0].getCurrentPosition() >= 3000);
        AppDriver.settle(6000);
        // 3000 ms plus 6000 ms passes the error scheduled at 8000 ms, so the player is in ERROR
        // and not started again.
        assertEquals(ShadowMediaPlayer.State.ERROR, shadowOf(player[0]).getState());
        video.pause().stop().destroy();
        // Tearing the screen down releases the player, which puts it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void ePaperShowsItsPagesWithTheirTitles() throws Exception {
        // nothing in the app opens it: it reads a News as JSON with the pages as imgs
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowElectronicNewspaperActivity.class).putExtra("news",
                "{\"title\":\"今日数字报\",\"imgs\":[{\"title\":\"第一版 要闻\",\"picurl\":\"http://media.newsportal.example/img/w_600_h_900/ep1.png\"},"
                        + "{\"title\":\"第二版 社区\",\"picurl\":\"http://media.newsportal.example/img/w_600_h_900/ep2.png\"}]}");
        Activity paper = Robolectric.buildActivity(ShowElectronicNewspaperActivity.class, intent).setup().get();
        // The page counter is split over two views: the current number, and the total with its
        // slash.
        assertEquals(List.of("今日数字报", "1", "/2", "第一版 要闻"), List.of(text(paper, R.id.image_title_tv),
                text(paper, R.id.current_image_textview), text(paper, R.id.total_image_textview), text(paper, R.id.image_connect_tv)));
        ((ViewPager) paper.findViewById(R.id.image_viewPager)).setCurrentItem(1);
        assertEquals("2", text(paper, R.id.current_image_textview));
        assertEquals("第二版 社区", text(paper, R.id.image_connect_tv));
        // The favourite icon stays invisible on this screen.
        assertEquals(View.INVISIBLE, paper.findViewById(R.id.collection_iv).getVisibility());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void imageViewerShowsThePictureOfItsUrl() throws Exception {
        // nothing in the app opens it: it reads the picture's "url"
        Activity viewer = Robolectric.buildActivity(ImageActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("url", "http://media.newsportal.example/img/w_300_h_200/p.png")).setup().get();
        // The viewer's layout root is child 0 of the content frame; its child 0 holds the picture.
        ViewGroup preview = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        AppDriver.until("the picture", () -> ((ImageView) preview.getChildAt(0)).getDrawable() != null);
        // Child 1 must be GONE once the picture is in.
        assertEquals(View.GONE, preview.getChildAt(1).getVisibility());
    }
}
