// Plain stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written for this project; not the SDK.
package com.tencent.android.tpush;

/**
 * 透传（文本）消息；项目只把它传给回调，不读其中内容.
 */
public class XGPushTextMessage {
}
