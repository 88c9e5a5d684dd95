/*
 * Issues xUtils HTTP requests for hot words and search results and turns each outcome into a
 * Message for the Handler given at construction. loadHotWords GETs a JSON array of strings and
 * posts a list of HotSearchEntity under 11111. Keyword and advanced searches build a page URL with
 * UrlBuilder and POST form fields. Their bodies are parsed by SearchResultParser and posted under
 * resultWhat, while request errors post AppConfig.limit. resultWhat is shared static state, and
 * the receiving handler compares message codes against it.
 */
package com.eldero.android.product.base.search.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.search.model.HotSearchEntity;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchRequester {
	private Activity activity;
	private Handler handler;
	/**
	 * Public, static and not final: the searches here tag their results with it and the fragment's
	 * handler matches on it, so both read the current value.
	 */
	public static int resultWhat = 111;

	public SearchRequester(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * 加载热词数据
	 */
	public void loadHotWords() {
		RequestParams params = new RequestParams(UrlBuilder.getInstance().getWordRankListUrl());
		x.http().get(params, new Callback.CommonCallback<String>(){
			// One Message per callback object. It is only filled and sent on success.
			Message msg = new Message();
			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable error, boolean isOnCallback) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONArray arr = new JSONArray(result);
					List<HotSearchEntity> list = new ArrayList<HotSearchEntity>();
					// Each array element becomes one entity whose name is that element's string.
					// If the body fails to parse, the exception is swallowed and no message is
					// sent, so the shown hot words stay as they were.
					for (int i = 0; i < arr.length(); i++) {
						HotSearchEntity hotWord = new HotSearchEntity();
						hotWord.setName(arr.getString(i));
						list.add(hotWord);
					}
					msg.what = 11111;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		});
	}

	public void searchByKeyword(String keyword, String resourceId, int pageNo) {
		String url = UrlBuilder.getInstance().buildSearchInfoListUrl(resourceId,pageNo);
		postKeywordSearch(keyword, url, resultWhat);
	}

	public void searchAdvanced(String wh, String startTime, String endTime,
			String fwdw, String title, String keyword,String resourceId, int pageNo) {
		// The policy category is searched under the local category id. Any other resourceId is
		// passed through unchanged.
		if(AppConfig.policyCateId.equals(resourceId)){
			resourceId = AppConfig.localCateId;
		}
		String url = UrlBuilder.getInstance().buildSearchInfoListUrl(resourceId,
				pageNo);
		postAdvancedSearch(wh, startTime, endTime, fwdw, title, keyword, url,
				resultWhat);

	}

	/**
	 * 执行关键字搜索
	 * 
	 * @param keyword 关键字
	 * @param url 请求地址
	 * @param what 结果消息类型
	 */
	public void postKeywordSearch(final String keyword, String url,
			final int what) {
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("keyword", keyword);
		x.http().post(params, new Callback.CommonCallback<String>() {
			
			public void onCancelled(CancelledException arg0) {
				
			}
			
			public void onError(Throwable error, boolean isOnCallback) {
				// isOnCallback is true when the failure came from inside a success callback, so
				// the network toast appears only for request errors. The limit message is sent in
				// both cases.
				if(!isOnCallback ){
							ToastHelper
									.getInstance()
									.showToast(
											activity.getString(R.string.bad_net),
											activity);

				}

				Message msg = new Message();
				// AppConfig.limit is the failure signal. The fragment handler's last branch uses
				// it to end the spinner or roll back a load-more.
				msg.what = AppConfig.limit;
				handler.sendMessage(msg);
			}
			
			public void onFinished() {
				
			}
			
			public void onSuccess(String result) {
				SearchResultParser resultParser = new SearchResultParser(activity);
				Message msg = new Message();
				// When what is not resultWhat, the Message is sent empty, with what left at 0.
				if (what == resultWhat) {
					ArrayList<InfoListEntity> resultList = new ArrayList<InfoListEntity>();
					resultList = resultParser.parseResults(result);
					msg.what = resultWhat;
					msg.obj = resultList;
				}
				handler.sendMessage(msg);
			}
		});
	}

	public void postAdvancedSearch(String wh, String startTime, String endTime,
			String fwdw, String title, String keyword, String url,
			final int what) {
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("keyword", title);
		params.addBodyParameter("wh", wh);
		params.addBodyParameter("starttime", startTime);
		params.addBodyParameter("endtime", endTime);
		params.addBodyParameter("fwdw", fwdw);
		params.addBodyParameter("title", title);
		params.addBodyParameter("keyword", keyword);
		x.http().post(params, new Callback.CommonCallback<String>(){

			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean isonCallback) {
				Message msg = new Message();
				msg.what = AppConfig.limit;
				handler.sendMessage(msg);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String arg0) {
				// Logs the full response body at info level on every successful advanced search.
				Log.i("fpp123", "successjson"+arg0);
				SearchResultParser resultParser = new SearchResultParser(activity);
				Message msg = new Message();
				if (what == resultWhat) {
					ArrayList<InfoListEntity> resultList = new ArrayList<InfoListEntity>();
					resultList = resultParser.parseResults(arg0);
					msg.what = resultWhat;
					msg.obj = resultList;
				}
				handler.sendMessage(msg);
			}

		});
	}

}
