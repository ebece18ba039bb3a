/*
 * Base activity that reads the stored language before the context is attached, sets the shared API
 * root and db value from it, and wraps the base context in a localized AppTheme wrapper. It can
 * also render the whole window in greyscale. attachBaseContext runs before onCreate, so the static
 * request settings are in place before any subclass builds a URL.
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

/**
 * 适配黑白模式
 */
public class BasetAppCompatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A saturation of 0 removes all color, and drawing the decor view through a hardware layer
        // with this paint turns every child view grey.
        if (SPCommonUtil.getDeathGrey(getApplicationContext())) {
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = SPCommonUtil.getLanguage(newBase);
        // These are static fields, so whichever activity attached last decides the root URL and db
        // value for every later request in the app.
        if ("ug-CN".equals(language)) {
            WomediaConstants.ROOT_API_URL = "http://api-ug.example/";
            WomediaConstants.DB_VALUE = "wwwlmq";
        } else {
            WomediaConstants.ROOT_API_URL = "http://api.example/";
            WomediaConstants.DB_VALUE = "wlmq";
        }
        Context context = LanguageUtil.attachBaseContext(newBase, language);
        final Configuration configuration = context.getResources().getConfiguration();
        super.attachBaseContext(new ContextThemeWrapper(context, R.style.AppTheme) {
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                // Copying the localized configuration over any override keeps the chosen locale
                // from being replaced when an override configuration is applied.
                if (overrideConfiguration != null) {
                    overrideConfiguration.setTo(configuration);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        });
    }

}
