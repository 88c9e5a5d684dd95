/*
 * Saves bitmaps as PNG files, downloads an image through DownloadUtil and saves it once it
 * decodes, and decodes local files with a power-of-two sample size. sampledOptions first reads
 * only the image bounds, then returns options ready for the real decode. ClickUtils reuses these
 * options.
 */
package com.eldero.android.platform.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存、下载与解码
 */
public class BitmapUtils {

    /** 解码本地图片时长边的目标大小（px） */
    static final int MAX_SIDE = 1280;

    /** 把 bitmap 保存为 dir/name.png（目录不存在时创建），成功返回 true */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            fos = new FileOutputStream(new File(folder, pngName(name)));
            // PNG is lossless, so the quality value 100 is ignored. The result reports whether
            // compress succeeded.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String pngName(String name) {
        // Appends .png only when it is missing, so both "a" and "a.png" save to a.png.
        return name.endsWith(".png") ? name : name + ".png";
    }

    /**
     * 下载图片并保存为 dir/name.png（阻塞，须在工作线程调用）。
     * 下载或保存失败时抛出 RuntimeException。
     */
    public static void downloadAndSave(String url, String dir, String name) {
        byte[] data;
        try {
            data = DownloadUtil.readUrl(url);
        } catch (Exception e) {
            throw new RuntimeException("download failed: " + url, e);
        }
        // Decoding before saving rejects bodies that are not images, because decodeByteArray
        // returns null for them.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new RuntimeException("not an image: " + url);
        }
        if (!saveBitmap(bitmap, dir, name)) {
            throw new RuntimeException("save failed: " + dir + name);
        }
    }

    public static void downloadBitmap(String url, String dir, String name) {
        downloadAndSave(url, dir, name);
    }

    /** 按 2 的幂采样率缩小解码本地图片（长边缩到约 1280px）；失败返回 null */
    public static Bitmap decodeFile(String path) {
        try {
            return BitmapFactory.decodeFile(path, sampledOptions(path, MAX_SIDE));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 读出图片尺寸，取采样后长边仍不小于 maxSide 的最大 2 的幂采样率 */
    static BitmapFactory.Options sampledOptions(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. On an unreadable file they stay negative, and the loop keeps sample 1.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Example with maxSide 1280: a 5000px long side gives 2500 >= 1280, so sample becomes 2.
        // Then 1250 < 1280 stops the loop, and the image decodes at about 2500px.
        while (side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return options;
    }
}
