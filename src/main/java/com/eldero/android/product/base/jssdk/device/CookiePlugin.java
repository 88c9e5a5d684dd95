/*
 * Bridges JavaScript calls to the WebView cookie store. execute picks one of four actions by name
 * and saves the callback in a shared field. The chosen helper then reads or writes cookies through
 * CookieManager and replies through that field.
 */
package com.eldero.android.product.base.jssdk.device;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.eldero.android.platform.util.StringUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主要控制cookie本地存储、取值，删除等一系列操作
 */
public class CookiePlugin extends CordovaPlugin {
    /**
     * Overwritten on every execute call, so a helper always answers the most recent call.
     */
    public CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        if ("setCookie".equals(action)) {
            setcookie(args.getString(0), args.getString(1));
        } else if ("getCookie".equals(action)) {
            getcookie(args.getString(0));
        } else if ("removeCookie".equals(action)) {
            removecookie(args.getString(0));
        } else if ("removeallCookie".equals(action)) {
            removeallcookie();
        }
        // True is returned for every action, including unknown names, which then get no reply at
        // all.
        return true;

    }

    /**
     * 根据URL地址及cookie值存放到本地存储
     *
     * @param url   地址url
     * @param value cookie值
     */
    public void setcookie(String url, String value) {
        CookieSyncManager.createInstance(cordova.getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, value);
        // The cookie is stored first in every case. Only the reply depends on the value: "false"
        // for an empty value, "true" otherwise.
        if (StringUtils.isEmpty(value)) {
            callbackContext.success("false");
        } else {
            callbackContext.success("true");
        }
    }

    /**
     * 获取URL地址上设置的cookie值
     *
     * @param url 地址url
     */
    public String getcookie(String url) {
        CookieSyncManager.createInstance(cordova.getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        // The cookie string is sent back exactly as CookieManager returns it for that URL.
        callbackContext.success(cookies);
        return cookies;
    }

    /**
     * 根据URL地址删除cookie值
     *
     * @param url  地址url
     */
    public String removecookie(String url) {
        CookieSyncManager.createInstance(cordova.getActivity());
        CookieManager cm = CookieManager.getInstance();

        // null + "" yields the four-character text "null", and that text is passed as the cookie
        // string. The read-back value goes only to a Java caller; nothing is sent to JavaScript
        // for this action.
        cm.setCookie(url, null + "");
        return cm.getCookie(url);
    }

    /**
     * 删除所有cookie值
     */
    public void removeallcookie() {
        CookieSyncManager.createInstance(cordova.getActivity());
        // This action sends no reply to JavaScript.
        CookieManager.getInstance().removeAllCookie();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
