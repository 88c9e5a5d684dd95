// Plain stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written for this project; not the SDK.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 信鸽消息接收基类：把收到的广播分发给子类的回调.
 * <p>
 * 广播格式（本替身自定）：
 * <ul>
 * <li>action {@link #ACTION_PUSH_MESSAGE}，extra "type"：{@link #TYPE_TEXT} → onTextMessage，
 * {@link #TYPE_SHOWED} → onNotifactionShowedResult，{@link #TYPE_CLICKED} → onNotifactionClickedResult
 * （extra "actionType" long，0 表示通知被点击；extra "customContent" String，自定义内容）；</li>
 * <li>action {@link #ACTION_FEEDBACK}，extra "type"：{@link #TYPE_REGISTER}、{@link #TYPE_UNREGISTER}、
 * {@link #TYPE_SET_TAG}、{@link #TYPE_DELETE_TAG}，extra "errCode" int，extra "tagName" String.</li>
 * </ul>
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_CUSTOM_CONTENT = "customContent";
    public static final String EXTRA_ERR_CODE = "errCode";
    public static final String EXTRA_TAG_NAME = "tagName";

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_SHOWED = "showed";
    public static final String TYPE_CLICKED = "clicked";
    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_UNREGISTER = "unregister";
    public static final String TYPE_SET_TAG = "settag";
    public static final String TYPE_DELETE_TAG = "deltag";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            if (TYPE_CLICKED.equals(type)) {
                onNotifactionClickedResult(context, new XGPushClickedResult(
                        intent.getLongExtra(EXTRA_ACTION_TYPE, 0L), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
            } else if (TYPE_SHOWED.equals(type)) {
                onNotifactionShowedResult(context, new XGPushShowedResult());
            } else {
                // Any other type, including none at all, lands here. The message is built empty,
                // so it carries none of the title or content that a real XG text message delivers.
                onTextMessage(context, new XGPushTextMessage());
            }
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            int errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            String tagName = intent.getStringExtra(EXTRA_TAG_NAME);
            if (TYPE_REGISTER.equals(type)) {
                // The register result is built empty, so it carries none of the token and account
                // data that the XG SDK reports on registration.
                onRegisterResult(context, errCode, new XGPushRegisterResult());
            } else if (TYPE_UNREGISTER.equals(type)) {
                onUnregisterResult(context, errCode);
            } else if (TYPE_SET_TAG.equals(type)) {
                onSetTagResult(context, errCode, tagName);
            } else if (TYPE_DELETE_TAG.equals(type)) {
                onDeleteTagResult(context, errCode, tagName);
            }
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    public abstract void onRegisterResult(Context context, int errCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errCode);

    public abstract void onSetTagResult(Context context, int errCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errCode, String tagName);
}
