/*
 * Base activity that picks the server root and database value from the stored language, wraps the
 * base context in that locale with the app theme, and can draw the whole window in greyscale.
 * attachBaseContext runs before onCreate, so the static constants are already switched by the time
 * onCreate runs.
 */
package com.ralnoro.wlmq.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.WomediaConstants;
import com.ralnoro.wlmq.utils.LanguageUtil;
import com.ralnoro.wlmq.utils.SPCommonUtil;
import com.ralnoro.wlmq.utils.UpdateThemeUtil;
import com.ralnoro.wlmq.utils.Util;

/**
 * description:处理多语言，修改语言后，API环境无法及时更改，需更新以下两个的值
 * WomediaConstants.ROOT_API_URL;
 * WomediaConstants.DB_VALUE;
 */
public class HeaderBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the stored flag is on, a hardware layer paint with saturation 0 turns the whole
        // window grey; it is set before super.onCreate.
        if (SPCommonUtil.getDeathGrey(getApplicationContext())) {
            Paint paint = new Paint();
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        super.onCreate(savedInstanceState);
        Util.setStatusBar(HeaderBaseActivity.this, UpdateThemeUtil.setMyTheme(HeaderBaseActivity.this));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String lan = SPCommonUtil.getLanguage(newBase);
        // Only the exact code ug-CN selects the first server root and DB value; any other
        // language, or none, selects the second.
        if ("ug-CN".equals(lan)) {
            //重置域名
            WomediaConstants.ROOT_API_URL = "http://ug.portal.example/";
            WomediaConstants.DB_VALUE = "wwwlmq";
        } else {
            WomediaConstants.ROOT_API_URL = "http://portal.example/";
            WomediaConstants.DB_VALUE = "wlmq";
        }
        //更新当前语言
        Context context = LanguageUtil.attachBaseContext(newBase, lan);
        final Configuration configuration = context.getResources().getConfiguration();
        // The wrapper replaces any override configuration with the localized one, so a later
        // applyOverrideConfiguration call cannot undo the chosen locale.
        ContextThemeWrapper oContextThemeWrapper = new ContextThemeWrapper(context, R.style.AppTheme) {
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                if (overrideConfiguration != null) {
                    overrideConfiguration.setTo(configuration);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        };
        super.attachBaseContext(oContextThemeWrapper);

    }
}
