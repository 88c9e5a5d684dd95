package com.eldero.android.platform.util;

/**
 * 由 url 得到本地文件名（不含扩展名）
 */
public class FileNameUtil {

    /** url 的 MD5，同一 url 总得到同一文件名 */
    public static String fromUrl(String url) {
        return FileUtils.md5(url);
    }
}
