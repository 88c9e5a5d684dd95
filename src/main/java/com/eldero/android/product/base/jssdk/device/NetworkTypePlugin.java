/*
 * Reports the phone's current network type to JavaScript. execute routes "getNetworkType" to a
 * helper that reads the type via DeviceUtils and returns it as the success string.
 */
package com.eldero.android.product.base.jssdk.device;

import android.widget.Toast;

import com.eldero.android.platform.util.DeviceUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取当前手机网络状态插件
 */
public class NetworkTypePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {

        if ("getNetworkType".equals(action)) {
            getNetworkType(callbackContext);
        }
        // True even for other action names, which get no reply.
        return true;
    }

    /**
     * 获取当前手机网络状态
     */
    private void getNetworkType(CallbackContext callbackContext) {
        String netWorkType = DeviceUtils.getNetworkType(cordova.getActivity());
        // Both branches send the same value; "none" and "unknown" additionally show a
        // no-connection toast.
        if ("none".equals(netWorkType) || "unknown".equals(netWorkType)) {
            Toast.makeText(cordova.getActivity(), "当前无网络连接！", Toast.LENGTH_SHORT).show();
            callbackContext.success(netWorkType);

        } else {
            callbackContext.success(netWorkType);
        }

    }

}
