/*
 * Registers and unregisters this device with the push service and reports the outcome to a
 * caller's Handler. The constructor fills the static fields that both static methods use, so an
 * instance must be created before either is called. Each outcome is also saved as the "issuccess"
 * preference. The message codes mean the same in both directions: 0 means push is now registered,
 * and 111 means it is not.
 */
package com.eldero.android.product.application.control.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.platform.util.PreferenceUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * 推送信鸽注册类.
 */
public class PushRegister {

    private static boolean success;
    private static Handler handler;
    public static Context context;

    public PushRegister(Handler handler, Context context){
        PushRegister.context=context;
        PushRegister.handler=handler;
    }

    /**
     * Calls registerPush whatever the saved flag says; the flag is only rewritten once the
     * callback answers.
     */
    public static void register() {

    	success= (Boolean) PreferenceUtils.get(context, "issuccess", false);

            //注册接口
            XGPushManager.registerPush(context, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                PreferenceUtils.put(context, "issuccess", true);
                   Message msg=new Message();
                    msg.what=0;
                    //调用注册接口成功，发送0
                    msg.obj="success";
                    handler.sendMessage(msg);
                }
                @Override
                public void onFail(Object data, int errCode, String msg) {
                	PreferenceUtils.put(context, "issuccess", false);
                    Message m2=new Message();
                    m2.what=111;
                    m2.obj="fail";
                    handler.sendMessage(m2);
                }
            });


    }

    public static void unregister()
    {
    	success= (Boolean) PreferenceUtils.get(context, "issuccess", false);
    	// With no registration recorded, nothing is called and the handler hears at once that push is off.
    	if(success)
    	{
            //反注册接口
            XGPushManager.unregisterPush(context,new XGIOperateCallback() {

                @Override
                public void onSuccess(Object data, int flag) {
                   // A successful unregistration reports 111, the same code a failed register
                   // sends, since either way push ends up off.
                   PreferenceUtils.put(context, "issuccess", false);
                    Message m2=new Message();
                    m2.what=111;
                    m2.obj="fail";
                    handler.sendMessage(m2);

                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                 // A failed unregistration leaves the device registered, so the flag stays true
                 // and the caller gets 0, the same code a successful register sends.
                 PreferenceUtils.put(context, "issuccess", true);
                    Message message = new Message();
                    message.what=0;
                    message.obj="success";
                    handler.sendMessage(message);
                }
            });
    	} else {
    		handler.sendEmptyMessage(111);
    	}
    }

}
