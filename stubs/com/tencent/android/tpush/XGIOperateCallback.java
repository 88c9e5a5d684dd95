// Plain stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written for this project; not the SDK.
package com.tencent.android.tpush;

/**
 * 推送操作（注册/反注册）结果回调.
 */
public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
