/*
 * Returns the device identifier from DeviceUtils.getImei to JavaScript for the "getUUID" action.
 */
package com.eldero.android.product.base.jssdk.device;

import com.eldero.android.platform.util.DeviceUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取手机设备号插件
 */
public class UUIDPlugin extends CordovaPlugin {

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        boolean isReturn = false;
        if ("getUUID".equals(action)) {
            getPhoneIMEI(callbackContext);
            isReturn = true;
        }
        // False for any other action, which Cordova reports to JavaScript as an unrecognised
        // action.
        return isReturn;
    }

    /**
     * 获取手机设备号
     */
    private void getPhoneIMEI(CallbackContext callbackContext) {
        callbackContext.success(DeviceUtils.getImei(cordova.getActivity()));
    }

}
