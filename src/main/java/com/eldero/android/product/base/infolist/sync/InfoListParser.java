/*
 * Turns a server list response into InfoListEntity rows and posts them to the handler. A body with
 * both modecode and message is treated as a server error: its message is toasted and
 * AppConfig.limit is sent. Otherwise each entry of "resource" may update the saved flag, and on
 * page 1 replaces the cached list rows. Each "resourcetitle" item is mapped to an entity with its
 * read state looked up. The full list goes out with what SERVER_REQUEST_CODE. Any exception toasts
 * a server error and sends AppConfig.limit instead.
 */
package com.eldero.android.product.base.infolist.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.base.cache.FlagDao;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoReadEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class InfoListParser {
	private DbManager db;
	private Context context;
	public InfoListParser(Context context,DbManager db){
		this.context = context;
		this.db = db;
	}
	
	/**
	 * 解析json字符串，保存并通过handler发送结果
	 * @param result json字符串
	 */
	public void parseResponse(String result,Handler handler,int page){
		List<InfoListEntity> entitylist = new ArrayList<InfoListEntity>();
		FlagDao flagDao = new FlagDao(context,db);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// isNull is true for a missing key or JSON null, so a body with only one of the two
			// keys takes the normal path.
			if(!jsonObject.isNull("modecode")&&!jsonObject.isNull("message")){
				ToastHelper.getInstance().showToast(jsonObject.getString("message"),context);
				Message msg = new Message();
				msg.what = AppConfig.limit;
				handler.sendMessage(msg);
			}else{
				// A missing or non-array "resource" yields an empty list, which is still sent as a
				// success message.
				JSONArray resource = jsonObject.optJSONArray("resource");
				if(resource!=null&&resource.length()>0){
					for(int i = 0;i<resource.length();i++){
						// Parsing the element's text accepts both nested objects and strings
						// holding a JSON object.
						JSONObject currentres = new JSONObject(resource.get(i).toString());
						if(!currentres.isNull("flag")){
							flagDao.saveFlag("1", "7", currentres.getString("flag"));
						}
						// Clears only cached list rows (mack "m"); favourites stored with mack "f"
						// survive a refresh.
						if(page==1){
							db.delete(InfoListEntity.class, WhereBuilder.b("mack", "=", "m"));
						}
						// A missing "resourcetitle" throws here and sends the whole response down
						// the error path, with no success message.
						JSONArray resourcetitle = new JSONArray(currentres.getString("resourcetitle"));
						if(resourcetitle!=null&&resourcetitle.length()>0){
							for(int j = 0;j<resourcetitle.length();j++){
								InfoListEntity entity = new InfoListEntity();
								JSONObject title = new JSONObject(resourcetitle.get(j).toString());
								entity.setMack("m");
								entity.setResourceId(title.optString("resourceid",""));
								entity.setResName(title.optString("resname",""));
								entity.setInfoId(title.optString("titleid",""));
								entity.setInfotitle(title.optString("titletext",""));
								// Removes only plain space characters, e.g. "a b c" becomes "abc";
								// tabs and newlines stay.
								entity.setTitleSubtext(title.optString("titlesubtext","").replaceAll(" ",""));
								entity.setTime(title.optString("time",""));
								entity.setSendtime(title.optString("sendtime",""));
								entity.setSource(title.optString("source",""));
								entity.setOrderId(title.optInt("orderid",0));
								// Points the image at the middle-size variant, e.g.
								// "pic_source.jpg" becomes "pic_middle.jpg".
								entity.setImageurl(title.optString("imageurl","").replaceAll("_source","_middle"));
								entity.setUrl(title.optString("url",""));
								entity.setTopId(title.optInt("topid",0));
								entity.setPoiLocation(title.optString("poilocation",""));
								entity.setPoitype(title.optString("poitype",""));
								entity.setAddress(title.optString("address",""));
								entity.setInfoType(title.optString("infotype",""));
								entity.setListType(title.optString("listtype",""));
								entity.setZtid(title.optString("ztid",""));
								entity.setZname(title.optString("zname",""));
								//判断该item是否被阅读
								InfoReadEntity readEntity = db.findById(InfoReadEntity.class, entity.getInfoId());
								if(readEntity!=null){
									entity.setRead(true);
								}else{
									entity.setRead(false);
								}
								entitylist.add(entity);
							}
						}
						// Only page 1 is written to the database, so loadFromDb can show at
						// most the first page offline. Later pages go to the handler only. The
						// entries parsed so far are saved again after each delete above.
						if(page==1){
							db.save(entitylist);
						}
					}
				}
				Message msg = new Message();
				msg.what = InfoListManager.SERVER_REQUEST_CODE;
				msg.obj = entitylist;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastHelper.getInstance().showToast(context.getString(R.string.server_error),context);
			Message msg = new Message();
			msg.what = AppConfig.limit;
			handler.sendMessage(msg);
		}
	}

}
