/*
 * Lets the web page scan a QR code: a "getQRCode" call opens QRCodeActivity for a result, and the
 * "result" string extra it returns is passed back through the callback kept from that call.
 */
package com.eldero.android.product.base.jssdk.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.eldero.android.platform.thirdgit.googleQRCode.QRCodeActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 扫二维码
 * */
public class QRCodePlugin extends CordovaPlugin{
	
	/**
	 * Kept from the latest execute call because the scan result only arrives later, in
	 * onActivityResult.
	 */
	public CallbackContext callbackContext;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if("getQRCode".equals(action)){
			getQRCode();
		}
		return true;
	}

	private void getQRCode(){
		Intent intent = new Intent(cordova.getActivity(),QRCodeActivity.class);
		cordova.startActivityForResult(this, intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == Activity.RESULT_OK){
			String resultstr = intent.getStringExtra("result");
			callbackContext.success(resultstr);
		}
	}
}
