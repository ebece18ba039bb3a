/*
 * Robolectric tests of how stored settings shape the app's activities: the language switch through
 * LanguageUtil, the theme colour in SPCommonUtil, and grey mode. Each test starts from unset
 * preferences, so the first checks are of the defaults. Settings saved afterwards take effect in
 * activities built after them. WomediaConstants' ROOT_API_URL and DB_VALUE are read as static
 * state that building WelcomeActivity sets. The language test also submits feedback to a
 * FakeServer, to see which host and db the request used and that the content survives in the query
 * string.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.ralnoro.wlmq.activity.FeedbackActivity;
import com.ralnoro.wlmq.activity.WelcomeActivity;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.LanguageUtil;
import com.ralnoro.wlmq.utils.SPCommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The stored settings as the base activities apply them: language (host, db, direction), theme
 * colour and grey mode.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * The application context, which all settings reads and writes go through.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void switchingToUyghurRestartsOnTheUyghurHostDbAndRtl() throws Exception {
        WelcomeActivity zh = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Before any switch, building WelcomeActivity leaves the default host, the db "wlmq" and
        // left-to-right layout.
        assertEquals("http://api.example/", WomediaConstants.ROOT_API_URL);
        assertEquals("wlmq", WomediaConstants.DB_VALUE);
        assertEquals(View.LAYOUT_DIRECTION_LTR, zh.getResources().getConfiguration().getLayoutDirection());

        // as the news tab's language button does
        LanguageUtil.switchLanguage("ug-CN", zh, FeedbackActivity.class);
        // The restart targets the class passed to switchLanguage, with both CLEAR_TASK and
        // NEW_TASK set, so the old task is replaced.
        Intent restart = shadowOf(zh).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, restart).setup().get();
        // Built after the switch, the new screen lays out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, feedback.getResources().getConfiguration().getLayoutDirection());
        // The fake server answers every request with a JSON body whose error is 0.
        FakeServer server = new FakeServer("{\"error\":0,\"data\":\"\"}");
        try {
            // The client's default cache expiry is set to 0 before the submit.
            HttpUtilsClient.getHttpClient(app).configDefaultHttpCacheExpiry(0);
            ((EditText) feedback.findViewById(R.id.contact_information_ed)).setText("13800000000");
            ((EditText) feedback.findViewById(R.id.content_ed)).setText("图集&视频 #建议+1 100%");
            // The content holds &, #, + and %, which only come back unchanged from the query
            // string if each is encoded.
            feedback.findViewById(R.id.submit_tv).performClick();
            // The loop waits up to 10 s of real time, idling the main looper, until the screen
            // finishes after the reply; if it never finishes, the assertions below fail.
            long end = System.currentTimeMillis() + 10000;
            while (!feedback.isFinishing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One more idle shows anything posted as the screen finished, such as the thanks
            // toast.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The server is stopped in finally, so a failed submit still releases it.
            server.stop();
        }
        String sent = server.requests.get(0);
        assertTrue(sent, sent.startsWith("http://ug.portal.example/api/d/feedback.ashx?"));
        // The Uyghur setting sends the db "wwwlmq" rather than "wlmq".
        assertTrue(sent, sent.contains("db=wwwlmq"));
        assertEquals("图集&视频 #建议+1 100%", Uri.parse(sent).getQueryParameter("con"));
        assertEquals(feedback.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());

        // A new WelcomeActivity applies the stored language to the static host and db.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals("http://api-ug.example/", WomediaConstants.ROOT_API_URL);
        assertEquals("wwwlmq", WomediaConstants.DB_VALUE);
    }

    @Test
    public void themeColourDefaultsToBlueAndColoursStatusBarAndTheme() {
        // unset: blue, and the committed colour has the same default (cancel copies it back)
        assertEquals("#5870ae", SPCommonUtil.getThemeColor(app));
        assertEquals("#5870ae", SPCommonUtil.getOldThemeColor(app));
        assertEquals("", SPCommonUtil.getOldTempColor(app));
        FeedbackActivity blue = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The status bar takes the theme_blue_color resource.
        assertEquals(ContextCompat.getColor(app, R.color.theme_blue_color), blue.getWindow().getStatusBarColor());

        // Saving "#f53f31" selects the red theme for activities built afterwards.
        SPCommonUtil.saveThemeColor(app, "#f53f31");
        FeedbackActivity red = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        int redColor = ContextCompat.getColor(app, R.color.theme_red_color);
        assertEquals(redColor, red.getWindow().getStatusBarColor());
        TypedValue primary = new TypedValue();
        // The theme's colorPrimary resolves to the red colour too, so the whole theme changes, not
        // only the status bar.
        red.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(redColor, primary.data);
    }

    @Test
    public void greyModeIsOffUntilStoredAndThenGreysTheScreen() {
        // With nothing stored, grey mode is off and the font size is "standard".
        assertEquals(false, SPCommonUtil.getDeathGrey(app));
        assertEquals("standard", SPCommonUtil.getFontSize(app));
        WelcomeActivity plain = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Without grey mode, the decor view has no layer.
        assertEquals(View.LAYER_TYPE_NONE, plain.getWindow().getDecorView().getLayerType());

        // start.ashx "bg":"4"
        SPCommonUtil.saveDeathGrey(app, true);
        WelcomeActivity grey = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With grey mode stored, the decor view is drawn through a hardware layer.
        assertEquals(View.LAYER_TYPE_HARDWARE, grey.getWindow().getDecorView().getLayerType());
    }
}
