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
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** 下载图片保存为 dir/name.png，成功返回 true */
    public static boolean downloadFile(String url, String dir, String name) {
        try {
            byte[] data = readUrl(url);
            return FileUtils.writeBytes(data, new File(dir, name + ".png"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
