/*
 * Opens the system dialer, messaging app or email app with the address in the first argument, for
 * the actions callPhone, sendMessage and sendEmail; any other action returns false. The callback
 * is stored, but no result is ever sent back to the page.
 */
package com.eldero.android.product.base.jssdk.communication;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通讯
 */
public class CommunicationPlugin extends CordovaPlugin {
	public CallbackContext callbackContext;
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if ("callPhone".equals(action)) {
			String params = args.getString(0);
			oncallPhone(params);
		}else if ("sendMessage".equals(action)) {
			String params = args.getString(0);
			onsendMessage(params);
		}else if ("sendEmail".equals(action)) {
			String params = args.getString(0);
			onsendEmail(params);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 拨打电话
	 *
	 */
	private void oncallPhone(String phonenumber) {
		// ACTION_DIAL only prefills the number; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phonenumber.toString().trim()));
		cordova.getActivity().startActivity(intent);
	}
	/**
	 * 发送短信
	 *
	 */
	private void onsendMessage(String phonenumber) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ phonenumber.toString()));
		cordova.getActivity().startActivity(intent);
	}

	/**
	 * 发送邮件
	 *
	 */
	private void onsendEmail(String emailaddress) {
		try {
			// Only this action is wrapped in a try, so a device without an email app shows a toast
			// instead of throwing.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+emailaddress.toString().trim()));
			cordova.getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(cordova.getActivity(),"尚未找到邮件应用！", Toast.LENGTH_SHORT).show();
		}
	}
}
