/*
 * Checks for a newer app version and installs it when the user asks. checkVersion sends an
 * asynchronous GET; the callback compares the server version with the built-in one through isNewer
 * and shows either the update dialog or, for the about menu only, a toast. Choosing update starts
 * a plain thread that streams the package to a fixed file and then returns to the UI thread to
 * launch the installer. The loading dialog passed in is closed in onFinished.
 */
package com.eldero.android.product.base.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 版本检查：请求version.do，与AppConfig.appVersion比较，有新版本时提示下载安装包到platform AppConfig.updateDir。
 * from为"about"（版本更新菜单）时，已是最新版本或请求失败也会提示；闪屏时只在有新版本时提示。
 */
public class UpdateManager {

    /**
     * Created on first use; getInstance is synchronized so two concurrent first calls cannot
     * create two instances.
     */
    private static UpdateManager instance;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Same as checkVersion; the two entry points behave the same.
     */
    public void checkUpdate(String from, Activity activity, MaterialDialog loadDialog) {
        checkVersion(from, activity, loadDialog);
    }

    public void checkVersion(final String from, final Activity activity, final MaterialDialog loadDialog) {
        RequestParams params = new RequestParams(UrlBuilder.getInstance().buildVersionUrl());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String version = object.optString("version", "");
                    // An empty or non-numeric server version counts as all zeros and so is never
                    // newer.
                    if (isNewer(version, AppConfig.appVersion)) {
                        showUpdateDialog(activity, version, object.optString("content", ""), object.optString("url", ""));
                    } else if ("about".equals(from)) {
                        ToastHelper.getInstance().showToast("当前已是最新版本", activity);
                    }
                } catch (Exception e) {
                    // A malformed response is handled like a failed request, so the about menu
                    // still gets the failure toast.
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if ("about".equals(from)) {
                    ToastHelper.getInstance().showToast("检查更新失败，请稍后再试", activity);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // loadDialog may be null when the caller shows no progress dialog.
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
            }
        });
    }

    /** 逐段比较"1.0.2"形式的版本号 */
    static boolean isNewer(String version, String current) {
        // Segments are split on literal dots; the regex escape is needed because split takes a
        // pattern.
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        // Missing or non-numeric segments count as 0, so "1.2" equals "1.2.0", and "1.10" is newer
        // than "1.9" because segments compare as numbers, not text.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x1 = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
            int x2 = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
            if (x1 != x2) {
                // The first differing segment decides: for "1.3.0" against "1.2.9", index 1 gives
                // 3 > 2 and returns true without looking further.
                return x1 > x2;
            }
        }
        // Equal versions are not newer, so no dialog appears.
        return false;
    }

    private void showUpdateDialog(final Activity activity, String version, String content, final String url) {
        // Skips the dialog when the activity is closing, because the response can arrive after the
        // user has left it.
        if (activity.isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .title("发现新版本 " + version)
                .content(content)
                .positiveText("立即更新")
                .negativeText("以后再说")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Only the positive button has an action; choosing later does nothing
                        // further here.
                        download(activity, url);
                    }
                })
                .show();
    }

    private void download(final Activity activity, final String url) {
        ToastHelper.getInstance().showToast("正在下载新版本…", activity);
        // The download runs on its own thread because Android forbids network I/O on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                // Always the same file name, so each download overwrites the previous package.
                final File apk = new File(com.eldero.android.platform.config.AppConfig.updateDir, "update.apk");
                boolean ok = false;
                try {
                    // The result of mkdirs is ignored; if the directory cannot be made, opening
                    // the output stream throws and the download reports failure.
                    apk.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // The nested finally blocks close the output, the input and the connection in
                    // reverse order of opening, even when a read or write throws.
                    try {
                        InputStream in = conn.getInputStream();
                        try {
                            FileOutputStream out = new FileOutputStream(apk);
                            try {
                                byte[] buf = new byte[8192];
                                int n;
                                while ((n = in.read(buf)) != -1) {
                                    out.write(buf, 0, n);
                                }
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    // Set only after the whole body was copied without an exception.
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the UI-thread Runnable can capture it.
                final boolean done = ok;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!done) {
                            ToastHelper.getInstance().showToast("下载失败", activity);
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The package-archive MIME type makes the system hand the file to the
                        // package installer.
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
            }
        }.start();
    }
}
