/*
 * Scanner screen that shows the camera preview on a SurfaceView and tries to decode a code from
 * single preview frames. openCamera runs from three places (onResume, surfaceCreated and the
 * permission result) because the surface and the permission can arrive in any order; it only
 * proceeds once both exist and no camera is open. Each frame is requested with a one-shot callback
 * and re-armed when no code is found. The first decoded text ends the activity with RESULT_OK. The
 * camera is released on pause or when the surface is destroyed.
 */
package com.ralnoro.wlmq.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ralnoro.wlmq.R;
import com.ralnoro.wlmq.Womedia;
import com.ralnoro.wlmq.activity.ActionBarBaseActivity;

import java.io.IOException;

/**
 * 扫码：相机预览，逐帧识别，识别出的文字以 RESULT_OK 和 "result" 返回
 */
public class CaptureActivity extends ActionBarBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int REQUEST_CAMERA = 1;
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    private boolean hasSurface;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_screen);
        actionBarTitle.setText(R.string.scan_code);
        left.setOnClickListener(v -> finish());
        holder = ((SurfaceView) findViewById(R.id.capture_screen_preview)).getHolder();
        holder.addCallback(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without permission, the grant is handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; a denial or an empty result shows a toast and closes
        // the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Womedia.getInstance(this).toast(getString(R.string.need_camera_permission));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    /**
     * 有了预览界面和相机权限才打开相机
     */
    private void openCamera() {
        // Checking camera != null makes repeated calls, such as onResume followed by
        // surfaceCreated, open the camera only once.
        if (!hasSurface || camera != null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Continuous focus is set only where the device supports it; otherwise the default
        // parameters stay as they are.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Rotates only what is displayed, for portrait; the frame bytes passed to onPreviewFrame
        // keep the sensor orientation.
        camera.setDisplayOrientation(90);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // The camera is released and left null, so a later onResume or surfaceCreated tries
            // again.
            closeCamera();
            return;
        }
        camera.startPreview();
        // One-shot delivers a single frame; onPreviewFrame asks for the next one, which paces
        // decoding to one frame at a time.
        camera.setOneShotPreviewCallback(this);
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the callback before stopping keeps frames from arriving for a camera that
            // is about to be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The luminance source reads the leading width×height bytes of the frame as grey
            // levels, over the whole frame without cropping.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (NotFoundException e) {
            // 这一帧没有码，等下一帧
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opening needs a surface for setPreviewDisplay, so it can only proceed once this flag is
        // set.
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }
}
