/*
 * Turns the channel-list JSON from the server into IndexFrameEntity rows in the local database and
 * reports the outcome to a Handler through Message.what alone, never through obj. A response
 * carrying a non-null modecode is treated as a refusal: its message is toasted and AppConfig.limit
 * is sent. Otherwise the flag goes through FlagDao. Only when saveFlag returns false is the
 * channels table wiped and refilled from the channels array, and then
 * IndexFrameRepository.defaultRequestCode is sent. A true result leaves the table untouched and
 * sends AppConfig.limit.
 */
package com.eldero.android.product.base.indexFrame.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.platform.util.DrawableLoader;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.cache.FlagDao;
import com.eldero.android.product.config.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;

public class ChannelParser {
    private Context context;
    private DbManager dbManager;
    /**
     * The one DbManager serves both the FlagDao and the channel table writes, so both go to the
     * same database.
     */
    public ChannelParser(Context context, DbManager dbManager) {
        this.context = context;
        this.dbManager = dbManager;
    }

    public void parseAndSave(String result, Handler handler){
        ArrayList<IndexFrameEntity> list = new ArrayList<>();
        FlagDao flagDao = new FlagDao(context, dbManager);
        // One Message is built up front, and each path through the method ends by sending it.
        Message message = new Message();

        try {
            JSONObject dataObject = new JSONObject(result);
            if (!dataObject.isNull("modecode")){
                String msg = dataObject.optString("message", "");
                if(msg != null && !"".equals(msg)){
                    ToastHelper.getInstance().showToast(msg , context);
                }
                message.what = AppConfig.limit;
                handler.sendMessage(message);
                return;
            }
            String newFlag = dataObject.optString("flag" , "");
            IndexFrameEntity column = null;
            if (!flagDao.saveFlag("1", "1", newFlag)) {// 比较flag是否一致
                // The delete runs before the array is checked, so a missing or empty channels
                // array leaves the table empty yet still reports defaultRequestCode.
                dbManager.delete(IndexFrameEntity.class);
                JSONArray menuArr = dataObject.optJSONArray("channels");
                if(null != menuArr && menuArr.length() > 0){
                    for (int i = 0; i < menuArr.length(); i++) {
                        column = new IndexFrameEntity();

                        // optJSONObject yields null for an element that is not an object, and the
                        // next line then throws; the catch below still sends defaultRequestCode,
                        // after the table has already been cleared.
                        JSONObject tempObj = menuArr.optJSONObject(i);
                        column.setId(tempObj.optString("id", ""));
                        column.setName(tempObj.optString("name", ""));
                        column.setType(tempObj.optString("type", ""));
                        column.setInventtype(tempObj.optString("inventtype", ""));
                        // channeltype falls back to 2, the same default the entity field carries,
                        // while orderid and issearch fall back to 0.
                        column.setChanneltype(tempObj.optInt("channeltype", 2));
                        column.setColtype(tempObj.optString("coltype", ""));
                        column.setCommontype(tempObj.optString("commontype", ""));
                        column.setHudongType(tempObj.optString("hudongtype", ""));
                        column.setHudongUrl(tempObj.optString("hudongurl", ""));
                        String firstPic = tempObj.optString("firstpic", "");
                        // The picture URL is handed to DrawableLoader during parsing, before any
                        // row is saved.
                        DrawableLoader.load(firstPic);
                        column.setFirstPic(firstPic);
                        column.setBannerid(tempObj.optString("bannerid", ""));
                        column.setIslogin(tempObj.optString("islogin", ""));
                        column.setOrderid(tempObj.optInt("orderid", 0));
                        column.setHavenew(tempObj.optString("havenew", ""));
                        column.setWeibotype(tempObj.optString("weibotype", ""));
                        column.setLightappurl(tempObj.optString("lightappurl", ""));
                        column.setIssearch(tempObj.optInt("issearch", 0));
                        list.add(column);
                    }
                    dbManager.saveOrUpdate(list);
                }
                message.what = IndexFrameRepository.defaultRequestCode;
            } else {
                message.what = AppConfig.limit;
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            message.what = IndexFrameRepository.defaultRequestCode;
            handler.sendMessage(message);
        }
    }
}
