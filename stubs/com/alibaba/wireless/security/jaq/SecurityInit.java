// Plain stand-in for Alibaba JAQ security (com.alibaba.wireless.security.jaq), written for this project; not the SDK.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

/**
 * 安全组件初始化. 没有安全组件可装：什么也不做，返回 0（成功）.
 */
public class SecurityInit {

    public static int Initialize(Context context) throws JAQException {
        return 0;
    }
}
