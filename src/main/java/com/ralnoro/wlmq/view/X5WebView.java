/*
 * WebView from the com.tencent.smtt.sdk library. Either constructor enables JavaScript and DOM
 * storage and lays pages out at their viewport width, zoomed out to fit the screen.
 */
package com.ralnoro.wlmq.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * X5内核WebView，带默认设置
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        initSettings();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
