/*
 * Sends praise and count requests for an item as HTTP GETs through xUtils and reports the results
 * to the caller's handler. Each request type doubles as the Message.what of its reply. A
 * successful praise shows a "+1" toast and sends PRAISE_REQUEST, and a count reply sends
 * COUNT_REQUEST with a PraiseInfo in obj. Failures appear as toasts and send no message.
 */
package com.eldero.android.product.base.praise;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.config.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 信息点赞管理类
 */
public class PraiseManager {
	/**
	 * These values tag a request and also serve as Message.what, so handlers must compare against
	 * them.
	 */
	public static int PRAISE_REQUEST=111;//点赞为111
	public static int COUNT_REQUEST=222;//请求点赞数量为222
	private Context context;
	private Handler handler;
	CustomToast toast;
	
	public PraiseManager(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/*
	 * 点赞
	 */
	public void submitPraise(String typeID,String infoID,int modeCode){
		String url = UrlBuilder.getInstance().buildGoodAddUrl(typeID, infoID, modeCode);
		sendRequest(url, PRAISE_REQUEST);
	}
	
	/*
	 * 加载当前信息对应的类容数量
	 */
	public void loadCount(String typeID,String infoID, int modeCode){
		String url = UrlBuilder.getInstance().buildInfoCountUrl(typeID, infoID, modeCode);
		sendRequest(url, COUNT_REQUEST);
	}
	
	/*
	 * 发送点赞、加载评论数等数据请求
	 */
	public void sendRequest(String url,final int requestType){
		RequestParams params=new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean isOnCallback) {
				// The generic data-error toast appears only when isOnCallback is false. A failed
				// praise also shows the praise-failure toast, while a failed count request shows
				// nothing more.
				if (!isOnCallback) {
					ToastHelper.getInstance().showToast(context.getString(R.string.data_error),context);
				}
				if (requestType == COUNT_REQUEST) {
					
				} else if (requestType == PRAISE_REQUEST) {
					ToastHelper.getInstance().showToast(context.getString(R.string.parise_fail),context);
				}
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String arg0) {
				if (requestType == PRAISE_REQUEST) {
					try {
						JSONObject data = new JSONObject(arg0);
						// Only "true" and "false" results act; a missing result or any other value
						// is ignored.
						if(!data.isNull("result")){
							String result=data.getString("result");
							if("true".equals(result)){
								showToast("+1");
								Message msg = new Message();
								msg.what = PRAISE_REQUEST;
								handler.sendMessage(msg);
							}else if("false".equals(result)){
								// A non-empty server message is shown as is; otherwise the generic
								// praise-failure text is shown.
								String messag="";
								if(!data.isNull("message")){
									messag=data.getString("message");
								}
								if (messag != null && !"".equals(messag)) {
									ToastHelper.getInstance().showToast(messag, context);
								}else{
									ToastHelper.getInstance().showToast(context.getString(R.string.parise_fail), context);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (requestType == COUNT_REQUEST) {
					try {
						JSONObject data = new JSONObject(arg0);
						PraiseInfo commentInfo = new PraiseInfo();
						// A reply carrying both modecode and message sends nothing. For example,
						// {"visitnum":"5","goodnum":"2"} has neither, so the message carries
						// visitNum "5", goodNum "2" and "" for the comment count and the flag.
						if(data.isNull("modecode") || data.isNull("message")){
							commentInfo.setVisitNum(data.optString("visitnum", ""));
							commentInfo.setCommentNum(data.optString("commentnum", ""));
							commentInfo.setGoodNum(data.optString("goodnum", ""));
							commentInfo.setIsGood(data.optString("isgood", ""));
							Message msg=new Message();
							msg.what = COUNT_REQUEST;
							msg.obj = commentInfo;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 自定义Toast
	 */
	public void showToast(String str){
		// Inflates a fresh layout and a new CustomToast on each call, replacing the toast field,
		// and shows it for 2000 ms with the PariseToast animation.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view =  inflater.inflate(R.layout.parise_toast_layout, null);
		TextView praiseTV = (TextView) view.findViewById(R.id.tip);
		praiseTV.setText(str);
		toast = new CustomToast(context);
		toast.setView(view);
		toast.setDuration(2000).setWindowAnimations(R.style.PariseToast).show();
	}
}
