/*
 * Tests WelcomeActivity's splash for each kind of start.ashx reply. serve answers on the proxy
 * port with a reply built from the given ad and bg values, plus fixed keys and one channel, and it
 * serves the named files by path. The picture test uses BackendServer instead. launch builds the
 * activity and accepts the privacy dialog when it shows, so each test begins past it. tearDown
 * stops whichever of the two servers a test started.
 */
package com.ralnoro.wlmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.WelcomeActivity;
import com.ralnoro.wlmq.utils.HttpUtilsClient;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.view.CommonDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
/** The splash's branches on the start.ashx reply: picture, gif, video, grey mode, countdown, skip, failed reply. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private BackendServer backend;
    private HttpServer server;

    @Before
    public void setUp() {
        // GET replies are cached by URL across tests; each test here serves its own
        HttpUtilsClient.getHttpClient(RuntimeEnvironment.getApplication()).configDefaultHttpCacheExpiry(0);
    }

    @After
    public void tearDown() throws Exception {
        // Both fields are checked because a test starts one server or none, and the picture test
        // clears backend itself.
        if (backend != null) {
            backend.stop();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** Another reply shape on the proxy port: start.ashx answers the reply, the files it names are served by path. */
    private void serve(String ad, String bg, Map<String, byte[]> files) throws Exception {
        // The ad object is inserted as raw JSON and bg as a string, so serve("{...}", "4", files)
        // gives {"bg":"4","ad":{...},"keys":"a#b","cart":[...]}.
        byte[] reply = ("{\"bg\":\"" + bg + "\",\"ad\":" + ad + ",\"keys\":\"a#b\",\"cart\":[{\"id\":\"1\",\"cart\":\"推荐\",\"isshow\":\"1\"}]}")
                .getBytes(StandardCharsets.UTF_8);
        // Integer.getInteger reads the http.proxyPort system property and is unboxed to int here,
        // so the property must be set before this runs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // start.ashx is matched by its path ending, under any prefix; other paths must match a
            // key exactly, such as /v.mp4.
            byte[] body = path.endsWith("/start.ashx") ? reply : files.get(path);
            // A length of -1 tells HttpServer that no body follows, which gives a bare 404 for
            // unknown paths.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    /** The launcher's splash; a first launch accepts the privacy dialog. */
    private static WelcomeActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The isShowing check skips a dialog that is still the latest one but was dismissed on an
        // earlier launch.
        if (dialog instanceof CommonDialog && dialog.isShowing()) {
            dialog.findViewById(R.id.common_dialog_positive).performClick();
        }
        return welcome;
    }

    @Test
    public void videoIsStreamedFirstThenSavedByTheTabsAndPlayedFromTheFile() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        files.put("/v.mp4", "a short welcome video".getBytes(StandardCharsets.UTF_8));
        serve("{\"video\":\"http://media.example/v.mp4\",\"gif\":\"\",\"pic\":\"\",\"time\":\"3\"}", "0", files);
        List<MediaPlayer> players = new ArrayList<>();
        // Every new player is recorded, so playedOnSurface can take the one created last.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every source reports a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        WelcomeActivity first = launch();
        // no surface before the reply: one made before the player's callback is added would never reach it
        assertEquals(View.GONE, first.findViewById(R.id.surfaceView).getVisibility());
        // The first launch streams the video straight from its remote URL.
        assertEquals(DataSource.toDataSource("http://media.example/v.mp4"), playedOnSurface(first, players));
        Intent tabs = AppDriver.nextStarted(first, FragmentTabs.class);
        // The splash hands the remote URL to the tabs as "videourl"; building FragmentTabs with
        // that intent leads to the download and the stored local path.
        assertEquals("http://media.example/v.mp4", tabs.getStringExtra("videourl"));
        Robolectric.buildActivity(FragmentTabs.class, tabs).setup();
        AppDriver.until("the video to be saved", () -> !SPCommonUtil.getWelcomeVideoLocal(RuntimeEnvironment.getApplication()).isEmpty());
        File saved = new File(SPCommonUtil.getWelcomeVideoLocal(RuntimeEnvironment.getApplication()));
        assertEquals("a short welcome video", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        WelcomeActivity next = launch();
        // The next launch plays the saved file, hides the picture and passes no "videourl", so the
        // tabs do not download again.
        assertEquals(DataSource.toDataSource(saved.getPath()), playedOnSurface(next, players));
        assertEquals(View.GONE, next.findViewById(R.id.activity_welcome_layout_welcome_ImageView).getVisibility());
        assertNull(AppDriver.nextStarted(next, FragmentTabs.class).getStringExtra("videourl"));
    }

    /** Once the reply is in, the surface comes up (Robolectric never creates it); returns what the player plays. */
    private static DataSource playedOnSurface(WelcomeActivity welcome, List<MediaPlayer> players) throws Exception {
        // The skip button turns visible once the reply is in, which is the cue used here.
        AppDriver.until("the reply", () -> welcome.findViewById(R.id.skipBtn).getVisibility() == View.VISIBLE);
        SurfaceView surface = welcome.findViewById(R.id.surfaceView);
        assertEquals(View.VISIBLE, surface.getVisibility());
        SurfaceHolder holder = surface.getHolder();
        // Each registered callback's surfaceCreated is called by hand, since Robolectric never
        // creates the surface.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        MediaPlayer player = players.get(players.size() - 1);
        // prepared off the main thread: surfaceCreated returns before the stream is ready
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        // With no preparation delay, 100 ms is enough for preparation to finish and playback to
        // start.
        AppDriver.settle(100);
        assertTrue(player.isPlaying());
        return shadowOf(player).getDataSource();
    }

    @Test
    public void gifShowsItsProgressGreyModeCountdownFromTimeAndSkip() throws Exception {
        byte[] gif = new byte[200];
        // The latch holds the handler after the first half, so the progress can be read at a
        // steady 50%; countDown lets the exchange close short of the declared length.
        CountDownLatch rest = new CountDownLatch(1);
        serve("{\"video\":\"\",\"gif\":\"http://img.example/a.gif\",\"pic\":\"http://img.example/a.png\",\"time\":\"5\"}", "4", new HashMap<>());
        // half the gif comes, then the connection drops
        server.createContext("/a.gif", exchange -> {
            // Declaring 200 bytes but writing 100 puts the download at 100 of 200, the 50% checked
            // below.
            exchange.sendResponseHeaders(200, gif.length);
            exchange.getResponseBody().write(gif, 0, gif.length / 2);
            exchange.getResponseBody().flush();
            try {
                rest.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        WelcomeActivity welcome = launch();
        Button skip = welcome.findViewById(R.id.skipBtn);
        AppDriver.until("the countdown", () -> skip.getVisibility() == View.VISIBLE);
        assertEquals("跳过 5", skip.getText().toString());
        // "time" 5: after three seconds the tabs are still to come; skip opens them once, the countdown no more
        AppDriver.settle(3000);
        // Counting down from 5, three seconds leave 2 on the label.
        assertEquals("跳过 2", skip.getText().toString());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        skip.performClick();
        Intent tabs = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FragmentTabs.class.getName(), tabs.getComponent().getClassName());
        AppDriver.settle(3000);
        // Another three seconds takes the time past the original five, and no second start
        // appears, so skip stopped the countdown.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        TextView progress = welcome.findViewById(R.id.tv_progress);
        AppDriver.until("the gif's progress", () -> "50%".equals(progress.getText().toString()));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.activity_welcome_layout_welcome_GifImageView).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.progress_wheel).getVisibility());
        // The reply's pic is not stored as the welcome URL while a gif is given.
        assertEquals("", SPCommonUtil.getWelcomeUrl(RuntimeEnvironment.getApplication()));
        // the connection drops: the half gif is neither shown nor kept
        rest.countDown();
        AppDriver.until("the download's end", () -> progress.getVisibility() == View.GONE);
        assertNull(((ImageView) welcome.findViewById(R.id.activity_welcome_layout_welcome_GifImageView)).getDrawable());
        // The gif cache directory must exist here, since list() returns null for a missing one;
        // its being empty shows the partial file was not kept.
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gif").list().length);

        // bg "4": the next screens are grey
        FragmentTabs shown = Robolectric.buildActivity(FragmentTabs.class, tabs).setup().get();
        // Grey mode is checked through the decor view's hardware layer; the picture test's bg "0"
        // leaves LAYER_TYPE_NONE.
        assertEquals(View.LAYER_TYPE_HARDWARE, shown.getWindow().getDecorView().getLayerType());
    }

    @Test
    public void pictureIsStoredAndShownAgainWhenTheReplyFails() throws Exception {
        backend = AppDriver.startBackend();
        WelcomeActivity first = launch();
        ImageView picture = first.findViewById(R.id.activity_welcome_layout_welcome_ImageView);
        AppDriver.until("the picture", () -> portrait(picture));
        // The picture's URL is stored, which is what the failed launch below falls back on.
        assertTrue(SPCommonUtil.getWelcomeUrl(RuntimeEnvironment.getApplication()).endsWith("/welcome.png"));
        AppDriver.nextStarted(first, FragmentTabs.class);
        assertEquals(View.LAYER_TYPE_NONE, Robolectric.buildActivity(FragmentTabs.class).setup().get().getWindow().getDecorView().getLayerType());

        backend.stop();
        // Setting the field to null keeps tearDown from stopping the server a second time.
        backend = null;
        WelcomeActivity next = launch();
        ImageView again = next.findViewById(R.id.activity_welcome_layout_welcome_ImageView);
        AppDriver.until("the stored picture", () -> portrait(again));
        AppDriver.until("the countdown", () -> next.findViewById(R.id.skipBtn).getVisibility() == View.VISIBLE);
        // With the reply failed, the countdown starts at 3.
        assertEquals("跳过 3", ((Button) next.findViewById(R.id.skipBtn)).getText().toString());
        AppDriver.nextStarted(next, FragmentTabs.class);
    }

    /** The welcome picture (720x1280), not the square launcher icon the layout shows first. */
    private static boolean portrait(ImageView view) {
        // A picture counts only when it is taller than it is wide: the 720x1280 welcome image
        // passes, and the square icon does not.
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() > ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }
}
