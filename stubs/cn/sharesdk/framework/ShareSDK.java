// Plain stand-in for ShareSDK (cn.sharesdk), written for this project; not the SDK.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * ShareSDK 入口. 第三方登录服务在这里没有：getPlatform 给出的平台授权时一律回调 onError（见 Platform）.
 */
public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    public static void removeCookieOnAuthorize(boolean remove) {
        // 没有网页授权页，也就没有要清除的 cookie.
    }
}
