// Plain stand-in for ShareSDK (cn.sharesdk), written for this project; not the SDK.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台授权后保存的用户资料. 没有登录服务，资料始终为空；取值不返回 null，而是 "".
 */
public class PlatformDb {

    private final Map<String, String> values = new HashMap<String, String>();

    public String get(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserIcon() {
        return get("icon");
    }

    void removeAccount() {
        values.clear();
    }
}
