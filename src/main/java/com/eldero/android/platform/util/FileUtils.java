/*
 * Provides static file helpers built on one 8 KB stream copy loop. Most write paths go through the
 * private copy(InputStream, File), which creates missing parent folders, closes both streams and
 * turns any failure into false. Public methods report failure through return values instead of
 * exceptions: false, -1 or null, or a 302 Handler message from unzip. getFileFromCursor turns a
 * picked Uri into a local File, either from the media path or by copying the content into the app
 * cache. Name helpers fall back to an MD5 of the input when no usable name can be taken from it.
 */
package com.eldero.android.platform.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.xutils.common.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具：复制、删除、大小、读写、解压。出错时返回失败值，不向外抛异常。
 */
public class FileUtils {

    /** 解压成功 */
    public static final int UNZIP_OK = 301;
    /** 压缩文件不存在或已损坏 */
    public static final int UNZIP_FAILED = 302;

    public FileUtils() {
    }

    /**
     * Copies until read returns -1 and closes neither stream, so the caller owns both;
     * FileUploader and unzip rely on this.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Takes ownership of in and closes it even on failure; an existing dst is overwritten.
     */
    private static boolean copy(InputStream in, File dst) {
        OutputStream out = null;
        try {
            File parent = dst.getParentFile();
            // The mkdirs result is not checked; if the folder cannot be made, FileOutputStream
            // throws, and the catch block returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(dst);
            copy(in, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Accepts null and ignores IOException from close, so it can be used in finally blocks.
     */
    public static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    static boolean writeBytes(byte[] data, File dst) {
        return copy(new java.io.ByteArrayInputStream(data), dst);
    }

    /** 把 src 复制到 dir 下，文件名为 name 加上 src 的扩展名 */
    public static boolean copyFileToDir(File src, String dir, String name) {
        // The extension keeps its dot and comes only from the last dot: "a.tar.gz" with name "x"
        // gives "x.gz", and a name with no dot gets no extension.
        String srcName = src.getName();
        int dot = srcName.lastIndexOf('.');
        String ext = dot >= 0 ? srcName.substring(dot) : "";
        try {
            // A missing src makes FileInputStream throw FileNotFoundException, which the catch
            // block turns into false.
            return copy(new FileInputStream(src), new File(dir, name + ext));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 把文件 src 复制到路径 dst，成功返回 0，失败返回 -1 */
    public static int copyFileToPath(String src, String dst) {
        try {
            return copy(new FileInputStream(src), new File(dst)) ? 0 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** 删除文件；是文件夹时删除其下所有文件和子文件夹（文件夹本身保留） */
    public static boolean deleteFile(String path) {
        // Returns false for a null path or a missing path; a folder is emptied but not removed.
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            return deleteChildren(file);
        }
        return file.delete();
    }

    private static boolean deleteChildren(File dir) {
        boolean ok = true;
        // If listFiles returns null, nothing is deleted and the result stays true.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first so the folder is empty when child.delete() runs. &=
                // records any failure but lets the loop keep deleting the rest.
                if (child.isDirectory()) {
                    ok &= deleteChildren(child);
                }
                ok &= child.delete();
            }
        }
        return ok;
    }

    /** 文件或文件夹（含子目录）的大小，单位 MB */
    public static double getFileSizeMb(File file) {
        // Divides bytes by 1024 twice: 3,145,728 bytes gives 3.0.
        return sizeOf(file) / 1024.0 / 1024.0;
    }

    /**
     * A null or missing file counts as 0, and a folder is the recursive sum of its children.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** 由 content:// 或 file:// uri 得到本地文件；媒体库里没有路径时复制到应用缓存目录；失败返回 null */
    public static File getFileFromCursor(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri or one without a scheme is used as a path directly; this branch does not
        // check that the file exists.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new File(uri.getPath());
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The DATA column is used only when it holds a path that exists on disk; otherwise
                // the display name is read and the content is copied.
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    String path = cursor.getString(dataIndex);
                    if (path != null && new File(path).exists()) {
                        return new File(path);
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                    if (name != null) {
                        // getName() keeps only the last path segment: "a/b/photo.jpg" becomes
                        // "photo.jpg", so the copy stays directly inside picked/.
                        name = new File(name).getName();
                    }
                }
            }
        } catch (Exception e) {
            // A failed query still goes on to the copy step, named by the Uri's MD5.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A missing name, "." or ".." is replaced by the MD5 of the Uri string. Two picks with the
        // same display name share one cache file, and the later copy overwrites it.
        if (StringUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = md5(uri.toString());
        }
        try {
            File dst = new File(context.getCacheDir(), "picked/" + name);
            // openInputStream can return null, which gives a null result; copy closes the stream
            // it is given.
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in != null && copy(in, dst)) {
                return dst;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File getFileFromUri(Context context, Uri uri) {
        return getFileFromCursor(context, uri);
    }

    /** 32 位小写 MD5 */
    public static String md5(String str) {
        try {
            // String.valueOf turns null into the text "null", so md5(null) hashes that text. If
            // MD5 throws, the decimal hashCode is returned instead, and it is not 32 characters
            // long.
            return MD5.md5(String.valueOf(str));
        } catch (Exception e) {
            return String.valueOf(String.valueOf(str).hashCode());
        }
    }

    /** url 最后一段去掉扩展名和参数作为文件名，取不到时用 url 的 MD5 */
    public static String getFileName(String url) {
        if (url == null) {
            // Every null url gets this one fixed name.
            return md5("");
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot, such as ".nomedia", whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // An empty last segment, as in a url that ends with "/", falls back to the MD5 of the full
        // url.
        return name.length() == 0 ? md5(url) : name;
    }

    /** 把字符串以 UTF-8 写入 dir/fileName，目录不存在时创建 */
    public static boolean writeStringToFile(String data, String dir, String fileName) {
        try {
            // String.valueOf writes the text "null" when data is null.
            return writeBytes(String.valueOf(data).getBytes("UTF-8"), new File(dir, fileName));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 以 UTF-8 读出文件内容；文件不存在或读取失败返回 null */
    public static String readFileToString(String path) {
        InputStream in = null;
        try {
            File file = new File(path);
            // isFile is false both for a missing path and for a folder, so both give null.
            if (!file.isFile()) {
                return null;
            }
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The whole file is held in memory before it is decoded.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public static String readFile(String path) {
        return readFileToString(path);
    }

    /** 把 zipFile 解压到 destDir；成功时发送 301，文件不存在或损坏时发送 302 */
    public static void unzip(String zipFile, String destDir, Handler handler) {
        ZipInputStream zin = null;
        boolean ok = false;
        try {
            File dest = new File(destDir);
            dest.mkdirs();
            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            int count = 0;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Entries are compared by canonical path. One that resolves outside destDir, such
                // as "../x", throws, and the unzip is reported as failed; files already extracted
                // stay on disk.
                String destPath = dest.getCanonicalPath();
                String outPath = out.getCanonicalPath();
                // Adding the separator stops "/data/out2/f" from matching the folder "/data/out".
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream os = new FileOutputStream(out);
                    try {
                        // copy stops at the end of the current entry, because ZipInputStream
                        // returns -1 there.
                        copy(zin, os);
                    } finally {
                        os.close();
                    }
                }
                zin.closeEntry();
                count++;
            }
            // An archive that yields no entries, such as an empty file or a file that is not a
            // zip, counts as a failure.
            ok = count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(zin);
        }
        // With a null handler the result is not reported anywhere.
        if (handler != null) {
            handler.sendEmptyMessage(ok ? UNZIP_OK : UNZIP_FAILED);
        }
    }
}
