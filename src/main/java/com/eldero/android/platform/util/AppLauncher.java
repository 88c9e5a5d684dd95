/*
 * Checks whether a package is installed by asking PackageManager for its info. It also starts a
 * package's launch activity in a new task when the package has one.
 */
package com.eldero.android.platform.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 检查并启动其他应用
 */
public class AppLauncher {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK allows starting the activity from a non-Activity context. Without a launch
            // intent nothing happens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
