/*
 * Adapts Universal Image Loader to xUtils callbacks. display builds an ImageLoadingListener that
 * turns the loader's events into onSuccess or onError, each followed by onFinished. When the
 * callback is a ProgressCallback, it also gets onWaiting, onStarted and onLoading. loadDrawable
 * and the three-argument load both route through display, the single-argument load only fills the
 * cache, and loadImage displays without callbacks. drawableToBitmap renders any Drawable into a
 * Bitmap.
 */
package com.eldero.android.platform.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.eldero.android.platform.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import org.xutils.common.Callback;

import java.io.IOException;

/**
 * 网络图片加载（经 ImageLoaderHelper 的 UIL 实例），结果以 Drawable 交给 xUtils 形式的回调
 */
public class DrawableLoader {

    /** 预先下载到缓存 */
    public static void load(String url) {
        ImageLoader loader = ImageLoaderHelper.loader(AppConfig.context);
        // Does nothing when the loader is unavailable or the url is empty.
        if (loader != null && !StringUtils.isEmpty(url)) {
            loader.loadImage(url, ImageLoaderHelper.DEFAULT_OPTIONS, null);
        }
    }

    /** 加载并显示到 imageView */
    public static void loadImage(String url, ImageView imageView) {
        ImageLoaderHelper.displayImageDefault(url, imageView);
    }

    /** 加载并显示到 imageView，完成后在主线程回调 onSuccess / onError，最后 onFinished */
    public static void loadDrawable(String url, ImageView imageView, Callback.CommonCallback<Drawable> callback) {
        display(url, imageView, callback);
    }

    /** 同 loadDrawable，另外回调 onWaiting、onStarted 和下载进度 onLoading */
    public static void load(String url, ImageView imageView, Callback.ProgressCallback<Drawable> callback) {
        display(url, imageView, callback);
    }

    private static void display(String url, final ImageView imageView, final Callback.CommonCallback<Drawable> callback) {
        // A plain CommonCallback gets no progress events, and this instanceof check decides which
        // extra calls are made.
        final Callback.ProgressCallback<Drawable> progress = callback instanceof Callback.ProgressCallback
                ? (Callback.ProgressCallback<Drawable>) callback : null;
        if (progress != null) {
            // onWaiting runs on the caller's thread before the request is handed to the loader.
            progress.onWaiting();
        }
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progress != null) {
                    progress.onStarted();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The loader's cause is passed on when present. Otherwise an IOException naming
                // the uri is created, so onError receives a non-null error here.
                Throwable cause = failReason != null && failReason.getCause() != null
                        ? failReason.getCause() : new IOException("load failed: " + imageUri);
                finish(null, cause);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completed load without a bitmap is reported as an error rather than a success.
                if (loadedImage == null) {
                    finish(null, new IOException("empty image uri"));
                } else {
                    finish(new BitmapDrawable(imageView.getResources(), loadedImage), null);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load skips both onSuccess and onError and ends with onFinished only.
                if (callback != null) {
                    callback.onFinished();
                }
            }

            // Single exit for success and failure, so onFinished follows exactly one of onSuccess
            // or onError.
            private void finish(Drawable drawable, Throwable error) {
                if (callback == null) {
                    return;
                }
                if (drawable != null) {
                    callback.onSuccess(drawable);
                } else {
                    callback.onError(error, false);
                }
                callback.onFinished();
            }
        };
        ImageLoadingProgressListener progressListener = progress == null ? null : new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Arguments are reordered for xUtils: total comes first, then current, with
                // isDownloading set to true.
                progress.onLoading(total, current, true);
            }
        };
        ImageLoaderHelper.loader(imageView.getContext())
                .displayImage(url, imageView, ImageLoaderHelper.DEFAULT_OPTIONS, listener, progressListener);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that already holds a bitmap returns the drawable's own bitmap, not a
        // copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 or 0. They are drawn into a 1×1 bitmap
        // instead, since createBitmap rejects sizes below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        return drawableToBitmap(drawable);
    }
}
