// Plain stand-in for ShareSDK (cn.sharesdk), written for this project; not the SDK.
package cn.sharesdk.tencent.qq;

/** 平台名，供 ShareSDK.getPlatform 使用. */
public class QQ {

    public static final String NAME = "QQ";
}
