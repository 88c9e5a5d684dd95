// Plain stand-in for ShareSDK (cn.sharesdk), written for this project; not the SDK.
package cn.sharesdk.sina.weibo;

/** 平台名，供 ShareSDK.getPlatform 使用. */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
