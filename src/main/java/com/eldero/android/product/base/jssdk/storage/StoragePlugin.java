/*
 * Gives the web page key/value storage on top of PreferenceUtils: execute routes setItem, getItem
 * and removeItem to it with the activity as context, and only getItem answers through the
 * callback.
 */
package com.eldero.android.product.base.jssdk.storage;

import com.eldero.android.platform.util.PreferenceUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 存取字符串
 * */
public class StoragePlugin extends CordovaPlugin{

	private CallbackContext callbackContext;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if("setItem".equals(action)){
			setItem(args.getString(0),args.get(1));
		}else if("getItem".equals(action)){
			getItem(args.getString(0));
		}else if("removeItem".equals(action)){
			removeItem(args.getString(0));
		}
		return true;
	}

	private void setItem(String key,Object object){
		PreferenceUtils.put(cordova.getActivity(), key, object);
	}
	
	private void getItem(String key){
		// The stored value is cast to String, so a value kept under this key as another type
		// throws ClassCastException here.
		String result = (String) PreferenceUtils.get(cordova.getActivity(), key, "");
		callbackContext.success(result);
	}
	
	private void removeItem(String key){
		PreferenceUtils.remove(cordova.getActivity(), key);
	}
}
