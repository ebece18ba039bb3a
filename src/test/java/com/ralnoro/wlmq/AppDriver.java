/*
 * Shared helpers that let the Robolectric tests run the app end to end. A JUnit rule starts a
 * BackendServer on the port named by the http.proxyPort system property before each test and stops
 * it after. The polling helpers advance the main looper in 100 ms virtual steps, with short real
 * sleeps between, so that requests served on other threads can post their results back to it.
 * launchToTabs builds WelcomeActivity, accepts the latest dialog and uses nextStarted to pick out
 * the FragmentTabs intent. visibleTexts walks a view tree depth-first.
 */
package com.ralnoro.wlmq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.wlmq.activity.FragmentTabs;
import com.ralnoro.wlmq.activity.WelcomeActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Drives the app as a user would, against the back-end stand-in on the proxy port that surefire's
 * argLine names: background requests run on their own threads, the main looper is run between.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * Integer.getInteger yields null when the property is unset or not a number.
     */
    public static BackendServer startBackend() throws Exception {
        return BackendServer.start(Integer.getInteger("http.proxyPort"));
    }

    /** The back-end stand-in of each test: started before it, stopped after it. */
    public static final class Backend extends ExternalResource {
        /**
         * Public and not final so a test can stop it and put a newly started server in its place;
         * after() then stops whichever server the field holds.
         */
        public BackendServer server;

        @Override
        protected void before() throws Exception {
            server = startBackend();
        }

        @Override
        protected void after() {
            try {
                // ExternalResource.after declares no checked exceptions, so a failure to stop is
                // rethrown as an AssertionError and fails the test.
                server.stop();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after about 20 s. */
    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before the clock moves, so one that already holds returns at
        // once; otherwise each of the 400 rounds adds 100 ms of virtual time and 20 ms of real
        // sleep for worker threads to finish.
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets pending requests finish and the looper run for the given virtual time. */
    public static void settle(long millis) throws InterruptedException {
        // Whole 100 ms steps, rounded up: 250 runs t = 0, 100, 200, three rounds or 300 ms; 0 or a
        // negative value runs none.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The next activity the given one started, waiting for it; null when none came. */
    public static Intent nextStarted(Activity from, Class<?> type) throws InterruptedException {
        // A one-element array, because the lambda may only capture effectively final locals yet
        // must hand its match back out.
        Intent[] found = new Intent[1];
        until(type.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            // Each getNextStartedActivity call removes that intent from the shadow's queue, so
            // intents of other classes are dropped here and no later call sees them.
            while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(from).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    /** A new user's launch: the launcher, the privacy dialog accepted, the countdown, the tabs. */
    public static FragmentTabs launchToTabs() throws Exception {
        // setup() takes the activity through create, start and resume, so the privacy dialog is
        // already shown when getLatestDialog is read.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Accepting the dialog lets the countdown run, which nextStarted then drives forward by
        // advancing the looper.
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        Intent tabs = nextStarted(welcome, FragmentTabs.class);
        // Built from the intent that was actually started, so any extras it carried reach
        // FragmentTabs.
        return Robolectric.buildActivity(FragmentTabs.class, tabs).setup().get();
    }

    /** The texts a user sees on screen under the view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // A view that is not VISIBLE or has no on-screen rectangle is skipped together with its
        // whole subtree, because its children can't be seen either.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out, so text views with no text add no blank entries.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children in index order give a depth-first, parent-before-child listing.
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }
}
