/*
 * Shows a full-screen preview of the image at the intent's url extra, and loads the image only
 * when that extra is non-empty.
 */
package com.ralnoro.wlmq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnoro.wlmq.view.WomediaPhotoPreview;

public class ImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WomediaPhotoPreview imageView = new WomediaPhotoPreview(this);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            imageView.loadImage(url);
        }
        setContentView(imageView);
    }
}
