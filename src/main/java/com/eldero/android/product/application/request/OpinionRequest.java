/*
 * Sends feedback to the server and fetches the feedback list through xUtils HTTP, turning each
 * outcome into a Message on the Handler given at construction. submitOpinion and fetchOpinionList
 * issue the requests. Their success bodies go to handleResponse with SUBMIT_CODE or LIST_CODE, and
 * request errors go to sendErrorMessage. parseOpinionList builds OpinionEntity objects for the
 * list. The handler tells the outcomes apart by what: SUBMIT_CODE, LIST_CODE, 444 or
 * ProductConfig.limit.
 */
package com.eldero.android.product.application.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldero.android.product.application.opinion.OpinionEntity;
import com.eldero.android.product.config.ProductConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OpinionRequest {

	private Context context;
	private Handler handler;
	public static int SUBMIT_CODE=111;
	public static int LIST_CODE=222;

	public OpinionRequest(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 提交意见反馈
	 */
	public void submitOpinion(String feedback,String contact,String loginName){
		// Every field travels in the POST body.
		String url = UrlBuilder.getInstance().getUploadFeedUrl();
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("siteid", ProductConfig.siteId);
		params.addBodyParameter("clienttype", ProductConfig.clientType);
		params.addBodyParameter("uuid",ProductConfig.deviceId);
		params.addBodyParameter("version",ProductConfig.appVersion);
		params.addBodyParameter("loginname",loginName);
		params.addBodyParameter("content",feedback);
		params.addBodyParameter("contact",contact);
		Date date = new Date();
		// uniquecode is the current time in milliseconds. tokenuuid is the MD5 of that same time
		// joined with a fixed string and the device id, so both come from the one Date.
		params.addBodyParameter("uniquecode",""+date.getTime());
		params.addBodyParameter("tokenuuid", MD5.md5(date.getTime()+"TOKEN_SALT_PLACEHOLDER"+ProductConfig.deviceId));
		x.http().post(params, new Callback.CommonCallback<String>(){
			@Override
			public void onSuccess(String s) {
				handleResponse(s,SUBMIT_CODE);
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// The flag is true only for errors thrown inside the callback code, and those are
				// ignored. Other failures report ProductConfig.limit through sendErrorMessage(2).
				if(!b){
					sendErrorMessage(2);
				}
			}

			@Override
			public void onCancelled(CancelledException e) {
			}
			@Override
			public void onFinished() {
			}
		});
	}
	
	public void fetchOpinionList(String siteId,int page,String loginName){
		// The site, page and login name are encoded into the URL by UrlBuilder, so this is a plain
		// GET with no body.
		String url = UrlBuilder.getInstance().buildFeedbackListUrl(siteId,page,loginName);
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>(){
			@Override
			public void onSuccess(String s) {
				handleResponse(s,LIST_CODE);
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				if(!b){
					// A failed list request is reported with what 444.
					sendErrorMessage(1);
				}
			}

			@Override
			public void onCancelled(CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * For a submit, the handler is told only when "result" is the string "true". Any other result
	 * only toasts errormsg, and bad JSON is logged and reported as a failed submit. A list request always sends LIST_CODE
	 * with a list, which may be empty.
	 */
	public void handleResponse(String result,int code){
		if(code==SUBMIT_CODE){
			try {
				JSONObject jsonObject=new JSONObject(result);
				Message msg = new Message();
				String errormsg="";
				// errormsg stays empty unless the key holds a non-null value, and an empty message
				// is never shown as a toast.
				if(!jsonObject.isNull("errormsg")){
					errormsg=jsonObject.getString("errormsg");
				}
				// If "result" is missing or null, no message at all reaches the handler for this
				// submit.
				if(!jsonObject.isNull("result")){
					String resultcode=jsonObject.getString("result");
					if("true".equals(resultcode)){
						// A non-empty errormsg is shown as a toast even when the submit succeeded.
						if(!"".equals(errormsg)){
							Toast.makeText(context, errormsg, Toast.LENGTH_SHORT).show();
						}
						msg.what = OpinionRequest.SUBMIT_CODE;
						handler.sendMessage(msg);
					}else{
						if(!"".equals(errormsg)){
							Toast.makeText(context, errormsg, Toast.LENGTH_SHORT).show();
						}
						// When "result" is present but is not "true", the handler still receives
						// ProductConfig.limit after any toast.
						handler.sendEmptyMessage(ProductConfig.limit);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sendErrorMessage(2);
			}
		}else if(code==LIST_CODE){
			// The empty list made here is replaced by the parse result. parseOpinionList never
			// returns null, so message.obj is always a list.
			ArrayList<OpinionEntity> opinionList = new ArrayList<OpinionEntity>();
			opinionList = parseOpinionList(result);
			Message message = new Message();
			message.what=OpinionRequest.LIST_CODE;
			message.obj = opinionList;
			handler.sendMessage(message);
		}
	}

	/**
	 * Flag 1 maps to what 444, used for list failures. Any other flag maps to ProductConfig.limit,
	 * the same code a rejected submit gets.
	 */
	public void sendErrorMessage(int flag){
		if(flag==1){
			Message message = new Message();
			message.what = 444;
			handler.sendMessage(message);
		}else{
			Message message = new Message();
			message.what = ProductConfig.limit;
			handler.sendMessage(message);
		}
	} 

	/**
	 * 解析意见反馈列表数据
	 */
	private ArrayList<OpinionEntity> parseOpinionList(String jsonData){
		// If the JSON is bad or "infolist" is missing, an empty list comes back. A JSONException
		// partway through, such as an element that is not an object, stops the loop and returns
		// the entries parsed before it.
		ArrayList<OpinionEntity> opinionList = new ArrayList<OpinionEntity>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonData);
			if(!jsonObject.isNull("infolist")){
				JSONArray jsonArray = jsonObject.getJSONArray("infolist");
				for(int i=0;i<jsonArray.length();i++){
					OpinionEntity opinionEntity = new OpinionEntity();
					JSONObject listObject = jsonArray.getJSONObject(i);
					// A missing or null key leaves that field null. createtime maps to
					// feedbackTime, content to feedback and loginname to userLoginName.
					if(!listObject.isNull("iid")){
						opinionEntity.setOpinionId(listObject.getString("iid"));
					}
					if(!listObject.isNull("siteid")){
						opinionEntity.setSiteId(listObject.getString("siteid"));
					}
					if(!listObject.isNull("content")){
						opinionEntity.setFeedback(listObject.getString("content"));
					}
					if(!listObject.isNull("contact")){
						opinionEntity.setContact(listObject.getString("contact"));
					}
					if(!listObject.isNull("createtime")){
						opinionEntity.setFeedbackTime(listObject.getString("createtime"));
					}
					if(!listObject.isNull("loginname")){
						opinionEntity.setUserLoginName(listObject.getString("loginname"));
					}
					opinionList.add(opinionEntity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return opinionList;
	}
}
