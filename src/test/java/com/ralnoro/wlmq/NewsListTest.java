/*
 * Robolectric tests drive the launched FragmentTabs screen against the fake backend held by the
 * Backend rule, and check a news channel's list: paging and the last-page toast, read marks, the
 * offline cache, the district picker and where each kind of row leads. A channel page is found
 * among the news tab's child fragments by its newsClassify argument, and its ListView is the inner
 * view of its PullToRefreshListView. The static helpers find a row by its group's first title,
 * scroll it into view, tap it, drag the list down or to its end, and query the app database;
 * NewsScreensTest reuses them. The GIF shadow lets GIF rows load without a native decoder.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ralnoro.wlmq.activity.AtlasActivity;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.LiveActivity;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.activity.SelectDistrictActivity;
import com.ralnoro.wlmq.activity.SpecialActivity;
import com.ralnoro.wlmq.model.Huodong;
import com.ralnoro.wlmq.model.Newses;
import com.ralnoro.wlmq.model.ReadNews;
import com.ralnoro.wlmq.model.Video;
import com.ralnoro.wlmq.tiktok.TikTok2Activity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** A channel's list: pages, refresh, read marks, the offline cache, the district channel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsListTest.NoNativeGif.class)
public class NewsListTest {
    /**
     * android-gif-drawable decodes in a native library that the JVM lacks (its class init throws):
     * here a GIF reads as unreadable, which AlxGifHelper already handles.
     */
    @Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
    public static class NoNativeGif {
        /**
         * An empty body stands in for the class's static initializer, so loading the class no
         * longer fails.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        /**
         * Every file open fails the same way, whatever the path.
         */
        @Implementation
        protected static long openFile(String path) throws IOException {
            throw new IOException("no native GIF decoder on the JVM");
        }
    }

    /**
     * The rule owns the fake backend; tests stop its server field or replace it to take the
     * network down and bring it back.
     */
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();
    /**
     * Reassigned by the tests that rebuild the activity from its own intent.
     */
    private FragmentTabs tabs;

    @Before
    public void setUp() throws Exception {
        tabs = AppDriver.launchToTabs();
    }

    /** The pager page of the channel with this title. */
    static Fragment channel(FragmentTabs tabs, String cart) {
        // The news tab's fragment is looked up by the tab_news string used as its tag; the channel
        // pages are its child fragments.
        Fragment page = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_news));
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            // The title is matched as a substring of the JSON held in newsClassify, so cart "推荐"
            // matches a page whose argument contains "cart":"推荐". Pages without a view are
            // skipped, so only pages that have built their layout are returned.
            if (f.getArguments().getString("newsClassify").contains("\"cart\":\"" + cart + "\"") && f.getView() != null) {
                return f;
            }
        }
        // Null when no page matches yet; callers that go on to read the view must wait for a
        // non-null page first.
        return null;
    }

    /** The channel's list once it shows the given title. */
    static ListView list(FragmentTabs tabs, String cart, String title) throws InterruptedException {
        // The condition checks the page before calling the private list, so it never dereferences
        // null, and it looks the page up afresh on each check.
        AppDriver.until(cart + " listing " + title, () -> channel(tabs, cart) != null && row(list(tabs, cart), title) >= 0);
        // Fetched again, not kept from the condition, so the caller gets the view as it is now.
        return list(tabs, cart);
    }

    private static ListView list(FragmentTabs tabs, String cart) {
        View page = channel(tabs, cart).getView();
        // The ListView itself lives inside the pull-to-refresh wrapper; its parent's parent is
        // that wrapper, which pullDown and scrollToEnd rely on.
        return ((PullToRefreshListView) page.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    /** The list position of the row whose first item has this title, -1 when none. */
    static int row(ListView lv, String title) {
        // Positions include header and footer views; their items are not Newses, so they are
        // skipped.
        for (int p = 0; p < lv.getCount(); p++) {
            Object o = lv.getItemAtPosition(p);
            // Only the first item of each group is compared, so a carousel or multi-item group is
            // found by its first title; a group with an empty list would throw here.
            if (o instanceof Newses && title.equals(((Newses) o).getList().get(0).getTitle())) {
                return p;
            }
        }
        return -1;
    }

    /** Drags the list until the row is in view, and returns it. */
    static View show(ListView lv, String title) throws InterruptedException {
        // The title must already be in the list; the position is then used both for scrolling and
        // for picking the child view.
        int p = row(lv, title);
        scrollTo(lv, p);
        // getChildAt counts only visible children, so the list position is shifted by the first
        // visible one: position 12 with position 9 first on screen is child 3.
        return lv.getChildAt(p - lv.getFirstVisiblePosition());
    }

    private static void scrollTo(ListView lv, int p) throws InterruptedException {
        // Moves 100 pixels at a time, up while the row is above the visible range and down while
        // it is below, until it lies inside.
        while (p < lv.getFirstVisiblePosition() || p > lv.getLastVisiblePosition()) {
            lv.scrollListBy(p < lv.getFirstVisiblePosition() ? -100 : 100);
        }
        // Gives layout and any loading started by the scroll time to run before the child is read.
        AppDriver.settle(200);
    }

    static void tap(ListView lv, String title) throws InterruptedException {
        View v = show(lv, title);
        int p = row(lv, title);
        // Fires the list's item click listener with the row's view, position and id, as a real tap
        // would.
        lv.performItemClick(v, p, lv.getItemIdAtPosition(p));
    }

    static int groups(ListView lv) {
        // For example, 20 groups behind one header and one footer give a count of 22 and a result
        // of 20.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** True once the app's database holds a row the query finds. */
    static boolean stored(Selector query) {
        try {
            // A DbException is turned into an AssertionError, so a failing query fails the test
            // rather than reading as false.
            return !Womedia.getInstance(null).getApp().getDb().findAll(query).isEmpty();
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    /** Drags to the end; the pull-to-refresh view, the list's scroll listener, sees it come to rest. */
    static void scrollToEnd(ListView lv) throws InterruptedException {
        // Scrolling by itself never reports an idle scroll state, so the wrapper's scroll listener
        // is told directly once the last position is on screen.
        scrollTo(lv, lv.getCount() - 1);
        ((AbsListView.OnScrollListener) lv.getParent().getParent())
                .onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A finger drags the list down from its top and lets go. */
    static void pullDown(ListView lv) throws InterruptedException {
        // Scrolls up until the first position is shown with its top edge at 0, so the drag starts
        // from the very top.
        while (lv.getFirstVisiblePosition() > 0 || lv.getChildAt(0).getTop() < 0) {
            lv.scrollListBy(-100);
        }
        // Touches go to the wrapper, which intercepts a downward drag at the top of the list.
        View ptr = (View) lv.getParent().getParent();
        int[] ys = {10, 40, 100, 200, 300, 400, 500, 600};
        // Down at y 10, moves through each y up to 600, then up at 600: a steady drag of 590
        // pixels.
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int y : ys) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 600, 0));
    }

    /** A reply of 20 one-item groups: a full page. */
    static String fullPage() {
        // Each group holds one news item with the same id and title; the tests expect each such
        // reply to add 20 groups.
        return "{\"error\":\"0\",\"data\":[" + String.join(",",
                Collections.nCopies(20, "{\"type\":\"news\",\"list\":[{\"id\":\"901\",\"title\":\"新增\"}]}")) + "]}";
    }

    @Test
    public void theEndLoadsTheNextPageThenToastsTheLastAndAPullStartsOver() throws Exception {
        ListView lv = list(tabs, "推荐", "新城区公园改造完工");
        assertEquals(20, groups(lv));
        // a next page that failed is asked for again at the next end
        backend.server.stop();
        // The end is reached while the server is down, so the page 2 request fails.
        scrollToEnd(lv);
        AppDriver.settle(500);
        // With a fresh server, the same end is expected to ask for page 2 again.
        backend.server = AppDriver.startBackend();
        scrollToEnd(lv);
        AppDriver.until("page 2", () -> row(lv, "本周天气回顾") >= 0);
        // The first page's 20 groups plus the 2 of page 2.
        assertEquals(22, groups(lv));
        // Past the last page the end only toasts is_last_page and adds nothing.
        scrollToEnd(lv);
        AppDriver.settle(500);
        assertEquals(tabs.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
        assertEquals(22, groups(lv));

        // A pull reloads from page 1 and drops page 2.
        pullDown(lv);
        AppDriver.until("page 1 alone", () -> groups(lv) == 20);

        // once the channel has grown, a pull lets the end load pages past the old last one
        backend.server.stop();
        // From here every request gets the 20-group reply, so each page counts as full.
        FakeServer grown = new FakeServer(fullPage());
        try {
            pullDown(lv);
            AppDriver.until("the grown page 1", () -> row(lv, "新增") >= 0);
            scrollToEnd(lv);
            // 20 groups per page: 40 after page 2 and 60 after page 3, past where the old last
            // page ended.
            AppDriver.until("page 2", () -> groups(lv) == 40);
            scrollToEnd(lv);
            AppDriver.until("page 3", () -> groups(lv) == 60);
        } finally {
            grown.stop();
        }
    }

    /**
     * The colour the title text is drawn in, which is how read and unread rows differ.
     */
    private static int titleColour(View row) {
        return ((TextView) row.findViewById(R.id.news_item_title)).getCurrentTextColor();
    }

    @Test
    public void anOpenedArticleIsGreyedOnReturnAndAfterARestart() throws Exception {
        ListView lv = list(tabs, "推荐", "老街换新颜");
        // Read titles are drawn darker_gray and unread ones black.
        int grey = tabs.getColor(R.color.darker_gray);
        tap(lv, "老街换新颜");
        Intent article = AppDriver.nextStarted(tabs, NewsWebviewActivity.class);
        assertEquals("112", article.getStringExtra("id"));
        assertEquals("老街换新颜", article.getStringExtra("title"));
        assertTrue(article.getBooleanExtra("iscomment", false));
        assertTrue(article.getStringExtra("link").endsWith("api/detail.aspx?id=112&db=wlmq"));
        // The read mark is stored as a ReadNews row keyed by the article id; waiting for it comes
        // before the return.
        AppDriver.until("the read mark stored", () -> stored(Selector.from(ReadNews.class).where("id", "=", "112")));
        // Returning from the article, even cancelled, must recolour the list.
        shadowOf(tabs).receiveResult(article, Activity.RESULT_CANCELED, null);
        assertEquals(grey, titleColour(show(lv, "老街换新颜")));
        assertEquals(tabs.getColor(R.color.black), titleColour(show(lv, "雨后彩虹")));

        // A new activity from the same intent starts over, so the grey can only come from the
        // stored read mark.
        tabs = Robolectric.buildActivity(FragmentTabs.class, tabs.getIntent()).setup().get();
        ListView again = list(tabs, "推荐", "老街换新颜");
        assertEquals(grey, titleColour(show(again, "老街换新颜")));
    }

    @Test
    public void offlineTheChannelShowsItsCachedFirstPage() throws Exception {
        list(tabs, "推荐", "新城区公园改造完工");
        // The channel's first page is stored, and the Huodong row 133 marks it as written.
        AppDriver.until("the first page cached", () -> stored(Selector.from(Huodong.class).where("id", "=", "133")));
        backend.server.stop();
        ConnectivityManager cm = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        tabs = Robolectric.buildActivity(FragmentTabs.class, tabs.getIntent()).setup().get();
        ListView lv = list(tabs, "推荐", "直播：城市音乐节");
        // The cached page keeps all 20 groups and each group's type.
        assertEquals(20, groups(lv));
        assertEquals("kuaixun", ((Newses) lv.getItemAtPosition(row(lv, "快讯：主干道今晚施工"))).getType());
    }

    /** Taps the district button of the channel and picks the district; returns what the picker showed. */
    private List<String> chooseDistrict(String cart, String area) throws InterruptedException {
        // The district button must be shown on this channel before it is tapped.
        View button = channel(tabs, cart).getView().findViewById(R.id.btn_change_district);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent choose = AppDriver.nextStarted(tabs, SelectDistrictActivity.class);
        // The started picker is only an intent until the test builds it.
        SelectDistrictActivity select = Robolectric.buildActivity(SelectDistrictActivity.class, choose).setup().get();
        RecyclerView districts = select.findViewById(R.id.recycler_view);
        // Districts arrive asynchronously, so the test waits until the wanted one is listed.
        AppDriver.until("the districts", () -> AppDriver.visibleTexts(districts).contains(area));
        // The whole window's texts are taken before the pick, so the caller can check the shown
        // current selection.
        List<String> shown = AppDriver.visibleTexts(select.getWindow().getDecorView());
        // Assumes the visible texts of the recycler map one to one, in order, onto its children.
        districts.getChildAt(AppDriver.visibleTexts(districts).indexOf(area)).performClick();
        assertTrue(select.isFinishing());
        // The picker's result code and intent are handed back as if it had returned.
        shadowOf(tabs).receiveResult(choose, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        return shown;
    }

    @Test
    public void aChosenDistrictRenamesTheChannelAndFiltersIt() throws Exception {
        list(tabs, "县区", "河东区新建菜市场");
        // While no district is set, the picker shows the "all districts" label as the current
        // selection.
        assertTrue(chooseDistrict("县区", "河西区")
                .contains(tabs.getString(R.string.current_selection) + tabs.getString(R.string.all_district)));
        // The channel is now titled by the district and lists only its one matching group.
        ListView lv = list(tabs, "河西区", "河西区修缮老旧小区");
        assertEquals(1, groups(lv));
        assertTrue(NewsTabTest.channels(tabs).contains("河西区"));

        // the picker's back arrow closes it and changes nothing
        channel(tabs, "河西区").getView().findViewById(R.id.btn_change_district).performClick();
        Intent choose = AppDriver.nextStarted(tabs, SelectDistrictActivity.class);
        SelectDistrictActivity select = Robolectric.buildActivity(SelectDistrictActivity.class, choose).setup().get();
        // Leaving by the back arrow finishes the picker; its result must leave the channel as it
        // was.
        select.findViewById(R.id.left_image).performClick();
        assertTrue(select.isFinishing());
        shadowOf(tabs).receiveResult(choose, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(1, groups(list(tabs, "河西区", "河西区修缮老旧小区")));

        // Picking 县区 again brings back the unfiltered channel with its 4 groups.
        assertTrue(chooseDistrict("河西区", "县区").contains(tabs.getString(R.string.current_selection) + "河西区"));
        assertEquals(4, groups(list(tabs, "县区", "河东区新建菜市场")));
    }

    @Test
    public void rowsOpenTheScreenTheirLabelNames() throws Exception {
        ListView lv = list(tabs, "推荐", "直播：城市音乐节");
        tap(lv, "图集：花展");
        // Each row's label picks the screen, and the screen gets the id it needs as an extra.
        assertEquals("131", AppDriver.nextStarted(tabs, AtlasActivity.class).getStringExtra("id"));
        tap(lv, "专题：城市新貌（入口）");
        assertEquals("301", AppDriver.nextStarted(tabs, SpecialActivity.class).getStringExtra("topicid"));
        tap(lv, "直播：城市音乐节");
        Intent live = AppDriver.nextStarted(tabs, LiveActivity.class);
        // A live row passes both its category and its article id.
        assertEquals("9001", live.getStringExtra("category"));
        assertEquals("133", live.getStringExtra("articleId"));

        // the news flash opens the title its marquee shows (Robolectric keeps the window's visibility
        // GONE, so the flipper's timer never runs: the test flips it)
        ((ViewAnimator) show(lv, "快讯：主干道今晚施工").findViewById(R.id.simple_marquee_view)).showNext();
        tap(lv, "快讯：主干道今晚施工");
        assertEquals("105", AppDriver.nextStarted(tabs, NewsWebviewActivity.class).getStringExtra("id"));
    }

    @Test
    public void rowsWithTheirOwnTargetsOpenThem() throws Exception {
        ListView lv = list(tabs, "推荐", "直播：城市音乐节");
        show(lv, "组图：校园运动会").performClick();
        assertEquals("111", AppDriver.nextStarted(tabs, AtlasActivity.class).getStringExtra("id"));

        // The carousel row's pager is moved to its second slide.
        ViewPager carousel = show(lv, "新城区公园改造完工").findViewById(R.id.autoscrollviewpager);
        carousel.setCurrentItem(1, false);
        AppDriver.settle(200);
        for (int i = 0; i < carousel.getChildCount(); i++) {
            // Of the pager's children, the one whose left edge equals the scroll offset is the
            // slide on screen.
            if (carousel.getChildAt(i).getLeft() == carousel.getScrollX()) {
                carousel.getChildAt(i).performClick();
            }
        }
        Intent atlas = AppDriver.nextStarted(tabs, AtlasActivity.class);
        assertEquals("102", atlas.getStringExtra("id"));
        assertEquals("图集：春日街景", atlas.getStringExtra("title"));

        // The topic's "more" link opens in the web view with the topic id in the link.
        show(lv, "专题：城市新貌").findViewById(R.id.ckgd_tv).performClick();
        assertEquals("http://portal.example/m/detail_zt.aspx?id=301&db=wlmq",
                AppDriver.nextStarted(tabs, NewsWebviewActivity.class).getStringExtra("link"));

        show(lv, "短视频：清晨的广场").findViewById(R.id.middle_fl).performClick();
        Intent videos = AppDriver.nextStarted(tabs, TikTok2Activity.class);
        // The short video row passes the whole video list and the index of the one tapped.
        assertEquals(1, videos.getIntExtra("index", -1));
        assertEquals("125", ((List<Video>) videos.getSerializableExtra("videos")).get(1).getId());

        // Some rows switch the main tab instead of starting a screen.
        TabHost host = tabs.findViewById(R.id.mytabhost);
        tap(lv, "短视频：清晨的广场");
        // A short video row switches to tab 1, and the bus lookup row switches to tab 4.
        assertEquals(1, host.getCurrentTab());
        host.setCurrentTab(0);
        tap(lv, "公交查询");
        assertEquals(4, host.getCurrentTab());
    }
}
