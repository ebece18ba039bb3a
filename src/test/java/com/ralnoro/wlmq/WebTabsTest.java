/*
 * Tests the three web tabs at indices 2 to 4 of FragmentTabs through Robolectric's ShadowWebView.
 * It checks the URL each tab loads, its title bar, the back button, the button that opens the
 * login, and the share board. No page is really loaded, so the helpers act as the browser:
 * pageFinished adds history and calls the tab's WebViewClient, and pageScript feeds the page's
 * meta tags to the java_obj bridge. fetch pulls the same HTML from the back end, so the expected
 * values come from what the back end serves. The Backend rule is active in every test.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.LoginActivity;
import com.ralnoro.wlmq.fragment.WebviewFragment;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.shareboard.ShareBoard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tabs 2 to 4: the web pages they load, what the pages call back, back navigation and the share. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();

    private static WebviewFragment openTab(FragmentTabs tabs, int index, int title) throws Exception {
        tabs.selectCurrentTab(index);
        // findFragmentByTag finds a fragment only once its transaction has run, so the short
        // settle comes before the lookup.
        AppDriver.settle(200);
        // Each tab's fragment is tagged with its title string, so the same resource id serves for
        // the tag.
        return (WebviewFragment) tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(title));
    }

    private static WebView web(WebviewFragment tab) {
        return tab.getView().findViewById(R.id.X5WebView);
    }

    private static ShadowWebView shadowWeb(WebviewFragment tab) {
        // The shadow is taken from the platform WebView that the X5 view returns from getView;
        // history, loaded URLs and JavaScript interfaces are read there.
        return shadowOf((android.webkit.WebView) web(tab).getView());
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String first(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        // Returns group 1 of the first match only, with &amp; turned back into &, so an href such
        // as a?x=1&amp;y=2 comes out as a?x=1&y=2; null when nothing matches.
        return m.find() ? m.group(1).replace("&amp;", "&") : null;
    }

    /** A page finishes loading in the tab: a new history entry, or one that replaced the page shown. */
    private static void pageFinished(WebviewFragment tab, String url, boolean newHistoryEntry) {
        if (newHistoryEntry) {
            // Without a push, the shadow's history keeps its length; that is how a page that
            // replaced the shown one is modelled.
            shadowWeb(tab).pushEntryToHistory(url);
        }
        // The finished callback is made by hand, so the app's own handling (the back button's
        // visibility, the share data) runs as it would after a real load.
        web(tab).getWebViewClient().onPageFinished(web(tab), url);
    }

    /** The script the app runs on a finished page: it hands its meta tags to java_obj, then asks for the share. */
    private static void pageScript(WebviewFragment tab, String html) {
        WebviewFragment.InJavaScriptLocalObj page = (WebviewFragment.InJavaScriptLocalObj) shadowWeb(tab).getJavascriptInterface("java_obj");
        for (String name : new String[]{"title", "description", "pic", "shareurl"}) {
            // A meta tag the page lacks is handed over as null.
            page.showDescription(name, first(html, "<meta name=\"" + name + "\" content=\"([^\"]*)\""));
        }
        page.share();
        // the bridge hands the share to the main thread
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = NewsListTest.NoNativeGif.class)
    public void tabsTwoToFourLoadTheirPages() throws Exception {
        FragmentTabs tabs = AppDriver.launchToTabs();
        int[] titles = {R.string.voice_person_str, R.string.news_pager, R.string.tab_people_voice};
        // The URLs are compared exactly, including the f=app and db=wlmq query and the #/ route on
        // two of them.
        String[] urls = {"http://api.example/m/wz?f=app&db=wlmq#/", "http://api.example/m/wlmq?f=app&db=wlmq", "http://api.example/m/sv?f=app&db=wlmq#/"};
        String[] shown = {"民声", "数字报", "民生"};
        WebviewFragment tab = null;
        for (int i = 0; i < 3; i++) {
            tab = openTab(tabs, i + 2, titles[i]);
            assertEquals(urls[i], shadowWeb(tab).getLastLoadedUrl());
            assertEquals(shown[i], ((TextView) tab.getView().findViewById(R.id.actionbar_title)).getText().toString());
            // A freshly opened tab has no history, so its back arrow is hidden.
            assertEquals(View.GONE, tab.getView().findViewById(R.id.left_image).getVisibility());
        }
        // the last tab's button is the personal page, through the login when logged out
        tab.getView().findViewById(R.id.right_image).performClick();
        // Each test starts logged out, so the right button leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // in Uyghur the same pages, asked on the Uyghur host, are the Uyghur ones
        SPCommonUtil.saveLanguage(RuntimeEnvironment.getApplication(), "ug-CN");
        // The new launch reads the saved language, so the same three tabs now ask the
        // api-ug.example host with unchanged paths and queries.
        FragmentTabs ug = AppDriver.launchToTabs();
        String[] ugPages = {"پىكىر", "گېزىت", "مۇلازىمەت"};
        for (int i = 0; i < 3; i++) {
            String url = shadowWeb(openTab(ug, i + 2, titles[i])).getLastLoadedUrl();
            assertEquals(urls[i].replace("api.example", "api-ug.example"), url);
            // Fetching each Uyghur URL and comparing its title shows that the Uyghur host serves
            // different pages at the same paths.
            assertEquals(ugPages[i], first(fetch(url), "<title>([^<]*)</title>"));
        }
    }

    @Test
    public void sharingAPageSendsWhatItsMetaTagsSayOnAUyghurBoard() throws Exception {
        FragmentTabs tabs = AppDriver.launchToTabs();
        WebviewFragment tab = openTab(tabs, 3, R.string.news_pager);
        View share = tab.getView().findViewById(R.id.right_image);
        // nothing to share before the page has asked for it
        share.performClick();
        // No popup window means the share board did not open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        String url = shadowWeb(tab).getLastLoadedUrl();
        String html = fetch(url);
        pageFinished(tab, url, true);
        // The board opens only after the bridge has received title, description, pic and shareurl
        // and share() has been called.
        pageScript(tab, html);
        // Uyghur is chosen only now: its first news channel shows a gif, which Robolectric can't decode (no native library)
        SPCommonUtil.saveLanguage(RuntimeEnvironment.getApplication(), "ug-CN");
        share.performClick();
        ShareBoard board = (ShareBoard) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board.isShowing());
        List<TextView> labels = new ArrayList<>();
        collect(board.getContentView(), labels);
        Typeface font = labels.get(0).getTypeface();
        // Comparing against a plain TextView's typeface shows that the board's labels use a font
        // of their own, not the default.
        assertNotEquals(new TextView(tabs).getTypeface(), font);
        TextView weixin = null;
        for (TextView label : labels) {
            assertEquals("the board takes the Uyghur font", font, label.getTypeface());
            weixin = "微信".equals(label.getText().toString()) ? label : weixin;
        }
        weixin.performClick();

        Intent chooser = shadowOf(tabs).getNextStartedActivity();
        // The click starts a chooser; the send intent carrying the text is its EXTRA_INTENT.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String[] meta = new String[3];
        for (int i = 0; i < 3; i++) {
            meta[i] = first(html, "<meta name=\"" + new String[]{"title", "description", "shareurl"}[i] + "\" content=\"([^\"]*)\"");
        }
        // The shared text is title, description and shareurl joined by newlines; the pic tag is
        // not part of it.
        assertEquals(meta[0] + "\n" + meta[1] + "\n" + meta[2], sent.getStringExtra(Intent.EXTRA_TEXT));
        AppDriver.until("the share's toast", () -> ShadowToast.showedToast(tabs.getString(R.string.share_suc_str)));
    }

    /**
     * Depth-first in child order, so labels.get(0) is the first TextView in the layout; a TextView
     * is added but never searched further, even when it is a subclass.
     */
    private static void collect(View v, List<TextView> labels) {
        if (v instanceof TextView) {
            labels.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), labels);
            }
        }
    }

    @Test
    public void backGoesThroughTheTabsPagesThenToTheNews() throws Exception {
        FragmentTabs tabs = AppDriver.launchToTabs();
        WebviewFragment tab = openTab(tabs, 2, R.string.voice_person_str);
        View back = tab.getView().findViewById(R.id.left_image);
        String root = shadowWeb(tab).getLastLoadedUrl();
        // The tab's own page is the first history entry, and back stays hidden there.
        pageFinished(tab, root, true);
        assertEquals(View.GONE, back.getVisibility());
        // The first link on the root page becomes a second entry, which makes back visible.
        pageFinished(tab, first(fetch(root), "href=\"([^\"]+)\""), true);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // One goBack call is recorded; finishing the root without a push then models arriving back
        // on it.
        assertEquals(1, shadowWeb(tab).getGoBackInvocations());
        pageFinished(tab, root, false);
        assertEquals(View.GONE, back.getVisibility());

        // two pages on from the h5.asp page, back loads the tab's own page afresh
        pageFinished(tab, "http://news.example/h5.asp", true);
        pageFinished(tab, "http://news.example/h5_2.asp", true);
        back.performClick();
        assertEquals(root, shadowWeb(tab).getLastLoadedUrl());
        assertEquals(1, shadowWeb(tab).getGoBackInvocations());

        // a page that replaced the tab's own has nothing to go back to: back shows the news tab
        WebviewFragment services = openTab(tabs, 4, R.string.tab_people_voice);
        String sv = shadowWeb(services).getLastLoadedUrl();
        pageFinished(services, sv, true);
        // The linked page replaces the service tab's page without a push, so its history has no
        // earlier entry.
        pageFinished(services, first(fetch(sv), "href=\"([^\"]+)\""), false);
        services.getView().findViewById(R.id.left_image).performClick();
        // With nothing to go back to, back switches the host to tab 0, the news tab.
        assertEquals(0, tabs.<android.widget.TabHost>findViewById(R.id.mytabhost).getCurrentTab());
    }
}
