// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: Loads images by URL off the main thread, through memory and disk caches, into ImageViews.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class BitmapUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // The URL each view shows last; a recycled list row ignores the result of its former URL.
    private final Map<View, String> shown = new WeakHashMap<>();
    private final File diskCacheDir;
    private boolean paused;
    private int loadingImage;
    private int loadFailedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private BitmapSize maxSize;
    private boolean showOriginal;
    private boolean diskCacheEnabled = true;

    public BitmapUtils(Context context, String diskCacheDir) {
        // A null path throws NullPointerException in this stub, since new File(null) does; xUtils
        // itself falls back to a default cache folder in the app's cache directory when the path
        // is empty.
        this.diskCacheDir = new File(diskCacheDir);
        maxSize = BitmapCommonUtils.getScreenSize(context);
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    public void configThreadPoolSize(int size) {
        if (size > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(size);
            executor.setCorePoolSize(size);
        } else {
            executor.setCorePoolSize(size);
            executor.setMaximumPoolSize(size);
        }
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    public void configDefaultBitmapMaxSize(BitmapSize size) {
        maxSize = size;
    }

    public void configDefaultShowOriginal(boolean original) {
        showOriginal = original;
    }

    public void configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
    }

    public synchronized void pauseTasks() {
        paused = true;
    }

    public synchronized void resumeTasks() {
        paused = false;
        notifyAll();
    }

    public <T extends View> void display(T container, String url) {
        // This stub casts the container to ImageView, so any other view throws ClassCastException
        // here. xUtils accepts any View and sets the image as the view's background when the view
        // is not an ImageView.
        ImageView view = (ImageView) container;
        // The shared instance is reconfigured by each screen, so the settings are taken now.
        int failed = loadFailedImage;
        Bitmap.Config config = bitmapConfig;
        BitmapSize size = showOriginal ? null : maxSize;
        boolean disk = diskCacheEnabled;
        shown.put(view, url);
        Bitmap cached = url != null ? memoryCache.get(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (url == null || url.isEmpty()) {
            show(view, null, failed);
            return;
        }
        show(view, null, loadingImage);
        executor.execute(() -> {
            Bitmap bitmap = load(url, config, size, disk);
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
            handler.post(() -> {
                if (url.equals(shown.get(view))) {
                    show(view, bitmap, failed);
                }
            });
        });
    }

    private static void show(ImageView view, Bitmap bitmap, int resId) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (resId != 0) {
            view.setImageResource(resId);
        }
    }

    private Bitmap load(String url, Bitmap.Config config, BitmapSize size, boolean disk) {
        try {
            synchronized (this) {
                while (paused) {
                    wait();
                }
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            File file = new File(diskCacheDir, String.format("%032x", new BigInteger(1, digest)));
            byte[] data;
            if (disk && file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    data = readAll(in);
                }
            } else {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                try (InputStream in = conn.getInputStream()) {
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException(conn.getResponseCode() + " " + url);
                    }
                    data = readAll(in);
                } finally {
                    conn.disconnect();
                }
                if (disk && (diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    }
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (size != null) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                options.inSampleSize = 1;
                while (options.outWidth / options.inSampleSize > size.getWidth()
                        || options.outHeight / options.inSampleSize > size.getHeight()) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
            }
            options.inPreferredConfig = config;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
