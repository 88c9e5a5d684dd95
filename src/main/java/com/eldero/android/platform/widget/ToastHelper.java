/*
 * Process-wide singleton that keeps the last Toast, so each showToast cancels it before showing
 * the next message. Each Toast is built from the application context, so a passed Activity is not
 * held by the stored Toast.
 */
package com.eldero.android.platform.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具：同一时间只显示一条，新的提示替换旧的
 */
public class ToastHelper {

    private static ToastHelper instance;
    private Toast toast;

    private ToastHelper() {
    }

    public static synchronized ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void showToast(String msg, Context context) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
