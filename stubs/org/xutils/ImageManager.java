// Small replacement for xUtils (org.xutils) written for this project: loads http(s)/file/assets pictures on a
// background thread (http ones through a small disk cache under the app's cache dir) into ImageViews.
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class ImageManager {

    /** The url each ImageView was last bound to: a late picture of an older bind is not shown. */
    private final Map<ImageView, String> lastUrl = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    ImageManager() {
    }

    public void bind(ImageView view, String url) {
        bind(view, url, null);
    }

    public void bind(final ImageView view, final String url, final Callback.CommonCallback<Drawable> callback) {
        lastUrl.put(view, url);
        final HttpManager.Task<Drawable> task = callback == null ? null : new HttpManager.Task<Drawable>(callback);
        HttpManager.EXECUTOR.execute(() -> {
            try {
                if (url == null || url.length() == 0) {
                    throw new IllegalArgumentException("url is null");
                }
                // Every bind decodes the picture again at its full size: unlike xUtils, this stub
                // has no memory cache and does not down-sample to the view or options size.
                Bitmap bitmap = decode(url);
                if (bitmap == null) {
                    throw new IOException("not a picture: " + url);
                }
                final Drawable drawable = new BitmapDrawable(x.app().getResources(), bitmap);
                HttpManager.onMain(() -> {
                    if (url.equals(lastUrl.get(view))) {
                        view.setImageDrawable(drawable);
                    }
                });
                if (task != null) {
                    task.succeed(drawable);
                }
            } catch (Throwable ex) {
                if (task != null) {
                    task.fail(ex);
                }
            }
        });
    }

    public void clearCacheFiles() {
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private Bitmap decode(String url) throws IOException {
        if (url.startsWith("assets://")) {
            try (InputStream in = x.app().getAssets().open(url.substring("assets://".length()))) {
                return BitmapFactory.decodeStream(in);
            }
        }
        if (url.startsWith("file://")) {
            return BitmapFactory.decodeFile(url.substring("file://".length()));
        }
        if (url.startsWith("/")) {
            return BitmapFactory.decodeFile(url);
        }
        File cached = new File(cacheDir(), MD5.md5(url));
        // Cached files are never removed except by clearCacheFiles, and the folder has no size
        // limit, unlike the xUtils disk cache, which trims itself to a maximum size.
        if (!cached.exists()) {
            download(url, cached);
        }
        return BitmapFactory.decodeFile(cached.getAbsolutePath());
    }

    private static void download(String url, File target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            File tmp = new File(target.getPath() + ".tmp");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                out.write(HttpManager.readAll(in));
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static File cacheDir() {
        File dir = new File(x.app().getCacheDir(), "xUtils_img");
        dir.mkdirs();
        return dir;
    }
}
