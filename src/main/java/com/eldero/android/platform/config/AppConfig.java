/*
 * Resolves the app's storage directories once at startup. init stores the application context and
 * picks a root under external storage when storage is mounted and the folder exists or can be
 * made; otherwise it uses the internal files directory. It then derives every other path from that
 * root and creates the directories. All paths end in "/" so callers can append file names
 * directly. The static fields stay null until init runs, so it must be called before anything
 * reads them.
 */
package com.eldero.android.platform.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 平台配置：应用上下文与本地存储目录。
 * 所有目录以 "/" 结尾，放在同一个根目录下（外部存储 Android/data/包名/，不可用时用应用 files 目录）；
 * 可清理的缓存目录都在 cacheDir 下，init 时创建。
 */
public class AppConfig {

    public static Context context;
    public static String packageName;

    /** 根目录 */
    public static String rootPath;
    /** 缓存根目录，下面各目录由"清除缓存"整体清理 */
    public static String cacheDir;
    public static String splashPicDir;
    public static String infoPicDir;
    public static String downloadDir;
    public static String articleDir;
    public static String updateDir;
    /** JS-SDK 拍照、选图、录音的临时目录 */
    public static String jssdkPictureDir;

    /** JS-SDK 文件上传接口，调用方在后面拼接参数 */
    public static String uploadUrl = "http://jmportal.vendor.example/jmp/interfaces/jssdkupload.do?";

    public static void init(String packageName, Context context) {
        AppConfig.packageName = packageName;
        // Prefers the application context, which lives as long as the process; the given context
        // is used only when that returns null.
        AppConfig.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String root = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                root = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName + "/";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back when storage is unmounted, the check threw, or the folder neither exists nor
        // can be created; for example, with media removed root stays null and becomes the files
        // directory plus "/".
        if (root == null || !(new File(root).isDirectory() || new File(root).mkdirs())) {
            root = AppConfig.context.getFilesDir().getPath() + "/";
        }
        rootPath = root;
        cacheDir = rootPath + "cache/";
        splashPicDir = cacheDir + "splash/";
        infoPicDir = cacheDir + "infopic/";
        downloadDir = cacheDir + "download/";
        articleDir = cacheDir + "article/";
        updateDir = cacheDir + "update/";
        jssdkPictureDir = rootPath + "jssdk/";
        // Parents are created as needed, existing directories are left as they are, and mkdirs
        // results are not checked here.
        String[] dirs = {cacheDir, splashPicDir, infoPicDir, downloadDir, articleDir, updateDir, jssdkPictureDir};
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
        com.eldero.android.platform.util.ImageLoaderHelper.init(AppConfig.context);
    }
}
