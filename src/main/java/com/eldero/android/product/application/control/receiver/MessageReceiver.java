/*
 * Receives push callbacks and, when the user has switched push on, turns a tapped notification
 * into a detail screen. The message, show and click callbacks each first read the
 * "issetting_pushopen" flag from the "config_info" preferences, defaulting to off, and do nothing
 * else when it is off. A click parses the custom JSON content and asks InfoListLoader for the item
 * named by its "id". The loader's reply on messageHandler then builds and starts the detail
 * activity. The context is kept in a field because that handler runs later and needs it.
 */
package com.eldero.android.product.application.control.receiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoListLoader;
import com.eldero.android.product.config.AppConfig;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透传消息接收分发类.
 */
@SuppressLint("HandlerLeak")
public class MessageReceiver extends XGPushBaseReceiver {

	/**
	 * Set by each enabled callback and read later by messageHandler, so it must be assigned before
	 * a detail request is made, as the click path does.
	 */
	Context context;
	private SharedPreferences preferences;
	private Boolean pushEnabled;
	private String pushId;
	
	InfoListEntity infoEntity = new InfoListEntity();

	@Override
	public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
		preferences = context.getSharedPreferences("config_info",Activity.MODE_PRIVATE);
		pushEnabled = preferences.getBoolean("issetting_pushopen", false);
		if(pushEnabled){
		  this.context = context;
		}
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
		preferences = context.getSharedPreferences("config_info",Activity.MODE_PRIVATE);
		pushEnabled = preferences.getBoolean("issetting_pushopen", false);
		if(pushEnabled){
			this.context = context;
			// Only action type 0 leads to a detail request; any other action type is ignored.
			if(xgPushClickedResult.getActionType() == 0L){ // 通知被点击
				String content = xgPushClickedResult.getCustomContent();	
				// 具体处理自定义文本消息
				try {
					JSONObject obj = new JSONObject(content);
					// An absent or JSON-null "id" skips the request, so content such as {} opens
					// nothing; malformed JSON lands in the catch and is only logged.
					if (!obj.isNull("id")) {
						pushId = obj.getString("id");
						InfoListLoader infoLoader = new InfoListLoader(this.context, messageHandler);
						infoLoader.requestDetail(pushId,"");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Built when the receiver is constructed, so it is bound to the looper of the constructing
	 * thread; only MODE_SINGLE replies are acted on, and any other reply is ignored.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == InfoListLoader.MODE_SINGLE) {
				infoEntity = (InfoListEntity) msg.obj;
				Intent toIntent=InfoListNavigator.createIntent(context, infoEntity, "push",AppConfig.homeActivityClass, 0);
				if (toIntent != null) {
					// NEW_TASK is needed because an activity is started from a non-Activity
					// context; CLEAR_TOP removes activities stacked above an existing instance of
					// the target.
					toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(toIntent);
				}
			}
		}
	};
	

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
		preferences = context.getSharedPreferences("config_info",Activity.MODE_PRIVATE);
		pushEnabled = preferences.getBoolean("issetting_pushopen", false);
		if(pushEnabled){
		  this.context = context;
		}

	}

	@Override
	public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {

	}

	@Override
	public void onUnregisterResult(Context context, int i) {

	}

	@Override
	public void onSetTagResult(Context context, int i, String s) {

	}

	@Override
	public void onDeleteTagResult(Context context, int i, String s) {

	}

}
