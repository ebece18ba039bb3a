/*
 * Shows one PeopleVoice item in an X5WebView. onCreate parses the item from the JSON in the
 * "peopleVoice" extra, sets the action-bar title from it, configures the web view and then loads
 * the item's URL. If parsing gives null, the title and the URL are both empty. When the page
 * reports full progress, the web view is shown and the placeholder image and progress bar are
 * hidden.
 */
package com.ralnoro.wlmq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.model.PeopleVoice;
import com.ralnoro.wlmq.utils.JsonParser;
import com.ralnoro.wlmq.view.X5WebView;

@ContentView(R.layout.activity_subscribe_details_layout)
public class PeopleVoiceDetailsActivity extends ActionBarBaseActivity {
    @ViewInject(R.id.activity_subscribe_details_layout_WebView)
    private X5WebView activity_subscribe_details_layout_WebView;
    private PeopleVoice peopleVoice;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;
    private WebSettings webSettings;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // This is parsed before settingActionBar and the load below because both read peopleVoice.
        peopleVoice = JsonParser.parseJsonStrToBean(getIntent().getStringExtra("peopleVoice"), PeopleVoice.class);
        settingActionBar();
        // Settings and clients are installed before loadUrl so that they apply to the first load.
        setWebView();
        activity_subscribe_details_layout_WebView.loadUrl(peopleVoice == null ? "" : peopleVoice.getUrl());
    }

    /**
     * left, right and actionBarTitle are not declared here and come from the base class; the title
     * shows the item's cart value.
     */
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setVisibility(View.GONE);
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(peopleVoice == null ? "" : peopleVoice.getCart());
    }

    /**
     * Images stay off until onPageFinished turns them on, so text appears first. Cache, history
     * and form data are cleared before any page loads.
     */
    private void setWebView() {
        webSettings = activity_subscribe_details_layout_WebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(false);// 先不显示图片
        // 适应屏幕计算大小
        webSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        activity_subscribe_details_layout_WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webSettings.setLoadsImagesAutomatically(true);// 显示图片
            }
        });

        activity_subscribe_details_layout_WebView.clearCache(true);
        activity_subscribe_details_layout_WebView.clearHistory();
        activity_subscribe_details_layout_WebView.clearFormData();
        activity_subscribe_details_layout_WebView
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Only the value 100 acts here, and a repeated 100 just sets the same
                        // visibility again.
                        if (100 == newProgress) {
                            // 当加载完毕时，执行相关操作
                            activity_subscribe_details_layout_WebView
                                    .setVisibility(View.VISIBLE);
                            webview_null_iv.setVisibility(View.GONE);
                            progressbar.setVisibility(View.GONE);
                        }
                    }
                });

    }
}
