// Plain stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written for this project; not the SDK.
package com.tencent.android.tpush;

/**
 * 通知被点击（actionType 0）或被清除的结果，由 XGPushBaseReceiver 从广播的 extras 里取出.
 */
public class XGPushClickedResult {

    private final long actionType;
    private final String customContent;

    public XGPushClickedResult(long actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }
}
