// Small replacement for xUtils (org.xutils) written for this project: GET/POST through HttpURLConnection (the JVM's
// proxy settings apply) on a background thread, with the callbacks delivered on the main looper.
package org.xutils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpManager {

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-task");
        t.setDaemon(true);
        return t;
    });

    HttpManager() {
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public <T> Callback.Cancelable get(RequestParams entity, Callback.CommonCallback<T> callback) {
        return request("GET", entity, callback);
    }

    public <T> Callback.Cancelable post(RequestParams entity, Callback.CommonCallback<T> callback) {
        return request("POST", entity, callback);
    }

    private <T> Callback.Cancelable request(final String method, final RequestParams params,
                                            final Callback.CommonCallback<T> callback) {
        final Task<T> task = new Task<T>(callback);
        EXECUTOR.execute(() -> {
            try {
                String result = fetch(method, params);
                task.succeed(result);
            } catch (Throwable ex) {
                task.fail(ex);
            }
        });
        return task;
    }

    /** Percent-encodes spaces and non-ASCII characters (UTF-8), as the Android HTTP stack does for such URLs. */
    static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f) {
                sb.append((char) c);
            } else {
                sb.append('%').append(String.format("%02X", c));
            }
        }
        return sb.toString();
    }

    private static String fetch(String method, RequestParams params) throws IOException {
        String url = params.getUri();
        String form = params.toFormString();
        boolean post = "POST".equals(method);
        if (!post && params.hasBodyParams()) {
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + form;
        }
        // No cookie store is attached to the connection, so cookies persist only if the app has
        // set a default CookieHandler; xUtils keeps them in its own database-backed store.
        HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            if (post) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), charsetOf(conn.getContentType()));
            }
        } finally {
            conn.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    /** One request's state; every callback runs on the main looper, once. */
    static final class Task<T> implements Callback.Cancelable {
        private final Callback.CommonCallback<T> callback;
        private volatile boolean cancelled;
        private boolean done;

        Task(Callback.CommonCallback<T> callback) {
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        void succeed(final Object result) {
            onMain(() -> {
                if (!finish()) {
                    return;
                }
                try {
                    // The body is always passed on as a String, whereas xUtils converts it to the
                    // callback's declared type (such as JSONObject or File). A callback typed
                    // otherwise fails with a ClassCastException here, which is reported through
                    // onError with isOnCallback true.
                    callback.onSuccess((T) result);
                } catch (Throwable ex) {
                    safeError(ex, true);
                }
                safeFinished();
            });
        }

        void fail(final Throwable ex) {
            onMain(() -> {
                if (!finish()) {
                    return;
                }
                safeError(ex, false);
                safeFinished();
            });
        }

        @Override
        public void cancel() {
            // This only marks the task and drops the later result through finish, so the fetch
            // keeps running on EXECUTOR until it ends; xUtils also closes the connection when a
            // request is cancelled.
            cancelled = true;
            onMain(() -> {
                if (!finish()) {
                    return;
                }
                try {
                    callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                } catch (Throwable ex) {
                    Log.e("xutils", ex.getMessage(), ex);
                }
                safeFinished();
            });
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        private boolean finish() {
            if (done) {
                return false;
            }
            done = true;
            return true;
        }

        private void safeError(Throwable ex, boolean isOnCallback) {
            Log.e("xutils", ex.getMessage(), ex);
            try {
                callback.onError(ex, isOnCallback);
            } catch (Throwable e) {
                Log.e("xutils", e.getMessage(), e);
            }
        }

        private void safeFinished() {
            try {
                callback.onFinished();
            } catch (Throwable e) {
                Log.e("xutils", e.getMessage(), e);
            }
        }
    }
}
