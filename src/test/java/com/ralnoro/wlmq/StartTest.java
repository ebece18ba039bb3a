/*
 * Two Robolectric tests of the launch path, with AppDriver's Backend rule serving every request.
 * One goes through AppDriver.launchToTabs and waits until the news page shows the title that the
 * back end lists first for category 1. The other declines the privacy dialog on WelcomeActivity
 * and checks that nothing is stored and that the activity closes. It then checks that a fresh
 * launch shows the dialog again.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.WelcomeActivity;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.view.CommonDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The start: launcher, privacy dialog, splash countdown, tabs with the first channel's news. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();

    @Test
    public void launcherOpensTheTabsWithTheFirstChannelsNews() throws Exception {
        FragmentTabs tabs = AppDriver.launchToTabs();
        String firstTitle;
        // The expected title is read from the back end's own list reply, page 1 of category 1 at
        // 20 per page, as data[0].list[0].title, so the test follows whatever the server holds.
        try (InputStream in = new URL("http://api.example/api/d/posts2024.ashx?action=list&per=20&page=1&category=1&db=wlmq").openStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            firstTitle = reply.getJSONArray("data").getJSONObject(0).getJSONArray("list").getJSONObject(0).getString("title");
        }
        View news = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_news)).getView();
        // The list arrives asynchronously, so this polls; a single check right after launch would
        // see no news yet.
        AppDriver.until("the first channel's news", () -> AppDriver.visibleTexts(news).contains(firstTitle));
        assertTrue(AppDriver.visibleTexts(news).contains("推荐"));
    }

    @Test
    public void declinedPrivacyDialogStoresNothingClosesAndAsksAgain() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog);
        dialog.findViewById(R.id.common_dialog_negative).performClick();
        // The four-second wait lets any delayed work run first, so the null check below would also
        // catch a start that happens late.
        AppDriver.settle(4000);

        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // The first-boot value stays empty when the dialog is declined, and a fresh launch then
        // shows the dialog again.
        assertEquals("", SPCommonUtil.getFirstBoot(RuntimeEnvironment.getApplication()));

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog again = ShadowDialog.getLatestDialog();
        // The identity check rules out getLatestDialog returning the first, declined dialog.
        assertTrue(again != dialog && again instanceof CommonDialog && again.isShowing());
    }
}
