/*
 * Drives the article screen a news row opens, under Robolectric against the fake back end. It
 * covers comments sent after a log-in, favourite and like kept across reopenings, the share board
 * and its shared text, the page script interface, and the comment list's paging. The static
 * helpers are shared: findText is also used from the media tests. openRow finds a row by title in
 * the news tab's lists, loading the next page if needed. logIn completes the login screen an
 * action started and hands its result back.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.wlmq.activity.CommentListActivity;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.LoginActivity;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.fragment.NewsFragment;
import com.ralnoro.wlmq.model.Collection;
import com.ralnoro.wlmq.model.Comment;
import com.ralnoro.wlmq.model.Newses;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The article screen a news row opens: its page, comments, favourite, like, share board and page script. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();

    /** Taps the news row that shows the title, on the first page or the next; the Intent the tap started. */
    static Intent openRow(FragmentTabs tabs, String title, Class<?> screen) throws Exception {
        // The news tab fragment is found by the tab_news string, used as its tag.
        Fragment newsTab = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_news));
        // The list and the one-slot array carry the matching ListView and row position out of the
        // lambdas.
        List<ListView> lists = new ArrayList<>();
        int[] pos = new int[1];
        // A known first-page title shows that page 1 has loaded before the search.
        AppDriver.until("the first page", () -> rowOf(newsTab.getView(), "社区食堂开张", lists, pos));
        if (!rowOf(newsTab.getView(), title, lists, pos)) {
            // as a scroll that stops on the last row does (scrolling there would draw the GIF rows,
            // whose native decoder Robolectric lacks)
            for (Fragment f : newsTab.getChildFragmentManager().getFragments()) {
                if (f instanceof NewsFragment) {
                    ((NewsFragment) f).onLastItemVisible();
                }
            }
            AppDriver.until("the row " + title, () -> rowOf(newsTab.getView(), title, lists, pos));
        }
        ListView list = lists.get(0);
        // getChildAt takes an index among the laid-out rows: for row 12 with row 10 first visible,
        // it is child 2.
        list.performItemClick(list.getChildAt(pos[0] - list.getFirstVisiblePosition()), pos[0], list.getItemIdAtPosition(pos[0]));
        return AppDriver.nextStarted(tabs, screen);
    }

    private static boolean rowOf(View news, String title, List<ListView> lists, int[] pos) {
        // The search starts fresh each call; on a match the matching list is put at index 0 and
        // pos holds the row.
        lists.clear();
        listsIn(news, lists);
        for (ListView l : lists) {
            for (pos[0] = 0; l.getAdapter() != null && pos[0] < l.getAdapter().getCount(); pos[0]++) {
                Object item = l.getAdapter().getItem(pos[0]);
                // A row item is a Newses, matched on the title of its first entry.
                if (item instanceof Newses && title.equals(((Newses) item).getList().get(0).getTitle())) {
                    lists.add(0, l);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects every ListView in the tree depth-first, nested ones included.
     */
    private static void listsIn(View v, List<ListView> lists) {
        if (v instanceof ListView) {
            lists.add((ListView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            listsIn(((ViewGroup) v).getChildAt(i), lists);
        }
    }

    /** Logs in as the demo user on the login screen the activity just started, and hands the result back. */
    static void logIn(Activity from) throws Exception {
        Intent start = AppDriver.nextStarted(from, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        ((EditText) login.findViewById(R.id.user_email_et)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.user_pass_et)).setText("123456");
        ((CheckBox) login.findViewById(R.id.off_on_cb)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        // The login screen finishes once the log-in has gone through; its result is then passed to
        // the screen that opened it.
        AppDriver.until("the login", login::isFinishing);
        shadowOf(from).receiveResult(start, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    static void toast(int text) throws Exception {
        String s = RuntimeEnvironment.getApplication().getString(text);
        // showedToast looks at every toast shown so far, not only the latest.
        AppDriver.until("the toast " + s, () -> ShadowToast.showedToast(s));
    }

    static int icon(Activity a, int id) {
        // The resource id the icon's drawable was made from, as recorded by Robolectric.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static android.webkit.WebView page(Activity a, int id) {
        // getView() gives the inner android.webkit.WebView, which Robolectric shadows and the
        // tests read.
        return (android.webkit.WebView) ((WebView) a.findViewById(id)).getView();
    }

    private static NewsWebviewActivity open(Intent intent) {
        return Robolectric.buildActivity(NewsWebviewActivity.class, intent).setup().get();
    }

    @Test
    public void commentSentAfterLoggingInShowsInTheArticlesCommentList() throws Exception {
        Intent intent = openRow(AppDriver.launchToTabs(), "社区食堂开张", NewsWebviewActivity.class);
        NewsWebviewActivity article = open(intent);
        // Article 107 loads its detail page, and the comment bar is shown for it.
        assertEquals("http://api.example/api/detail.aspx?id=107&db=wlmq", page(article, R.id.activity_news_webview_layout_WebView).getUrl());
        assertEquals(View.VISIBLE, article.findViewById(R.id.activity_news_webview_layout_bottom_layout).getVisibility());

        // the list as read before the comment: the comment must show in it afterwards all the same
        article.findViewById(R.id.right_image).performClick();
        View empty = Robolectric.buildActivity(CommentListActivity.class, AppDriver.nextStarted(article, CommentListActivity.class)).setup().get().getWindow().getDecorView();
        AppDriver.until("the empty list", () -> AppDriver.visibleTexts(empty).contains(article.getString(R.string.comment_list_null)));

        EditText content = article.findViewById(R.id.comment_content_et);
        // The text mixes &, #, + and %, which must reach the back end and come back unchanged.
        content.setText("饭菜很香 & #好吃+1 100%");
        assertEquals(View.GONE, article.findViewById(R.id.activity_news_webview_layout_share_ly).getVisibility());
        // Sending while logged out opens the login screen. After logIn hands the result back, the
        // comment is sent and the field is cleared.
        article.findViewById(R.id.send_comment_tv).performClick();
        logIn(article);
        toast(R.string.comment_suc);
        assertEquals("", content.getText().toString());

        article.findViewById(R.id.right_image).performClick();
        Intent commentsIntent = AppDriver.nextStarted(article, CommentListActivity.class);
        View comments = Robolectric.buildActivity(CommentListActivity.class, commentsIntent).setup().get().getWindow().getDecorView();
        AppDriver.until("the comment in the list", () -> AppDriver.visibleTexts(comments).contains("饭菜很香 & #好吃+1 100%"));
        // The new comment shows with the user's display name.
        assertTrue(AppDriver.visibleTexts(comments).contains("演示用户"));
    }

    @Test
    public void favouriteTogglesAndLikeStaysSetWhenTheArticleOpensAgain() throws Exception {
        Intent intent = openRow(AppDriver.launchToTabs(), "社区食堂开张", NewsWebviewActivity.class);
        NewsWebviewActivity article = open(intent);
        // Collecting while logged out also goes through the login screen first.
        article.findViewById(R.id.activity_news_webview_layout_collection_iv).performClick();
        logIn(article);
        toast(R.string.collection_suc);
        assertEquals(R.drawable.news_collection_select_icon, icon(article, R.id.activity_news_webview_layout_collection_iv));
        article.findViewById(R.id.like_iv).performClick();
        AppDriver.until("the like", () -> icon(article, R.id.like_iv) == R.drawable.like_select);

        // A new screen from the same Intent must show both the favourite and the like as set.
        NewsWebviewActivity again = open(intent);
        assertEquals(R.drawable.news_collection_select_icon, icon(again, R.id.activity_news_webview_layout_collection_iv));
        assertEquals(R.drawable.like_select, icon(again, R.id.like_iv));

        again.findViewById(R.id.activity_news_webview_layout_collection_iv).performClick();
        toast(R.string.cancel_collection_suc);
        assertEquals(R.drawable.news_collection_icon, icon(again, R.id.activity_news_webview_layout_collection_iv));
        // Cancelling the favourite leaves no Collection in the local database, so a further reopen
        // shows it unset.
        List<Collection> kept = Womedia.getInstance(again).getApp().getDb().findAll(Collection.class);
        assertTrue(kept == null || kept.isEmpty());
        assertEquals(R.drawable.news_collection_icon, icon(open(intent), R.id.activity_news_webview_layout_collection_iv));
    }

    @Test
    public void shareBoardOffersFourPlatformsAndSharesThePagesCard() throws Exception {
        Intent intent = openRow(AppDriver.launchToTabs(), "雨后彩虹", NewsWebviewActivity.class);
        NewsWebviewActivity article = open(intent);
        // This article shows no comment bar.
        assertEquals(View.GONE, article.findViewById(R.id.activity_news_webview_layout_bottom_layout).getVisibility());
        // the page loads and its script hands over its share meta
        android.webkit.WebView web = page(article, R.id.activity_news_webview_layout_WebView);
        // The page load and the script's call are driven by hand, so the share text has the page's
        // description.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        NewsWebviewActivity.InJavaScriptLocalObj js = (NewsWebviewActivity.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("java_obj");
        js.showDescription("description", "晴雨交替的一周");

        article.findViewById(R.id.right_image).performClick();
        AppDriver.settle(200);
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board.isShowing());
        List<String> texts = AppDriver.visibleTexts(board.getContentView());
        // The board lists its heading, four platforms and cancel, in this order.
        assertEquals(List.of("分享到", "微信", "朋友圈", "QQ", "QQ空间", "取消"), texts);
        findText(board.getContentView(), "朋友圈").performClick();
        toast(R.string.share_suc_str);
        // Sharing starts a chooser whose inner Intent carries the text: title, description and the
        // page link, one per line.
        Intent chooser = shadowOf(article).getNextStartedActivity();
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("雨后彩虹\n晴雨交替的一周\nhttp://api.example/m/detail.aspx?id=113&db=wlmq", shared);

        // the page's share button hands over a picture
        js.share("http://media.newsportal.example/img/n113.png");
        AppDriver.settle(200);
        // The exact match picks the third option, not the fourth, whose label only starts with the
        // same letters.
        findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "QQ").performClick();
        assertEquals("http://media.newsportal.example/img/n113.png", shadowOf(article).getNextStartedActivity()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Depth-first search for the first TextView whose text is exactly the given text; null when
     * none matches.
     */
    static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pageScriptKeepsTheFontSizeAndGetsTheLoginThroughTheApp() throws Exception {
        Intent intent = openRow(AppDriver.launchToTabs(), "社区食堂开张", NewsWebviewActivity.class);
        NewsWebviewActivity article = open(intent);
        android.webkit.WebView web = page(article, R.id.activity_news_webview_layout_WebView);
        NewsWebviewActivity.InJavaScriptLocalObj js = (NewsWebviewActivity.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("java_obj");
        // The font size is 1 by default, and a value set through the script is kept for the next
        // opening.
        assertEquals("1", js.getFront());
        js.setFront("2");
        NewsWebviewActivity again = open(intent);
        assertEquals("2", ((NewsWebviewActivity.InJavaScriptLocalObj) shadowOf(page(again, R.id.activity_news_webview_layout_WebView))
                .getJavascriptInterface("java_obj")).getFront());

        // logged out: the page gets no user and the app opens its login, then hands the user to the page
        assertEquals("null", js.appMemberLogin());
        logIn(article);
        String call = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("appGetLoginData({"));
        // The evaluated call is appGetLoginData(...) with the user as JSON; cutting off the prefix
        // and the closing parenthesis leaves the object.
        JSONObject user = new JSONObject(call.substring("appGetLoginData(".length(), call.length() - 1));
        assertEquals("1001", user.getString("user_id"));
        assertEquals("演示用户", user.getString("display_name"));
        // logged in: the page gets the user at once
        assertEquals("1001", new JSONObject(js.appMemberLogin()).getString("user_id"));
        // Logged in, no screen is started for the login.
        assertNull(shadowOf(article).getNextStartedActivity());
        // a page off the app's sites, opened from the article, gets no user
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.example.com/", null);
        // After navigation starts to a page off the app's sites, the script gets Java null, not
        // the text null.
        assertNull(js.appMemberLogin());
    }

    @Test
    public void commentListPagesByTwentyStopsAtTheLastPageAndSendsToTheTop() throws Exception {
        for (int i = 1; i <= 21; i++) {
            // Twenty-one comments are added to article 107 through the back end before the list
            // opens.
            new URL("http://api.example/api/d/comments.ashx?action=add&post_id=107&user_id=1001&db=wlmq&comment_content=c" + i).openStream().close();
        }
        NewsWebviewActivity article = open(openRow(AppDriver.launchToTabs(), "社区食堂开张", NewsWebviewActivity.class));
        article.findViewById(R.id.right_image).performClick();
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
                AppDriver.nextStarted(article, CommentListActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.comments_pull_to_refresh_listview)).getRefreshableView();
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        AppDriver.until("the first page", () -> rows.getCount() == 20);
        // Newest first: c21 heads page 1, and page 2 brings the one left over, c1, at index 20.
        assertEquals("c21", ((Comment) rows.getItem(0)).getComment_content());
        comments.onLastItemVisible();
        AppDriver.until("the second page", () -> rows.getCount() == 21);
        assertEquals("c1", ((Comment) rows.getItem(20)).getComment_content());
        // A further load past 21 rows shows is_last_page and adds nothing.
        comments.onLastItemVisible();
        toast(R.string.is_last_page);
        assertEquals(21, rows.getCount());

        ((EditText) comments.findViewById(R.id.comment_content_et)).setText("排队的人很多");
        comments.findViewById(R.id.send_comment_tv).performClick();
        logIn(comments);
        toast(R.string.comment_suc);
        // A comment sent from the list goes to the top at once.
        assertEquals("排队的人很多", ((Comment) rows.getItem(0)).getComment_content());
        AppDriver.settle(200);
        assertTrue(AppDriver.visibleTexts(list).contains("排队的人很多"));
        // The field was cleared by the send, so sending again is refused with comment_null_alert.
        comments.findViewById(R.id.send_comment_tv).performClick();
        toast(R.string.comment_null_alert);
    }
}
