/*
 * Follows news rows into the screens they start: a topic row into SpecialActivity and the search
 * banner's word into SearchActivity, each built from the intent the tabs started. Rows are found,
 * tapped and pulled with NewsListTest's helpers, against the same fake backend rule, which the
 * tests stop or replace to check paging and failure.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.activity.SearchActivity;
import com.ralnoro.wlmq.activity.SpecialActivity;
import com.ralnoro.wlmq.view.ScrollBanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The screens news rows lead to: a topic's list and the search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsListTest.NoNativeGif.class)
public class NewsScreensTest {
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();
    private FragmentTabs tabs;

    @Before
    public void setUp() throws Exception {
        tabs = AppDriver.launchToTabs();
    }

    /**
     * Works on any screen whose layout holds a pull_to_refresh_listview, and waits until the title
     * appears in it.
     */
    private static ListView list(android.app.Activity screen, String title) throws InterruptedException {
        ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        AppDriver.until("the list showing " + title, () -> NewsListTest.row(lv, title) >= 0);
        return lv;
    }

    @Test
    public void aTopicListsItsItemsAndOpensThem() throws Exception {
        // The topic entry row on the recommended channel starts SpecialActivity, which the test
        // then builds from that intent.
        NewsListTest.tap(NewsListTest.list(tabs, "推荐", "专题：城市新貌（入口）"), "专题：城市新貌（入口）");
        SpecialActivity topic = Robolectric.buildActivity(SpecialActivity.class,
                AppDriver.nextStarted(tabs, SpecialActivity.class)).setup().get();
        // The topic lists its own items and opens them like channel rows.
        ListView lv = list(topic, "新貌：社区微改造");
        assertTrue(NewsListTest.row(lv, "新貌：航拍全景") >= 0);
        NewsListTest.tap(lv, "新貌：社区微改造");
        Intent article = AppDriver.nextStarted(topic, NewsWebviewActivity.class);
        assertEquals("313", article.getStringExtra("id"));
        assertEquals("新貌：社区微改造", article.getStringExtra("title"));

        // the short topic ended at page 1; once it has grown, a pull lets the end load page 2
        backend.server.stop();
        // Every request now gets a 20-group page, so the topic's first page counts as full.
        FakeServer grown = new FakeServer(NewsListTest.fullPage());
        try {
            NewsListTest.pullDown(lv);
            // The pull replaces the short topic page with 20 groups, and the end then adds 20
            // more.
            AppDriver.until("the grown page 1", () -> NewsListTest.groups(lv) == 20);
            NewsListTest.scrollToEnd(lv);
            AppDriver.until("page 2", () -> NewsListTest.groups(lv) == 40);
        } finally {
            grown.stop();
        }
    }

    @Test
    public void theBannersWordIsSearchedAndAResultOpens() throws Exception {
        ScrollBanner banner = tabs.findViewById(R.id.sb_demographic);
        // The banner's text changes over time, so the test waits for the wanted word before
        // tapping.
        AppDriver.until("the banner showing 天气", () -> "天气".equals(banner.getCurrentText()));
        banner.performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                AppDriver.nextStarted(tabs, SearchActivity.class)).setup().get();
        // The tapped banner word is already filled in as the query.
        assertEquals("天气", ((EditText) search.findViewById(R.id.search_et)).getText().toString());
        search.findViewById(R.id.search_tv).performClick();
        ListView lv = list(search, "本周天气回顾");
        // The results also hold a group whose first title is the query word itself.
        assertTrue(NewsListTest.row(lv, "天气") >= 0);
        NewsListTest.tap(lv, "本周天气回顾");
        assertEquals("135", AppDriver.nextStarted(search, NewsWebviewActivity.class).getStringExtra("id"));

        // The next search is sent with no server answering.
        backend.server.stop();
        ((EditText) search.findViewById(R.id.search_et)).setText("夜市");
        search.findViewById(R.id.search_tv).performClick();
        // A failed search is shown as the http_error toast.
        AppDriver.until("the failure toast", () -> search.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
        // The previous results stay in the list after the failure.
        assertTrue(NewsListTest.row(lv, "本周天气回顾") >= 0);
    }
}
