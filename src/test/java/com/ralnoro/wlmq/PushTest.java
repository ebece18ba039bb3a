/*
 * Robolectric tests of push delivery. A local PushServer on port 9966 runs for each test.
 * Launching the app starts OnlineService, whose UDP client registers with that server. A pushed
 * message carries a title and an "id|type" string, and the service posts it as notification 32.
 * What the notification's tap opens depends on whether a running task has FragmentTabs at its
 * base: the tabs plus a detail screen when it does, a launch bundle otherwise. The boot,
 * connectivity and alarm receivers start the service with a TICK or RESET command. tearDown stops
 * the client that the service never stops itself, then the server.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.ralnoro.wlmq.activity.AtlasActivity;
import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.LiveActivity;
import com.ralnoro.wlmq.activity.NewsWebviewActivity;
import com.ralnoro.wlmq.activity.SpecialActivity;
import com.ralnoro.wlmq.activity.WelcomeActivity;
import com.ralnoro.wlmq.receiver.TickAlarmReceiver;
import com.ralnoro.wlmq.service.OnlineService;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.Util;
import com.tencent.smtt.sdk.WebView;

import org.ddpush.im.v1.client.appuser.UDPClientBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Collections;

import backend.PushServer;

/** Push: the service the app starts, a message from the push server, its notification and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final AppDriver.Backend backend = new AppDriver.Backend();
    private PushServer push;
    /**
     * This is set only by tests that build the service, and tearDown checks it for null.
     */
    private OnlineService service;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server on port 9966, which the service's client registers with.
        push = PushServer.start(9966);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            // the service never stops its client itself; its threads would outlive the test
            Field client = OnlineService.class.getDeclaredField("myUdpClient");
            client.setAccessible(true);
            ((UDPClientBase) client.get(service)).stop();
        }
        // The server is stopped only after the client.
        push.stop();
    }

    /** The service as WomediaApplication.setPush starts it on launch. */
    private FragmentTabs launchWithPush() throws Exception {
        FragmentTabs tabs = AppDriver.launchToTabs();
        // Launching the tabs queues a start of OnlineService, and that same intent is used to
        // build the service.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(OnlineService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) runs the start with no flags and start id 1, as the system would for
        // a first start.
        service = Robolectric.buildService(OnlineService.class, start).create().startCommand(0, 1).get();
        return tabs;
    }

    /** The back end pushes to this device's uuid, once the client has registered; returns the notification. */
    private Notification pushed(String title, String url) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications keeps an old notification 32 from satisfying the wait.
        nm.cancelAll();
        // The uuid is the MD5 of the device id written as 32 lowercase hex digits. Signum 1 keeps
        // the number positive when the first byte has its high bit set, and %032x keeps leading
        // zeros, so a digest starting 0x0a gives "0a…".
        String uuid = String.format("%032x", new BigInteger(1, Util.md5Byte(SPCommonUtil.getDeviceId(app))));
        // This is a one-element array so the lambda can move the next resend time.
        long[] resend = {0};
        AppDriver.until("the notification", () -> {
            // the service's first client is replaced by its RESET: a message the old one registered for is sent again
            if (System.currentTimeMillis() > resend[0] && push.send(uuid, title, url) > 0) {
                resend[0] = System.currentTimeMillis() + 3000;
            }
            Notification n = shadowOf(nm).getNotification(32);
            // The wait ends only when notification 32 carries this push's title.
            return n != null && title.equals(n.extras.getString(Notification.EXTRA_TITLE));
        });
        return shadowOf(nm).getNotification(32);
    }

    private void setAppAlive(boolean alive) {
        // The shadow ActivityManager is given a running task with FragmentTabs at its base when
        // alive is true, and no tasks at all otherwise.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, FragmentTabs.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(alive ? Collections.singletonList(task) : Collections.emptyList());
    }

    @Test
    public void pushWhileTheAppIsClosedNotifiesAndTheTapOpensTheArticle() throws Exception {
        launchWithPush();
        // "101|0" means id 101 and type 0, which is an article.
        Notification n = pushed("新城区公园改造完工", "101|0");

        // The notification's RemoteViews are inflated here to read the title and time it shows.
        View shown = n.contentView.apply(app, null);
        assertEquals("新城区公园改造完工", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        // The time is shown as hh:mm:ss followed by a trailing space.
        assertTrue(((TextView) shown.findViewById(R.id.time_tv)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d "));
        assertEquals("新城区公园改造完工", n.tickerText);
        assertTrue("a tap clears it", (n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("sound, vibration and light", Notification.DEFAULT_ALL, n.defaults);

        // the tap: the launcher with the bundle, passed on by the splash to the tabs, which open the article
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        // With no live task, the tap carries only the launch intent.
        assertEquals(1, tap.length);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tap[0]).setup().get();
        Intent tabsIntent = AppDriver.nextStarted(welcome, FragmentTabs.class);
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, tabsIntent).setup().get();
        Intent article = AppDriver.nextStarted(tabs, NewsWebviewActivity.class);
        // The id goes from the push, through the splash screen and the tabs, to the article
        // screen.
        assertEquals("101", article.getStringExtra("id"));
        NewsWebviewActivity page = Robolectric.buildActivity(NewsWebviewActivity.class, article).setup().get();
        WebView web = page.findViewById(R.id.activity_news_webview_layout_WebView);
        assertEquals("http://ug.portal.example/api/detail.aspx?id=101&db=wlmq",
                shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        // a push carries no comment switch: the article opens with sharing, without the comment bar
        assertEquals(View.GONE, page.findViewById(R.id.activity_news_webview_layout_bottom_layout).getVisibility());
    }

    @Test
    public void eachPushOpensItsOwnScreenWhetherTheAppIsAliveOrNot() throws Exception {
        // the pushes follow each other untapped: each tap must carry its own message, not the one before
        launchWithPush();
        // Each row holds the push string, the screen it should open, and the extra key that
        // carries the id: type 1 opens AtlasActivity, 2 opens SpecialActivity under topicid, 3
        // opens LiveActivity under category, and 7 opens an article.
        Object[][] types = {{"102|1", AtlasActivity.class, "id"}, {"301|2", SpecialActivity.class, "topicid"},
                {"1|3", LiveActivity.class, "category"}, {"701|7", NewsWebviewActivity.class, "id"}};
        for (Object[] t : types) {
            // split takes a regex, so the bar is escaped. "102|1" gives id 102.
            String id = ((String) t[0]).split("\\|")[0];
            Class<?> screen = (Class<?>) t[1];

            // alive: the tabs with the detail screen over them
            setAppAlive(true);
            // The alive and closed pushes use different title prefixes, so each wait matches only
            // its own notification and not the one before.
            Intent[] alive = shadowOf(pushed("甲" + id, (String) t[0]).contentIntent).getSavedIntents();
            // While the app is alive, the tap opens two intents: the tabs first, then the detail
            // screen above them.
            assertEquals(2, alive.length);
            assertEquals(FragmentTabs.class.getName(), alive[0].getComponent().getClassName());
            assertEquals(screen.getName(), alive[1].getComponent().getClassName());
            assertEquals(id, alive[1].getStringExtra((String) t[2]));
            assertEquals("甲" + id, alive[1].getStringExtra("title"));

            // not alive: the tabs started with the launch bundle open the same screen
            setAppAlive(false);
            Intent launch = shadowOf(pushed("乙" + id, (String) t[0]).contentIntent).getSavedIntents()[0];
            // Only the launch intent's extra_bundle is copied into a tabs intent, so the splash
            // screen is skipped.
            Intent withBundle = new Intent(app, FragmentTabs.class).putExtra("extra_bundle", launch.getBundleExtra("extra_bundle"));
            FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, withBundle).setup().get();
            Intent opened = AppDriver.nextStarted(tabs, screen);
            assertEquals(id, opened.getStringExtra((String) t[2]));
            assertEquals("乙" + id, opened.getStringExtra("title"));
            if (screen == LiveActivity.class) {
                // a live push opens the live page, the one it is shared as
                for (Intent live : new Intent[]{alive[1], opened}) {
                    LiveActivity page = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
                    // The live page loads the push's sharelink URL.
                    assertEquals(live.getStringExtra("sharelink"), NewsDetailTest.page(page, R.id.web_view).getUrl());
                }
            }
        }
    }

    @Test
    public void receiversAndTheAlarmStartTheService() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.settle(100);
        // The boot broadcast starts the service with the TICK command.
        assertEquals("TICK", shadowOf(app).getNextStartedService().getStringExtra("CMD"));

        // connectivity: RESET while the service is not running; nothing once it runs, or with no network
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.settle(100);
        Intent reset = shadowOf(app).getNextStartedService();
        assertEquals("RESET", reset.getStringExtra("CMD"));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = reset.getComponent();
        // The shadow lists the reset's component as a running service, so the next connectivity
        // change sees the service already running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.settle(100);
        assertNull(shadowOf(app).getNextStartedService());

        // the running service sets a 5-minute alarm to the tick receiver, which starts a TICK
        service = Robolectric.buildService(OnlineService.class, reset).create().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 300000 ms is 5 minutes.
        assertEquals(300000, alarm.getIntervalMs());
        // Firing the alarm sends its pending intent to the tick receiver, which starts a TICK.
        alarms.fireAlarm(alarm);
        AppDriver.settle(100);
        assertEquals("TICK", shadowOf(app).getNextStartedService().getStringExtra("CMD"));

        // with no network neither the tick nor a connectivity change starts anything
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // This explicit broadcast reaches the tick receiver the way the alarm would.
        app.sendBroadcast(new Intent(app, TickAlarmReceiver.class));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.settle(100);
        // With no active network, neither broadcast starts the service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
