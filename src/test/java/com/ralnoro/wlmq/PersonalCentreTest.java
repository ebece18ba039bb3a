/*
 * Robolectric tests of the personal centre (PersionNewActivity) and the screens it opens, run
 * against the backend rule after an AccountTest login. open, find and confirmDialog are static so
 * other tests can reuse them. open clicks a row and builds the activity that click started, find
 * searches a view tree for exact text, and confirmDialog presses the positive button of the latest
 * alert. The version test plays the web view's JavaScript bridge on a thread of its own. The theme
 * test passes results from PersonalThemeActivity to the centre and then to the tabs, and compares
 * title bar colours on each screen.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.wlmq.activity.AboutMeActivity;
import com.ralnoro.wlmq.activity.CommentListActivity;
import com.ralnoro.wlmq.activity.FontSizeActivity;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.LoginActivity;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.activity.PersionNewActivity;
import com.ralnoro.wlmq.activity.PersonalThemeActivity;
import com.ralnoro.wlmq.activity.ShareAppActivity;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.view.X5WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

/** The personal centre: profile, log out, delete account, cache, version check, theme, font size, share. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
    /**
     * This page is what the version check loads, what the update popup's ok opens, and what the
     * share text must contain.
     */
    static final String STORE = "https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.wlmq";
    /**
     * The application context reads preferences and strings regardless of which screen is open.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();

    /** Logs in as the demo user and opens the centre as tab 4's icon does. */
    private PersionNewActivity openCentre() throws Exception {
        AccountTest.logIn("demo@example.com", "123456");
        // The centre is built from an explicit intent, without going through the tabs.
        return Robolectric.buildActivity(PersionNewActivity.class, new Intent(app, PersionNewActivity.class)).setup().get();
    }

    /**
     * The row click must start an activity of the given type, and the intent it started is used to
     * build and set up that activity.
     */
    static <T extends Activity> T open(Activity from, int row, Class<T> type) throws Exception {
        from.findViewById(row).performClick();
        return Robolectric.buildActivity(type, AppDriver.nextStarted(from, type)).setup().get();
    }

    /**
     * This is a depth-first, pre-order search that returns the first TextView whose text equals
     * the given string exactly, or null when none does.
     */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // The instanceof check in the loop condition means that a root which is not a ViewGroup
        // runs zero iterations.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void confirmDialog() throws InterruptedException {
        // The dialog's positive button is clicked, then the test waits 100 ms for the work that
        // the confirmation posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(100);
    }

    @Test
    public void logOutForgetsTheUser() throws Exception {
        PersionNewActivity centre = openCentre();
        // Logging out needs no confirmation: the user is cleared and the centre finishes straight
        // away.
        centre.findViewById(R.id.logout_tv).performClick();
        assertNull(AccountTest.user());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void deletingTheAccountLogsOutAndTheServerNoLongerKnowsIt() throws Exception {
        PersionNewActivity centre = openCentre();
        // Deleting the account asks for confirmation first, and the centre closes only after the
        // server has answered.
        centre.findViewById(R.id.rl_withdraw_account).performClick();
        confirmDialog();
        AppDriver.until("the centre to close", centre::isFinishing);
        assertNull(AccountTest.user());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountTest.submit(login, "demo@example.com", "123456");
        // Logging in again with the same credentials draws the 用户不存在 toast, which shows that the
        // server dropped the account.
        AccountTest.untilToast("用户不存在");
    }

    @Test
    public void clearingTheCacheDeletesTheSaveFolder() throws Exception {
        // Launching the tabs creates SAVE_DIR, so the folder exists before it is cleared.
        AppDriver.launchToTabs();
        File dir = new File(WomediaConstants.SAVE_DIR);
        assertTrue(dir.isDirectory());
        PersionNewActivity centre = openCentre();
        centre.findViewById(R.id.clear_cash_ry).performClick();
        confirmDialog();
        // The whole folder is removed, not only its contents.
        assertFalse(dir.exists());
    }

    @Test
    public void versionCheckLoadsTheHttpsStorePageAndComparesItsVersionWithTheApps() throws Exception {
        PersionNewActivity centre = openCentre();
        centre.findViewById(R.id.version_ch_rl).performClick();
        AppDriver.settle(500);
        // The page is fetched by the web view over https, which the http proxy doesn't carry; Robolectric's
        // WebView fetches nothing, so the check waits with its dialog up.
        WebView web = (WebView) ((X5WebView) centre.findViewById(R.id.fragment_web)).getView();
        assertEquals(STORE, shadowOf(web).getLastLoadedUrl());
        // The loading dialog is a fragment tagged ALERT_LOGING_DIALOG_TAG, and it stays up until
        // the page body comes back.
        assertNotNull(centre.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));

        // the page's script hands over its body: here that of the stand-in's store page
        String page = AccountTest.read("o/simple.jsp?pkgname=com.ralnoro.wlmq");
        // The +6 skips the six characters of "<body>", so only the text between the two tags is
        // passed on.
        String body = page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
        // The bridge object is registered under "local_obj". showSource is found by reflection and
        // made accessible so it can be called even if the bridge class is not public.
        Object js = shadowOf(web).getJavascriptInterface("local_obj");
        Method showSource = js.getClass().getMethod("showSource", String.class);
        showSource.setAccessible(true);
        onBridgeThread(showSource, js, body);
        // When the page's version equals the app's, a last_version toast appears and the loading
        // dialog is removed.
        AccountTest.untilToast(app.getString(R.string.last_version));
        AppDriver.settle(100);
        assertNull(centre.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));

        // Replacing "1.0" with "1.1" makes the page report a newer version than the app has. The
        // popup then reads find_version + "1.1" + update_version, and its ok button opens the
        // store page with ACTION_VIEW.
        onBridgeThread(showSource, js, body.replace("1.0", "1.1"));
        AppDriver.settle(1500);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(app.getString(R.string.find_version) + "1.1" + app.getString(R.string.update_version),
                ((TextView) popup.findViewById(R.id.tel_tv)).getText().toString());
        popup.findViewById(R.id.ok_tv).performClick();
        Intent store = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    /** The web view calls its script hooks on a thread of its own; what the hook throws fails the test. */
    private static void onBridgeThread(Method hook, Object js, String arg) throws Exception {
        // FutureTask runs the reflective call on a new thread. get() blocks until the call ends
        // and rethrows its exception wrapped in ExecutionException.
        FutureTask<Object> call = new FutureTask<>(() -> hook.invoke(js, arg));
        new Thread(call).start();
        call.get();
    }

    private static PersonalThemeActivity pickColour(Intent toTheme, int position) throws Exception {
        // A fresh theme screen is built from the same intent on every call, so each pick starts
        // from the stored colours.
        ActivityController<PersonalThemeActivity> screen = Robolectric.buildActivity(PersonalThemeActivity.class, toTheme).setup();
        AppDriver.settle(200);
        RecyclerView colours = screen.get().findViewById(R.id.rv_personal_theme);
        colours.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_theme_bg).performClick();
        AppDriver.settle(200);
        return screen.get();
    }

    /** The colour of the screen's title bar: the bar that holds its back icon. */
    private static int bar(Activity screen) {
        // The bar is the parent of the back icon. Its background must be a plain ColorDrawable, or
        // the cast throws.
        return ((ColorDrawable) ((View) screen.findViewById(R.id.left_image).getParent()).getBackground()).getColor();
    }

    @Test
    public void aPickedColourIsUndoneOnCancelAndOnConfirmReachesTheCentreAndTheTabs() throws Exception {
        FragmentTabs tabs = AppDriver.launchToTabs();
        AccountTest.logIn("demo@example.com", "123456");
        Intent toCentre = AccountTest.clickTab4Icon(tabs, PersionNewActivity.class);
        ActivityController<PersionNewActivity> screen = Robolectric.buildActivity(PersionNewActivity.class, toCentre).setup();
        screen.get().findViewById(R.id.personal_theme_ry).performClick();
        Intent toTheme = AppDriver.nextStarted(screen.get(), PersonalThemeActivity.class);

        // Position 4 previews #999999: the colour is stored at once. Cancelling restores #5870ae
        // as both the current and the old colour, and the screen returns RESULT_CANCELED.
        PersonalThemeActivity theme = pickColour(toTheme, 4);
        assertEquals("#999999", SPCommonUtil.getThemeColor(app));
        assertEquals("the preview", Color.parseColor("#999999"), bar(theme));
        theme.findViewById(R.id.left_image).performClick();
        assertEquals("#5870ae", SPCommonUtil.getThemeColor(app));
        assertEquals("#5870ae", SPCommonUtil.getOldThemeColor(app));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(theme).getResultCode());

        int red = ContextCompat.getColor(app, R.color.theme_red_color);
        // Position 1 previews red, and confirming stores #f53f31 as both the current and the old
        // colour, with RESULT_OK.
        theme = pickColour(toTheme, 1);
        assertEquals(red, bar(theme));
        theme.findViewById(R.id.right_image).performClick();
        assertEquals("#f53f31", SPCommonUtil.getThemeColor(app));
        assertEquals("#f53f31", SPCommonUtil.getOldThemeColor(app));
        assertEquals(Activity.RESULT_OK, shadowOf(theme).getResultCode());

        // When the centre gets RESULT_OK from the theme screen, it recolours its top bar and the
        // status bar at once.
        shadowOf(screen.get()).receiveResult(toTheme, Activity.RESULT_OK, null);
        assertEquals(red, ((ColorDrawable) screen.get().findViewById(R.id.rl_top).getBackground()).getColor());
        assertEquals(red, screen.get().getWindow().getStatusBarColor());

        // the change is handed to the tabs once the centre has been recreated (the phone turned)
        screen.recreate();
        PersionNewActivity centre = screen.get();
        assertEquals(red, bar(centre));
        centre.findViewById(R.id.left_image).performClick();
        // Leaving the recreated centre still reports update_theme, so the change made before
        // recreation is not lost.
        assertTrue(shadowOf(centre).getResultIntent().getBooleanExtra("update_theme", false));
        // The centre's result is passed on to the tabs, which recolour the status bar and the news
        // tab's top bar.
        shadowOf(tabs).receiveResult(toCentre, shadowOf(centre).getResultCode(), shadowOf(centre).getResultIntent());
        assertEquals(red, tabs.getWindow().getStatusBarColor());
        View news = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_news)).getView();
        assertEquals(Color.parseColor("#f53f31"), ((ColorDrawable) news.findViewById(R.id.rl_top).getBackground()).getColor());

        // the other screens with a title bar: an article, its comments, the login and the font size
        NewsWebviewActivity article = Robolectric.buildActivity(NewsWebviewActivity.class,
                NewsDetailTest.openRow(tabs, "社区食堂开张", NewsWebviewActivity.class)).setup().get();
        article.findViewById(R.id.right_image).performClick();
        Activity comments = Robolectric.buildActivity(CommentListActivity.class, AppDriver.nextStarted(article, CommentListActivity.class)).setup().get();
        for (Activity a : new Activity[]{article, comments, Robolectric.buildActivity(LoginActivity.class).setup().get(),
                Robolectric.buildActivity(FontSizeActivity.class).setup().get()}) {
            // The screen's class name is the assertion message, so a failure names the screen
            // whose bar kept the old colour.
            assertEquals(a.getLocalClassName(), red, bar(a));
        }
    }

    @Test
    public void aNewFontSizeIsStoredAtOnceAndReportedOnlyWhenItDiffersOnLeaving() throws Exception {
        PersionNewActivity centre = openCentre();
        centre.findViewById(R.id.font_size_ry).performClick();
        Intent toFont = AppDriver.nextStarted(centre, FontSizeActivity.class);
        FontSizeActivity font = Robolectric.buildActivity(FontSizeActivity.class, toFont).setup().get();
        // Standard is checked on entry.
        assertEquals(View.VISIBLE, font.findViewById(R.id.iv_standard_check).getVisibility());
        font.findViewById(R.id.rl_large_check).performClick();
        // A tap stores the size at once and moves the check mark from standard to large.
        assertEquals("large", SPCommonUtil.getFontSize(app));
        assertEquals(View.VISIBLE, font.findViewById(R.id.iv_large_check).getVisibility());
        assertEquals(View.GONE, font.findViewById(R.id.iv_standard_check).getVisibility());
        font.findViewById(R.id.left_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(font).getResultCode());
        // When the centre gets RESULT_OK from the font screen, it sets update_font_size on its own
        // result for the tabs.
        shadowOf(centre).receiveResult(toFont, Activity.RESULT_OK, null);
        assertTrue(shadowOf(centre).getResultIntent().getBooleanExtra("update_font_size", false));

        // The stored size is now large. Going small and then back to large ends on the value the
        // screen opened with, so leaving reports RESULT_CANCELED.
        FontSizeActivity again = Robolectric.buildActivity(FontSizeActivity.class, toFont).setup().get();
        again.findViewById(R.id.rl_small_check).performClick();
        again.findViewById(R.id.rl_large_check).performClick();
        again.findViewById(R.id.left_image).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void shareAppSendsTheDownloadPageToTheChosenPlatform() throws Exception {
        ShareAppActivity share = open(openCentre(), R.id.share_ry, ShareAppActivity.class);
        share.findViewById(R.id.right_image).performClick();
        AppDriver.settle(200);
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(board.getContentView(), "微信").performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does, and
        // that send intent is what carries the text.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
        AccountTest.untilToast(app.getString(R.string.share_suc_str));
    }

    @Test
    public void infoRowsOpenThePagesTheyName() throws Exception {
        PersionNewActivity centre = openCentre();
        // These three arrays run in parallel: index i pairs a row with the title and body text its
        // page must show.
        int[] rows = {R.id.secret_ry, R.id.agreement_ry, R.id.about_me_ry};
        int[] titles = {R.string.secret_str, R.string.user_agreement_str, R.string.about_me};
        int[] texts = {R.string.secret_text, R.string.user_agreement_text, R.string.about_me_text};
        for (int i = 0; i < rows.length; i++) {
            // The same centre is reused, and each row click starts a new AboutMeActivity.
            AboutMeActivity about = open(centre, rows[i], AboutMeActivity.class);
            assertTrue(AppDriver.visibleTexts(about.getWindow().getDecorView()).contains(app.getString(titles[i])));
            // the body is the document, not the title again
            assertEquals(app.getString(texts[i]), ((TextView) about.findViewById(R.id.about_me_screen_text)).getText().toString());
        }
    }
}
