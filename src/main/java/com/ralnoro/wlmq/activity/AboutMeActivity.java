/*
 * Shows one of three text documents under a title bar, chosen by the title string passed in the
 * intent.
 */
package com.ralnoro.wlmq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralnoro.wlmq.R;

/**
 * 关于我们、用户协议、隐私政策：标题栏显示启动时给的标题（不带时为“关于我们”），正文显示这个标题的文档，
 * 其他标题显示关于我们
 */
public class AboutMeActivity extends ActionBarBaseActivity {
    private static final String TITLE = "title";

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, AboutMeActivity.class);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before actionBarTitle and left are used, since the parent class only looks them
        // up inside setContentView.
        setContentView(R.layout.activity_about_me_screen);
        String title = getIntent().getStringExtra(TITLE);
        // 设置页不带标题启动时显示“关于我们”
        if (title == null) {
            title = getString(R.string.about_me);
        }
        actionBarTitle.setText(title);
        // The title is compared with localized strings, so a caller must pass exactly
        // getString(secret_str) or getString(user_agreement_str). Any other text, including the
        // default, falls through to about_me_text.
        int text = title.equals(getString(R.string.secret_str)) ? R.string.secret_text
                : title.equals(getString(R.string.user_agreement_str)) ? R.string.user_agreement_text : R.string.about_me_text;
        ((TextView) findViewById(R.id.about_me_screen_text)).setText(text);
        left.setOnClickListener(v -> finish());
    }
}
