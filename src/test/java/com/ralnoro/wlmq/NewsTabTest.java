/*
 * Robolectric tests that drive the news tab of a FragmentTabs launched against the backend rule.
 * They check the channel pager and the popup that edits it, a restart while the app's executor is
 * held, the title bar recoloured by a theme result, what AR and code scans open, a refused camera,
 * and the banner and language flags. setUp gives every test a fresh tabs activity. Tests that
 * rebuild the activity reassign that field, and page() and channels() look the news fragment up by
 * its tag on each call, so they always read the current activity. holdExecutor parks a waiting
 * task on the app's executor until the test counts its latch down.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.LoginActivity;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.activity.PersionNewActivity;
import com.ralnoro.wlmq.activity.WelcomeActivity;
import com.ralnoro.wlmq.model.NewsClassify;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import cn.easyar.samples.helloarvideo.MainActivity;

/** The news tab's own controls: channel pager and its editing popup, banner, scan sheet, language, theme. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
    /**
     * The rule wraps every test. leavingBeforeAFailedChannelLoadEndsQuietly stops its server field
     * so that the channel request fails.
     */
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();
    private FragmentTabs tabs;

    @Before
    public void setUp() throws Exception {
        // This is reassigned by the restart in editedChannelsShowInThePagerAndStayAfterARestart,
        // and page() then follows the new activity.
        tabs = AppDriver.launchToTabs();
    }

    private View page() {
        // The news fragment is tagged with the localised tab_news string, so the lookup goes
        // through getString. If that fragment is not added, the lookup returns null and getView
        // throws.
        return tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_news)).getView();
    }

    /** The channel titles of the news tab's pager. */
    static List<String> channels(FragmentTabs tabs) {
        // This is static so that other tests can read the channels of any tabs activity. It reads
        // the TabLayout inside the news fragment's view.
        TabLayout bar = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_news))
                .getView().findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // String.valueOf turns a tab with null text into "null" instead of throwing, so such a
            // tab simply fails the later comparison.
            titles.add(String.valueOf(bar.getTabAt(i).getText()));
        }
        return titles;
    }

    /**
     * The grid holds NewsClassify items, and an item matches when its getCart value equals the
     * title.
     */
    private static void tapChannel(GridView grid, String title) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (title.equals(String.valueOf(((NewsClassify) grid.getItemAtPosition(i)).getCart()))) {
                // getChildAt(i) assumes item i is laid out as child i, which holds only while the
                // grid is scrolled to its first row. The row id argument is also passed as i.
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        // Reaching here means no item matched. The error names the missing title so the failure
        // says which channel was absent.
        throw new AssertionError(title + " not in grid");
    }

    @Test
    public void editedChannelsShowInThePagerAndStayAfterARestart() throws Exception {
        // The channels arrive from the backend, so the test waits for all three before checking
        // their order.
        AppDriver.until("the channels", () -> channels(tabs).size() == 3);
        assertEquals(Arrays.asList("推荐", "县区", "视觉"), channels(tabs));

        page().findViewById(R.id.add_column).performClick();
        // Tapping add_column opens a PopupWindow, and the shadow application keeps the latest one
        // so the test can reach its two grids.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppDriver.settle(300);
        GridView mine = popup.getContentView().findViewById(R.id.have_channel_gridview);
        GridView other = popup.getContentView().findViewById(R.id.no_have_channel_gridview);
        // Trace of the taps: 推荐 leaves the subscribed grid, comes back from the other grid, and
        // then 视觉 leaves. The other grid ends with only 视觉 (count 1), and the pager becomes 县区,
        // 推荐, showing that a re-added channel goes to the end.
        tapChannel(mine, "推荐");
        AppDriver.settle(300);
        tapChannel(other, "推荐");
        tapChannel(mine, "视觉");
        AppDriver.settle(300);
        assertEquals(1, other.getCount());
        // The pager takes the edit only once the popup is dismissed, which is why the wait below
        // comes after this call.
        popup.dismiss();
        AppDriver.until("the edited channels", () -> channels(tabs).equals(Arrays.asList("县区", "推荐")));

        // The test waits until an unsubscribed channel row is in the database, so the restart
        // below reads the edit from storage.
        AppDriver.until("the edit stored",
                () -> NewsListTest.stored(Selector.from(NewsClassify.class).where("subscription", "is", false)));
        // a slow start: + tapped before the channels have come, and the popup closed, must not crash
        CountDownLatch slow = holdExecutor();
        // The activity is rebuilt with the same intent while the executor is held, so its channel
        // load cannot run yet.
        tabs = Robolectric.buildActivity(FragmentTabs.class, tabs.getIntent()).setup().get();
        View add = page().findViewById(R.id.add_column);
        // The tap is sent as a down and an up touch event instead of performClick, so it goes
        // through the view's own touch dispatch.
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling the main looper runs everything the tap posted while no channels are loaded.
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the latch lets the stored channels load, and the popup opened too early is
        // then closed.
        slow.countDown();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // The pager shows the edited order again, read back from storage and not from the server.
        AppDriver.until("the stored channels", () -> channels(tabs).equals(Arrays.asList("县区", "推荐")));
    }

    /** Keeps the app's background executor busy, as on a slow device, until the latch is counted down. */
    private static CountDownLatch holdExecutor() {
        // One count, so a single countDown releases the waiting task.
        CountDownLatch slow = new CountDownLatch(1);
        Womedia.getInstance(null).getApp().getExecutor().execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
            }
        });
        return slow;
    }

    @Test
    public void leavingBeforeAFailedChannelLoadEndsQuietly() throws Exception {
        // no stored channels, so the page asks the server, which fails after the user has left
        Womedia.getInstance(null).getApp().getDb().deleteAll(NewsClassify.class);
        // With no stored channels and the server stopped, the page's request for channels can only
        // fail.
        backend.server.stop();
        CountDownLatch slow = holdExecutor();
        // The activity is set up and taken straight through pause, stop and destroy while the
        // executor is held, so the failing request only runs after the page is gone.
        Robolectric.buildActivity(FragmentTabs.class, tabs.getIntent()).setup().pause().stop().destroy();
        slow.countDown();
        // There is no assertion: the test passes when the late failure throws nothing during this
        // wait.
        AppDriver.settle(2000);
    }

    @Test
    public void aThemeChosenInThePersonalPageRecoloursTheNewsBar() throws Exception {
        // Tab 4 is the people-voice tab, and its right_image click first needs a login.
        tabs.selectCurrentTab(4);
        AppDriver.settle(500);
        tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_people_voice))
                .getView().findViewById(R.id.right_image).performClick();
        // A successful login result lets the tab go on to start the personal page.
        shadowOf(tabs).receiveResult(AppDriver.nextStarted(tabs, LoginActivity.class), Activity.RESULT_OK, null);
        Intent personal = AppDriver.nextStarted(tabs, PersionNewActivity.class);
        // The colour is stored before the personal page returns, and the update_theme extra makes
        // the news bar reread the stored colour.
        SPCommonUtil.saveThemeColor(tabs, "#f53f31");
        shadowOf(tabs).receiveResult(personal, Activity.RESULT_OK, new Intent().putExtra("update_theme", true));
        assertEquals(Color.parseColor("#f53f31"), ((ColorDrawable) page().findViewById(R.id.rl_top).getBackground()).getColor());
    }

    private void pickInScanSheet(int item) throws InterruptedException {
        // This first checks that the sheet is the camera one, then clicks every touchable TextView
        // whose text equals the given item. If several match, all of them are clicked.
        page().findViewById(R.id.iv_ar_scan).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppDriver.settle(200);
        assertTrue(AppDriver.visibleTexts(sheet.getWindow().getDecorView()).contains(tabs.getString(R.string.camera_operate)));
        for (View v : sheet.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && tabs.getString(item).contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
    }

    /** The AR screen recognises the given url (none when null) and hands its result back. */
    private void arScan(String url) throws Exception {
        pickInScanSheet(R.string.ar);
        Intent ar = AppDriver.nextStarted(tabs, MainActivity.class);
        // recognizedUrl is a static field read by the AR activity as it is built. The finally
        // block resets it to null so that later tests do not inherit a URL.
        MainActivity.recognizedUrl = url;
        try {
            ShadowActivity done = shadowOf(Robolectric.buildActivity(MainActivity.class, ar).setup().get());
            // The AR activity's own result code and intent are handed to the tabs, the same way
            // the platform returns a result.
            shadowOf(tabs).receiveResult(ar, done.getResultCode(), done.getResultIntent());
        } finally {
            MainActivity.recognizedUrl = null;
        }
    }

    private void codeScan(String text) throws Exception {
        pickInScanSheet(R.string.scan_code);
        // The scan result is given as the CaptureActivity result, under the "result" extra key.
        shadowOf(tabs).receiveResult(AppDriver.nextStarted(tabs, CaptureActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("result", text));
    }

    @Test
    public void arAndCodeScansOpenWhatTheyRecognise() throws Exception {
        // With the camera granted, the scan icon opens the sheet directly instead of asking for
        // permission.
        shadowOf(tabs).grantPermissions(Manifest.permission.CAMERA);
        arScan(null);
        // A scan that recognises nothing starts no screen.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        arScan("http://portal.example/m/detail.aspx?id=101&db=wlmq");
        assertEquals("http://portal.example/m/detail.aspx?id=101&db=wlmq",
                AppDriver.nextStarted(tabs, NewsWebviewActivity.class).getStringExtra("link"));

        codeScan("www.example.org/a");
        Intent browser = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org/a", browser.getDataString());
        codeScan("会员码 42");
        // Text that is not a link is shown as the message of an alert dialog.
        assertEquals("会员码 42", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRefusedCameraOpensNoScanner() throws Exception {
        // Dialogs are counted first, so an unchanged count afterwards proves that no scan sheet
        // opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        page().findViewById(R.id.iv_ar_scan).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // The denial is delivered straight to the activity's permission callback.
        tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppDriver.settle(200);
        assertEquals(tabs.getString(R.string.need_camera_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theBannerCyclesTheHotWordsAndTheFlagsSwitchLanguage() throws Exception {
        TextSwitcher banner = page().findViewById(R.id.sb_demographic);
        List<String> shown = new ArrayList<>();
        // Robolectric's ViewAnimator shadow keeps its own shown index, so TextSwitcher.setText fills
        // the same child each time: read both children.
        AppDriver.until("three hot words", () -> {
            for (int i = 0; i < banner.getChildCount(); i++) {
                String word = String.valueOf(((TextView) banner.getChildAt(i)).getText());
                // Empty texts and repeats are skipped, so the list keeps first-seen order, and the
                // assertion below depends on that order.
                if (!word.isEmpty() && !shown.contains(word)) {
                    shown.add(word);
                }
            }
            return shown.size() == 3;
        });
        assertEquals(Arrays.asList("交通", "天气", "社区"), shown);

        page().findViewById(R.id.left_image).performClick();
        // The left flag starts nothing.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        page().findViewById(R.id.right_image).performClick();
        // The right flag stores ug-CN as the language and restarts the app from WelcomeActivity.
        assertEquals("ug-CN", SPCommonUtil.getLanguage(tabs));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }
}
