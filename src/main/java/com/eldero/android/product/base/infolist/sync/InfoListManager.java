/*
 * Supplies the info list either from the local cache or from the server, and reports it through
 * the caller's handler. loadFromDb reads cached rows (mack "m") on a worker thread, sets their
 * read flags from InfoReadEntity, and posts what 123. loadFromServer builds the URL with the saved
 * server flag and page, and requestList issues an xUtils GET. Success hands the body to
 * InfoListParser, which posts SERVER_REQUEST_CODE; failure posts AppConfig.limit. markRead records
 * read state that both loaders consult.
 */
package com.eldero.android.product.base.infolist.sync;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;
import com.eldero.android.product.base.cache.FlagDao;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoReadEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 信息列表管理器
 */
public class InfoListManager {
	/**
	 * Doubles as the message what value the parser sends with server results, so handlers compare
	 * against it.
	 */
	public static int SERVER_REQUEST_CODE = 111;
	private Activity activity;
	private Handler handler;
	private DbManager db;
	private DbManager.DaoConfig daoConfig;
	private int page;

	public InfoListManager(Activity activity, Handler handler){
		this.activity = activity;
    	this.handler = handler;
		daoConfig = new DbManager.DaoConfig().setDbName("jiangxigs.db")
				.setDbVersion(4)
				.setAllowTransaction(true);
		db = x.getDb(daoConfig);
	}

	/**
	 * 设置阅读标志
	 */
	public void markRead(String infoId){
		try {
			InfoReadEntity irentity = new InfoReadEntity();
			irentity.setInfoid(infoId);
			irentity.setRead(true);
			// saveOrUpdate keeps one read record per info id; the loaders look it up with findById
			// using the info id.
			db.saveOrUpdate(irentity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从本地数据库获取内容
	 */
	public void loadFromDb(){
		new Thread(){
			@Override
			public void run() {
				List<InfoListEntity> list = new ArrayList<InfoListEntity>();
				try {
					List<InfoListEntity> listEntityList = db.selector(InfoListEntity.class)
							.where("mack", "=", "m")
							.orderBy("sendtime", true)
							.findAll();
					if(listEntityList!=null&&listEntityList.size()>0){
						for(InfoListEntity listEntity : listEntityList){
							// Any stored record marks the row read; the record's own read field is
							// not checked.
							InfoReadEntity readEntity = db.findById(InfoReadEntity.class, listEntity.getInfoId());
							if(readEntity!=null){
								listEntity.setRead(true);
							}
							list.add(listEntity);
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.what = 123;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 仅从服务器获取内容
	 */
	public void loadFromServer(String cid, int page){
		// requestList captures this field when the request starts. A later call does not
		// change the page an earlier pending response is parsed with.
		this.page = page;
		// The parser saves the server's flag under the same "1","7" key pair, so each request
		// sends back the flag from the previous response.
		String getPushInfoListFlag = new FlagDao(activity,db).getFlag("1", "7");
		String url = UrlBuilder.getInstance().buildPushInfoListUrl(cid, getPushInfoListFlag, page);
		requestList(url, SERVER_REQUEST_CODE);
	}

	/**
	 * 请求数据接口
	 */
	public void requestList(String url, final int requestCode){
		RequestParams params = new RequestParams(url);
		final int requestPage = page;
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				InfoListParser infoListParser = new InfoListParser(activity, db);
				// Successful responses for any other request code are dropped without a message.
				if(requestCode==SERVER_REQUEST_CODE){
					infoListParser.parseResponse(result, handler, requestPage);
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// The toast appears only when b is false, but the limit message is sent in both
				// cases so the handler can end its loading state.
				if(!b){
					ToastHelper.getInstance().showToast(activity.getString(R.string.data_error),activity);
				}
				Message msg = new Message();
				msg.what = AppConfig.limit;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancelled(CancelledException e) {
			}

			@Override
			public void onFinished() {

			}
		});
	}
}
