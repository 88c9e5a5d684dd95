/*
 * Fetches a URL body into memory over HttpURLConnection. readUrl opens the connection and always
 * disconnects it around readBody, which rejects non-2xx codes and copies the stream through
 * FileUtils. downloadFile writes the raw bytes to disk, and BitmapUtils uses readUrl for its own
 * download.
 */
package com.eldero.android.platform.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件（阻塞，须在工作线程调用）
 */
public class DownloadUtil {

    /** 读取 url 的全部内容；非 2xx 应答抛出 IOException */
    static byte[] readUrl(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15s to connect and 30s between reads, so a stalled server ends in an IOException
        // instead of blocking indefinitely.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            return readBody(conn, url);
        } finally {
            conn.disconnect();
        }
    }

    /** 读取连接的应答正文；非 2xx 应答抛出 IOException（不断开连接） */
    static byte[] readBody(HttpURLConnection conn, String url) throws IOException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " for " + url);
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** 下载图片保存为 dir/name.png，成功返回 true */
    public static boolean downloadFile(String url, String dir, String name) {
        try {
            byte[] data = readUrl(url);
            // The bytes are written as received, without decoding, and .png is always appended to
            // name.
            return FileUtils.writeBytes(data, new File(dir, name + ".png"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
