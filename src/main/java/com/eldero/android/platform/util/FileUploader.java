/*
 * Sends a multipart/form-data POST in one blocking call: plain form fields first, then one part
 * per file under the field name "file", then the closing delimiter. The response bytes come from
 * DownloadUtil.readBody and are decoded as UTF-8. The connection is disconnected in a finally
 * block whether the upload succeeds or throws.
 */
package com.eldero.android.platform.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data POST，每个文件一个 "file" 部分，params 为普通表单字段
 */
public class FileUploader {

    private static final String LINE_END = "\r\n";

    /** 上传文件并返回应答正文（UTF-8）；网络错误或非 2xx 应答抛出 IOException */
    public static String upload(ArrayList<File> files, String url, HashMap<String, String> params) throws IOException {
        // The boundary is "----" plus the 32 hex characters left from a random UUID once its four
        // dashes are removed, so each request gets its own 36-character delimiter.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    out.writeBytes("--" + boundary + LINE_END);
                    // Header and value are encoded as UTF-8 bytes, not passed to writeBytes,
                    // because writeBytes keeps only the low 8 bits of each char and would corrupt
                    // non-ASCII keys, values or file names.
                    out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + LINE_END + entry.getValue() + LINE_END).getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (File file : files) {
                    out.writeBytes("--" + boundary + LINE_END);
                    out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\""
                            + LINE_END).getBytes("UTF-8"));
                    out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
                    // The file stream is closed in the finally block even when copying fails; the
                    // IOException still propagates to the caller.
                    InputStream in = new FileInputStream(file);
                    try {
                        FileUtils.copy(in, out);
                    } finally {
                        in.close();
                    }
                    // The CRLF ends the file data before the next delimiter line.
                    out.writeBytes(LINE_END);
                }
            }
            // The trailing "--" marks the end of the whole body.
            out.writeBytes("--" + boundary + "--" + LINE_END);
            out.flush();
            // The body must be flushed and closed before the response is read.
            out.close();

            return new String(DownloadUtil.readBody(conn, url), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
