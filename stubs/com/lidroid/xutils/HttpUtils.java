// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: Runs HTTP requests on worker threads, calls back on the main thread and keeps GET bodies in a memory cache.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    // GET results by URL, shared by all instances; the value holds the result and its expiry time.
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long cacheExpiry = 60 * 1000;
    private int soTimeout = 15 * 1000;

    public void configDefaultHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
    }

    public void configSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    /**
     * send and download return nothing in this stub, so a request cannot be cancelled; in xUtils
     * they return an HttpHandler for that.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    // Only GET replies are cached; a POST sends its params as a form body
    @SuppressWarnings("unchecked")
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        boolean get = method == HttpRequest.HttpMethod.GET;
        run(callBack, () -> {
            Object[] cached = get ? CACHE.get(url) : null;
            if (cached != null && (long) cached[1] > System.currentTimeMillis()) {
                return (ResponseInfo<String>) cached[0];
            }
            HttpURLConnection conn = connect(method.name(), url, 0, params == null ? null : params.getBody());
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                ResponseInfo<String> info = new ResponseInfo<>(headers(conn), new String(body.toByteArray(), StandardCharsets.UTF_8));
                if (get) {
                    CACHE.put(url, new Object[]{info, System.currentTimeMillis() + cacheExpiry});
                }
                return info;
            } finally {
                conn.disconnect();
            }
        });
    }

    public void download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        run(callBack, () -> {
            File file = new File(target);
            HttpURLConnection conn = connect("GET", url, autoResume && file.isFile() ? file.length() : 0, null);
            try (InputStream in = conn.getInputStream()) {
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file, conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)) {
                    copy(in, out);
                }
                String disposition = conn.getHeaderField("Content-Disposition");
                Matcher name = Pattern.compile("filename=\"?([^\";]+)").matcher(disposition != null ? disposition : "");
                if (autoRename && name.find()) {
                    File renamed = new File(file.getParentFile(), new File(name.group(1)).getName());
                    if (file.renameTo(renamed)) {
                        file = renamed;
                    }
                }
                return new ResponseInfo<>(headers(conn), file);
            } finally {
                conn.disconnect();
            }
        });
    }

    /**
     * No progress is ever reported to the callback in this stub, whereas xUtils calls
     * RequestCallBack.onLoading as bytes are sent and received.
     */
    private <T> void run(RequestCallBack<T> callBack, Callable<ResponseInfo<T>> request) {
        handler.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                ResponseInfo<T> info = request.call();
                handler.post(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString(), e);
                handler.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        });
    }

    private HttpURLConnection connect(String method, String url, long from, String form) throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(soTimeout);
        if (from > 0) {
            conn.setRequestProperty("Range", "bytes=" + from + "-");
        }
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            String message = code + " " + conn.getResponseMessage();
            conn.disconnect();
            throw new HttpException(message, null);
        }
        return conn;
    }

    private static List<Header> headers(HttpURLConnection conn) {
        List<Header> headers = new ArrayList<>();
        for (int i = 0; conn.getHeaderField(i) != null; i++) {
            if (conn.getHeaderFieldKey(i) != null) {
                headers.add(new BasicHeader(conn.getHeaderFieldKey(i), conn.getHeaderField(i)));
            }
        }
        return headers;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
