/*
 * Robolectric tests that reach the atlas and live screens from rows of the news tab and check what
 * those screens load from the per-test backend. Each test goes through AppDriver.launchToTabs,
 * then NewsDetailTest.openRow returns the intent the row started, and that intent is handed to
 * Robolectric.buildActivity. Content arrives on background threads, so the tests wait through
 * AppDriver.until. The atlas tests cover paging, downloading, collecting after logging in and
 * commenting, and what the screen shows when the backend is down.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralnoro.wlmq.activity.AtlasActivity;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.LiveActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The atlas and live screens a news row opens. */
@RunWith(RobolectricTestRunner.class)
public class AtlasLiveTest {
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();

    /**
     * The id must name a TextView, or the cast throws ClassCastException.
     */
    private static String text(AtlasActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void atlasPagesThroughItsPicturesDownloadsCollectsAndComments() throws Exception {
        Intent intent = NewsDetailTest.openRow(AppDriver.launchToTabs(), "图集：花展", AtlasActivity.class);
        AtlasActivity atlas = Robolectric.buildActivity(AtlasActivity.class, intent).setup().get();
        // The pictures load in the background, so the test waits until the total counter reads
        // "/3".
        AppDriver.until("the pictures", () -> "/3".equals(text(atlas, R.id.total_image_textview)));
        assertEquals("图集：花展", text(atlas, R.id.image_title_tv));
        // The current counter is 1-based: the first page shows "1", and after setCurrentItem(1) it
        // shows "2".
        assertEquals("1", text(atlas, R.id.current_image_textview));
        assertEquals("花展入口", text(atlas, R.id.image_connect_tv));
        ((ViewPager) atlas.findViewById(R.id.image_viewPager)).setCurrentItem(1);
        // Checked right away with no looper run: turning the page updates the counter and the
        // caption at once.
        assertEquals("2", text(atlas, R.id.current_image_textview));
        assertEquals("郁金香", text(atlas, R.id.image_connect_tv));

        // The toast is compared as exact text, with the doubled slash before the file name, while
        // the file itself is checked at the single-slash path below.
        String saved = atlas.getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download//a131b.png";
        atlas.findViewById(R.id.download_iv).performClick();
        AppDriver.until("the download", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        File file = new File(WomediaConstants.SAVE_DIR + "/download/a131b.png");
        assertTrue(file.length() > 0);
        // Clearing the toasts keeps the second wait from being met by the toast of the first
        // download.
        ShadowToast.reset();
        // A second tap, made when the file already exists, must still toast the same saved place.
        atlas.findViewById(R.id.download_iv).performClick();
        AppDriver.until("the saved picture's place", () -> saved.equals(ShadowToast.getTextOfLatestToast()));

        // The collect tap comes before NewsDetailTest.logIn, and the success toast is only checked
        // after logging in.
        atlas.findViewById(R.id.collection_iv).performClick();
        NewsDetailTest.logIn(atlas);
        NewsDetailTest.toast(R.string.collection_suc);
        assertEquals(R.drawable.news_collection_select_icon, NewsDetailTest.icon(atlas, R.id.collection_iv));
        // A second, newly built screen from the same intent also shows the selected icon, so the
        // collected state outlives the first activity instance.
        assertEquals(R.drawable.news_collection_select_icon,
                NewsDetailTest.icon(Robolectric.buildActivity(AtlasActivity.class, intent).setup().get(), R.id.collection_iv));

        ((EditText) atlas.findViewById(R.id.comment_content_et)).setText("郁金香真美");
        // The comment text is typed into the field before the send tap, and the success toast is
        // awaited before the backend is queried.
        atlas.findViewById(R.id.atlas_send_comment_tv).performClick();
        NewsDetailTest.toast(R.string.comment_suc);
        // The comment list for post 131 is read straight from the backend over HTTP, not through
        // the screen, to show that the comment was stored.
        try (InputStream in = new URL("http://api.example/api/d/comments.ashx?action=list&post_id=131&db=wlmq").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("郁金香真美"));
        }
    }

    @Test
    public void atlasWithTheBackEndDownToastsAndKeepsThePlaceholder() throws Exception {
        Intent intent = NewsDetailTest.openRow(AppDriver.launchToTabs(), "图集：花展", AtlasActivity.class);
        // Stopped after the row is opened but before the screen is built, so the screen's first
        // request fails.
        backend.server.stop();
        AtlasActivity atlas = Robolectric.buildActivity(AtlasActivity.class, intent).setup().get();
        // With the request failed, the screen shows the http_error toast and leaves the
        // placeholder image visible.
        NewsDetailTest.toast(R.string.http_error);
        assertEquals(View.VISIBLE, atlas.findViewById(R.id.atlas_null_image).getVisibility());
        // A new server replaces the stopped one, so the rule's after() stops a running server.
        backend.server = AppDriver.startBackend();
    }

    @Test
    public void liveRowOpensTheLivePageUnderItsTitle() throws Exception {
        FragmentTabs tabs = AppDriver.launchToTabs();
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, NewsDetailTest.openRow(tabs, "直播：城市音乐节", LiveActivity.class)).setup().get();
        // The web view's URL must carry the row's category and the db value.
        assertEquals("http://api.example/m/zhibo.aspx?category=9001&db=wlmq", NewsDetailTest.page(live, R.id.web_view).getUrl());
        assertEquals("直播：城市音乐节", ((TextView) live.findViewById(R.id.actionbar_title)).getText().toString());
        // the live/comment tabs stay hidden: the code never gives their pager an adapter
        assertEquals(View.GONE, live.findViewById(R.id.tab_ll).getVisibility());
    }
}
