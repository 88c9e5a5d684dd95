// Plain stand-in for ShareSDK (cn.sharesdk), written for this project; not the SDK.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * 一个第三方平台（新浪微博、QQ、腾讯微博、微信）. 这些登录服务在此处不可用：authorize() 在主线程回调
 * PlatformActionListener.onError（调用方的 onError 只记日志，界面保持原样，用户可改用手机号/账号登录）；
 * 因此从不授权成功，isValid() 为 false.
 */
public class Platform {

    /** SDK 的授权动作编号. */
    private static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public boolean isValid() {
        return false;
    }

    /**
     * Empty body: the SSO switch is ignored in this stub, whereas ShareSDK uses it to choose
     * between the client app and a web authorization page.
     */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(Platform.this, ACTION_AUTHORIZING,
                        new UnsupportedOperationException(name + " sign-in is not available here"));
            }
        });
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public PlatformDb getDb() {
        return db;
    }
}
