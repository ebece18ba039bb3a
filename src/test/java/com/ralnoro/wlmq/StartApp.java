/*
 * Drives the app to its tab screen against BackendServer, then visits each of the five tabs in
 * turn. For every tab it prints the texts visible on the page, and the URL when the page holds the
 * X5 web view, and saves a PNG of the whole window. AppDriver supplies the back end, the launch,
 * the polling waits and the text collection. The indicator move runs once before the loop, because
 * every screenshot draws the decor view. The server is stopped in the finally block whatever
 * fails.
 */
package com.ralnoro.wlmq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.tencent.smtt.sdk.WebView;

import com.ralnoro.wlmq.activity.FragmentTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;

/**
 * The start: `mvn -q test -Dtest=StartApp` launches the app as a new user would, against the
 * back-end stand-in, prints what each of the five tabs shows and writes a screenshot of each to
 * target/start/. Not part of the test run (see the surefire excludes in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = AppDriver.startBackend();
        try {
            FragmentTabs tabs = AppDriver.launchToTabs();
            TabHost host = tabs.findViewById(R.id.mytabhost);
            // Robolectric's TabHost adds each tab's indicator to the host itself; put them in the
            // tab bar, where a device shows them.
            while (host.getChildCount() > 1) {
                View indicator = host.getChildAt(1);
                host.removeViewAt(1);
                // Width 0 with weight 1 shares the bar equally: five indicators on the 360dp
                // screen get 72dp each.
                indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                host.getTabWidget().addView(indicator);
            }
            File dir = new File("target/start");
            // The result of mkdirs is ignored (false when the directory exists), so a rerun
            // overwrites tab-0.png to tab-4.png.
            dir.mkdirs();
            for (int i = 0; i < 5; i++) {
                tabs.selectCurrentTab(i);
                // The fragment switch and the tab widget's mark are separate calls, so the bar in
                // the screenshot shows the same tab as the page.
                host.getTabWidget().setCurrentTab(i);
                String tag = host.getCurrentTabTag();
                // The fragment is looked up by the tab's tag and counts as ready only once it is
                // laid out with a nonzero width; before that, the text list and the picture would
                // be empty.
                AppDriver.until("tab " + tag, () -> {
                    Fragment f = tabs.getSupportFragmentManager().findFragmentByTag(tag);
                    return f != null && f.getView() != null && f.getView().getWidth() > 0;
                });
                // The extra three seconds let the page's own requests arrive before its texts are
                // read.
                AppDriver.settle(3000);
                View page = tabs.getSupportFragmentManager().findFragmentByTag(tag).getView();
                System.out.println("== tab " + i + ": " + tag);
                for (String text : AppDriver.visibleTexts(page)) {
                    System.out.println("   " + text);
                }
                WebView web = page.findViewById(R.id.X5WebView);
                if (web != null) {
                    System.out.println("   web page: " + web.getUrl());
                }
                File png = new File(dir, "tab-" + i + ".png");
                View decor = tabs.getWindow().getDecorView();
                // With 360x640dp at xhdpi's factor of 2, the decor view and so the bitmap are
                // about 720 by 1280 pixels.
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   screenshot: " + png.getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }
}
