// Plain stand-in for ShareSDK (cn.sharesdk), written for this project; not the SDK.
package cn.sharesdk.wechat.friends;

/** 平台名，供 ShareSDK.getPlatform 使用. */
public class Wechat {

    public static final String NAME = "Wechat";
}
