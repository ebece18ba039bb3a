package com.ralnoro.wlmq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralnoro.wlmq.R;

/**
 * 关于我们、用户协议、隐私政策：显示启动时给的标题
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
        setContentView(R.layout.activity_about_me_screen);
        String title = getIntent().getStringExtra(TITLE);
        // 设置页不带标题启动时显示“关于我们”
        if (title == null) {
            title = getString(R.string.about_me);
        }
        actionBarTitle.setText(title);
        ((TextView) findViewById(R.id.about_me_screen_text)).setText(title);
        left.setOnClickListener(v -> finish());
    }
}
