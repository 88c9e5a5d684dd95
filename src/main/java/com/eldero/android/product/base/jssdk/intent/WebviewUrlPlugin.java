/*
 * Cordova plugin that lets page script open another web view activity or close the current one.
 * For "showOrHiddenNav", execute reads four string arguments (page type, URL, title, back mode)
 * and starts NoTitleWebview or TitleWebview. For "closeWebView", it finishes the host activity.
 * Any other action returns false, which Cordova treats as unknown.
 */
package com.eldero.android.product.base.jssdk.intent;

import android.content.Intent;

import com.eldero.android.platform.util.StringUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WebviewUrlPlugin extends CordovaPlugin {

    /**
     * Holds the context of the latest call; each execute overwrites it, and nothing here answers
     * it.
     */
    public CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = true;
        if ("showOrHiddenNav".equals(action)) {// 参数：0 页面类型  1 要加载的url  2 标题  3 回退方式
            // getString throws JSONException when fewer than four arguments arrive, and that
            // exception goes on to Cordova.
            String isNewUrl = args.getString(0);   //页面类型：1 打开无标题页面，其他打开带标题页面
            String newUrlLink = args.getString(1); //要加载的url
            String title = args.getString(2);
            String isgoback = args.getString(3);    //回退方式

            toNewUrl(isNewUrl, newUrlLink, title, isgoback);
            result = true;
        } else if ("closeWebView".equals(action)) {//关闭当前webview
            cordova.getActivity().finish();
            result = true;
        } else {
            result = false;
        }
        return result;
    }


    /**
     * @param isNewUrl      页面类型，1 打开无标题页面，其他打开带标题页面
     * @param newUrlLinkUrl 表示要加载的url路径
     * @param title         标题
     * @param isgoback      回退方式。1：返回时直接关闭  2：按加载历史回退  其他：按网页历史回退
     */
    private void toNewUrl(String isNewUrl, String newUrlLinkUrl, String title, String isgoback) {


        // A null or empty URL opens nothing. Type "1" passes only the URL; other types also pass
        // the title and back mode, which TitleWebview replaces with defaults when empty.
        if (!StringUtils.isEmpty(newUrlLinkUrl)) {
            final CordovaInterface cordova = this.cordova;
            if ("1".equals(isNewUrl)) {//无标题页面
                Intent intent = new Intent(cordova.getActivity(), NoTitleWebview.class);
                intent.putExtra("webviewurl", newUrlLinkUrl);
                cordova.getActivity().startActivity(intent);


            } else {//带标题页面
                Intent intent = new Intent(cordova.getActivity(), TitleWebview.class);
                intent.putExtra("webviewurl", newUrlLinkUrl);
                intent.putExtra("cordovawebviewtitle", title);
                intent.putExtra("isgoback", isgoback);
                cordova.getActivity().startActivity(intent);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
