// Plain stand-in for the Tencent street view SDK (com.tencent.tencentmap.streetviewsdk), written for this project; not the SDK.
package com.tencent.tencentmap.streetviewsdk.overlay;

/** 街景上的标注层；替身不画街景，也就不画标注. */
public class ItemizedOverlay {
}
