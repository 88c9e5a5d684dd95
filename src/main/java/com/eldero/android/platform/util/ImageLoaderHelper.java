/*
 * Lazily sets up the shared Universal-Image-Loader singleton the first time any method needs it.
 * Every display method and clearCaches goes through the synchronized loader() method. loader()
 * prefers AppConfig.context over the context passed in. It places the disk cache under
 * AppConfig.cacheDir when that is set.
 */
package com.eldero.android.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.eldero.android.platform.config.AppConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * Universal-Image-Loader 的封装：第一次使用时初始化，磁盘缓存放在 AppConfig.cacheDir 下。
 * 支持 http(s)://、file://、assets://、drawable:// 等 UIL 地址。
 */
public class ImageLoaderHelper {

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. These options are also
     * installed as the loader-wide default.
     */
    static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * cloneFrom keeps the caching and RGB_565 settings and only adds a 300 ms fade-in.
     */
    private static final DisplayImageOptions ALPHA_OPTIONS = new DisplayImageOptions.Builder()
            .cloneFrom(DEFAULT_OPTIONS)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

    /** 取得已初始化的 ImageLoader；context 为 null 且 AppConfig 未初始化时返回 null */
    static synchronized ImageLoader loader(Context context) {
        // The class lock makes the isInited check and init run as one step, so concurrent first
        // calls cannot both initialise.
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            Context ctx = AppConfig.context != null ? AppConfig.context : context;
            if (ctx == null) {
                return null;
            }
            // Using the application context keeps the process-wide singleton from holding on to an
            // Activity.
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx)
                    .defaultDisplayImageOptions(DEFAULT_OPTIONS);
            if (AppConfig.cacheDir != null) {
                // cacheDir is joined directly to "images/", so it must end with a separator:
                // "/sdcard/app/" gives "/sdcard/app/images/". When it is null, the library's own
                // disk cache setting applies.
                builder.diskCache(new UnlimitedDiskCache(new File(AppConfig.cacheDir + "images/")));
            }
            loader.init(builder.build());
        }
        return loader;
    }

    /** 应用启动时初始化，直接调用 ImageLoader.getInstance() 的地方（列表视频封面）才可用 */
    public static void init(Context context) {
        loader(context);
    }

    public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        // The view's context is only a fallback for the first initialisation when
        // AppConfig.context is unset.
        loader(imageView.getContext()).displayImage(uri, imageView, DEFAULT_OPTIONS, listener);
    }

    public static void displayImageDefault(String uri, ImageView imageView) {
        loader(imageView.getContext()).displayImage(uri, imageView, DEFAULT_OPTIONS);
    }

    /** 图片加载完成后淡入显示 */
    public static void displayAlphaImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        loader(imageView.getContext()).displayImage(uri, imageView, ALPHA_OPTIONS, listener);
    }

    /** 清空内存缓存和磁盘缓存 */
    public static void clearCaches() {
        // With a null context, initialisation works only if AppConfig.context is set; otherwise
        // nothing is cleared.
        ImageLoader loader = loader(null);
        if (loader != null) {
            loader.clearMemoryCache();
            loader.clearDiskCache();
        }
    }
}
