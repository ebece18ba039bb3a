/*
 * Holds the one app-wide object that gives callers the WomediaApplication and a way to show short
 * toasts. WomediaApplication.onCreate fills the static instance through init, and getInstance
 * returns that same object whatever context is passed. Toast requests are queued on a Handler
 * bound to the main looper.
 */
package com.ralnoro.wlmq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局入口：应用对象与提示
 */
public class Womedia {
    private static Womedia instance;

    private final WomediaApplication app;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * calls toast.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Womedia(WomediaApplication app) {
        this.app = app;
    }

    /**
     * WomediaApplication.onCreate creates the instance before any caller runs, so the context
     * (which may be null from a detached fragment) is not needed here.
     */
    public static Womedia getInstance(Context context) {
        return instance;
    }

    static void init(WomediaApplication app) {
        instance = new Womedia(app);
    }

    public WomediaApplication getApp() {
        return app;
    }

    /**
     * Callers include HTTP callbacks and services, so the toast is posted to the main thread.
     */
    public void toast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
