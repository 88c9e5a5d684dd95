// Plain stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written for this project; not the SDK.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 信鸽注册/反注册. 没有推送服务：注册时在本机生成一个设备 token（保存在 SharedPreferences "sdk_xg_push"），
 * 结果在主线程经回调返回，并像 SDK 一样向本应用发一条 FEEDBACK 广播.
 */
public class XGPushManager {

    private static final String PREFS = "sdk_xg_push";
    private static final String KEY_TOKEN = "token";

    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_TOKEN, null);
        if (saved == null) {
            saved = makeToken(context);
            prefs.edit().putString(KEY_TOKEN, saved).apply();
        }
        final String token = saved;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This stub always reports success with flag 0 and never calls onFail, since no
                // push server is contacted; the SDK can report a failed registration through
                // onFail.
                callback.onSuccess(token, 0);
                sendFeedback(context, XGPushBaseReceiver.TYPE_REGISTER);
            }
        });
    }

    public static void unregisterPush(final Context context, final XGIOperateCallback callback) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null, 0);
                sendFeedback(context, XGPushBaseReceiver.TYPE_UNREGISTER);
            }
        });
    }

    /** 40 位十六进制 token：包名与一个随机 UUID 的 SHA-1. */
    private static String makeToken(Context context) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                    (context.getPackageName() + ":" + UUID.randomUUID()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendFeedback(Context context, String type) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERR_CODE, 0);
        context.sendBroadcast(intent);
    }
}
