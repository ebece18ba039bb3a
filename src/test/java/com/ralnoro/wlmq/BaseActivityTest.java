package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralnoro.wlmq.activity.BasetActivity;
import com.ralnoro.wlmq.activity.HeaderBaseActivity;
import com.ralnoro.wlmq.utils.LanguageUtil;
import com.ralnoro.wlmq.utils.SPCommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored settings as the base activities apply them: language (host, db, direction) and
 * theme colour.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    public static class ApiScreen extends BasetActivity {
    }

    public static class PortalScreen extends HeaderBaseActivity {
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void switchingLanguageRestartsWithTheUyghurHostDbAndRtl() {
        ApiScreen zh = Robolectric.buildActivity(ApiScreen.class).setup().get();
        assertEquals("http://api.example/", WomediaConstants.ROOT_API_URL);
        assertEquals("wlmq", WomediaConstants.DB_VALUE);
        assertEquals(View.LAYOUT_DIRECTION_LTR, zh.getResources().getConfiguration().getLayoutDirection());

        // as the news tab's language button does
        LanguageUtil.switchLanguage("ug-CN", zh, ApiScreen.class);
        Intent restart = shadowOf(zh).getNextStartedActivity();
        assertEquals(ApiScreen.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ApiScreen ug = Robolectric.buildActivity(ApiScreen.class, restart).setup().get();
        assertEquals("http://api-ug.example/", WomediaConstants.ROOT_API_URL);
        assertEquals("wwwlmq", WomediaConstants.DB_VALUE);
        assertEquals(View.LAYOUT_DIRECTION_RTL, ug.getResources().getConfiguration().getLayoutDirection());

        Robolectric.buildActivity(PortalScreen.class).setup();
        assertEquals("http://ug.portal.example/", WomediaConstants.ROOT_API_URL);

        LanguageUtil.switchLanguage("zh-CN", ug, PortalScreen.class);
        Robolectric.buildActivity(PortalScreen.class, shadowOf(ug).getNextStartedActivity()).setup();
        assertEquals("http://portal.example/", WomediaConstants.ROOT_API_URL);
        assertEquals("wlmq", WomediaConstants.DB_VALUE);
    }

    @Test
    public void themeColourDefaultsToBlueAndColoursStatusBarAndTheme() {
        // unset: blue, and the committed colour has the same default (cancel copies it back)
        assertEquals("#5870ae", SPCommonUtil.getThemeColor(app));
        assertEquals("#5870ae", SPCommonUtil.getOldThemeColor(app));
        assertEquals("", SPCommonUtil.getOldTempColor(app));
        PortalScreen blue = Robolectric.buildActivity(PortalScreen.class).setup().get();
        assertEquals(ContextCompat.getColor(app, R.color.theme_blue_color), blue.getWindow().getStatusBarColor());

        SPCommonUtil.saveThemeColor(app, "#f53f31");
        PortalScreen red = Robolectric.buildActivity(PortalScreen.class).setup().get();
        int redColor = ContextCompat.getColor(app, R.color.theme_red_color);
        assertEquals(redColor, red.getWindow().getStatusBarColor());
        TypedValue primary = new TypedValue();
        red.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(redColor, primary.data);
    }

    @Test
    public void greyModeIsOffUntilStoredAndThenGreysEveryScreen() {
        assertEquals(false, SPCommonUtil.getDeathGrey(app));
        assertEquals("standard", SPCommonUtil.getFontSize(app));
        ApiScreen plain = Robolectric.buildActivity(ApiScreen.class).setup().get();
        assertEquals(View.LAYER_TYPE_NONE, plain.getWindow().getDecorView().getLayerType());

        // start.ashx "bg":"4"
        SPCommonUtil.saveDeathGrey(app, true);
        ApiScreen grey = Robolectric.buildActivity(ApiScreen.class).setup().get();
        assertEquals(View.LAYER_TYPE_HARDWARE, grey.getWindow().getDecorView().getLayerType());
    }
}
