/*
 * Shows GIFs from urls, using a disk cache under cacheDir/gif keyed by the url's md5. displayImage
 * tags the view with the url and shows a cached file at once. Otherwise it clears the view and
 * downloads on a pool of three threads into a .tmp file, which is renamed only once complete.
 * Progress updates and the final show are posted back to the main thread. show hides the progress
 * widgets, skips the view if its tag has moved on to another url, and sizes the view when a
 * display width is given.
 */
package com.ralnoro.wlmq.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 下载、缓存并显示 GIF，可显示下载进度
 */
public class AlxGifHelper {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param wheel        进度圈，可为 null
     * @param progressText 进度文字，可为 null
     * @param displayWidth 0 为原始大小，否则按此宽度等比缩放
     */
    public static void displayImage(final String url, final GifImageView view, final ProgressWheel wheel,
                                    final TextView progressText, final int displayWidth) {
        // the view may be a recycled list row: only the latest url is shown in it
        view.setTag(url);
        // Hashing the url gives a name made only of hex digits, whatever characters the url
        // contains.
        final File file = new File(new File(view.getContext().getCacheDir(), "gif"), md5(url) + ".gif");
        if (file.exists()) {
            show(file, url, view, wheel, progressText, displayWidth);
            return;
        }
        // Clearing now keeps a recycled row from showing its previous gif while the new one loads.
        view.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(url, file, wheel, progressText);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(file, url, view, wheel, progressText, displayWidth);
                    }
                });
            }
        });
    }

    private static void download(String url, File file, final ProgressWheel wheel, final TextView progressText) {
        // Writing under a separate .tmp name means the cache file appears only when complete, so
        // the exists check in displayImage never sees a partial download.
        File temp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server sends no length; progress updates and the length check
            // are then skipped.
            final int total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                int done = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Example: 4096 of 16384 bytes gives 0.25, which is shown as 25%.
                        final float progress = (float) done / total;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (wheel != null) {
                                    wheel.setProgress(progress);
                                }
                                if (progressText != null) {
                                    progressText.setText((int) (progress * 100) + "%");
                                }
                            }
                        });
                    }
                }
                // a connection dropped mid-way ends the stream early: the part is no gif to keep
                if (total > 0 && done < total) {
                    throw new IOException("gif cut short: " + done + " of " + total + " bytes");
                }
            } finally {
                conn.disconnect();
            }
            temp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            // Any failure, including the early-end check, deletes the temp file. show then finds
            // no cache file and leaves the view empty, and a later display tries again.
            temp.delete();
        }
    }

    private static void show(File file, String url, GifImageView view, ProgressWheel wheel,
                             TextView progressText, int displayWidth) {
        if (wheel != null) {
            wheel.setVisibility(View.GONE);
        }
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
        // A different tag means the view was reused for another url while this one loaded. A
        // missing file means the download failed.
        if (!url.equals(view.getTag()) || !file.exists()) {
            return;
        }
        try {
            GifDrawable gif = new GifDrawable(file);
            // A zero intrinsic width is skipped so the height division cannot divide by zero.
            if (displayWidth > 0 && gif.getIntrinsicWidth() > 0) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = displayWidth;
                // Keeps the aspect ratio: a 400 x 300 gif at displayWidth 200 gets 200 * 300 / 400
                // = 150, with integer division rounding down.
                lp.height = displayWidth * gif.getIntrinsicHeight() / gif.getIntrinsicWidth();
                view.setLayoutParams(lp);
            }
            view.setImageDrawable(gif);
        } catch (IOException e) {
            // not a readable gif: drop it so the next display fetches it again
            file.delete();
        }
    }

    private static String md5(String s) {
        try {
            return new BigInteger(1, Util.md5Byte(s)).toString(16);
        } catch (Exception e) {
            // Any exception from Util.md5Byte surfaces as an unchecked IllegalStateException, so
            // callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
