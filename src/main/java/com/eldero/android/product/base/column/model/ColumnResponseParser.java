/*
 * Turns the server's JSON for a channel's columns into ColumnEntity objects and reports the
 * outcome to a Handler. Both parse methods treat a non-null modecode, or any exception while
 * parsing, as failure and post AppConfig.limit. parseColumnResponse saves the response's flag
 * through FlagDao; when saveFlag returns false, it replaces every stored row of the channel and
 * posts ColumnRepository.TYPE_DEFAULT with no payload. parseColumnResponseWithResult writes
 * nothing and instead posts the parsed list under the caller's what code.
 */
package com.eldero.android.product.base.column.model;

import android.content.Context;
import android.os.Handler;

import com.eldero.android.product.base.cache.FlagDao;
import com.eldero.android.product.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class ColumnResponseParser {
    private DbManager dbManager;
    private Context context;

    public static int RESULT_WHAT_DEFAULT = 0;

    public ColumnResponseParser(Context context, DbManager dbManager) {
        this.context = context;
        this.dbManager = dbManager;
    }

    /**
     * parse info from Server for more detail;
     *
     * @param results
     * @param handler
     * @param channelId
     */
    public void parseColumnResponse(String results, Handler handler, String channelId, String loadMode) {
        // The message is created up front so that each path, including the catch, ends by posting
        // it.
        List<ColumnEntity> columnEntityList = new ArrayList<>();
        FlagDao flagDao = new FlagDao(context, dbManager);
        android.os.Message message = new android.os.Message();
        try {
            JSONObject object = new JSONObject(results);
            // A missing or JSON-null modecode means success; any other value goes to the failure
            // branch.
            if (object.isNull("modecode")) {
                // A missing flag becomes the empty string before it is saved.
                String flag = object.optString("flag", "");
                // When saveFlag returns true, the stored rows stay as they are and AppConfig.limit
                // is posted instead of TYPE_DEFAULT.
                if (!flagDao.saveFlag(channelId, loadMode, flag)) {
                    // The delete happens only after "resource" is read and parsed. A missing key
                    // or malformed entry throws, keeping the stored rows and reporting
                    // AppConfig.limit. An empty array leaves the channel empty and reports TYPE_DEFAULT.
                    JSONArray jarry = object.getJSONArray("resource");
                    if (jarry != null && jarry.length() > 0) {
                        for (int i = 0; i < jarry.length(); i++) {
                            JSONObject catejsonobject = jarry.getJSONObject(i);
                            ColumnEntity columnEntity = new ColumnEntity();
                            columnEntity.setResourceId(catejsonobject.optString("resourceid", ""));
                            columnEntity.setInventtype(catejsonobject.optString("inventtype", ""));
                            columnEntity.setResourceName(catejsonobject.optString("resourcename", ""));
                            columnEntity.setCommonType(catejsonobject.optString("commontype", ""));
                            columnEntity.setHudongType(catejsonobject.optString("hudongtype", ""));
                            columnEntity.setParid(catejsonobject.optString("parid", ""));
                            // channelid comes from the caller, not the JSON, so the later delete
                            // by channel matches these rows.
                            columnEntity.setChannelid(channelId);
                            columnEntity.setHudongUrl(catejsonobject.optString("lightappurl", ""));
                            columnEntity.setResourceType(catejsonobject.optString("resourcetype", ""));
                            columnEntity.setCateimgUrl(catejsonobject.optString("cateimgurl", ""));
                            columnEntity.setIslogin(catejsonobject.optString("islogin", ""));
                            columnEntity.setBannerid(catejsonobject.optString("bannerid", ""));
                            // Missing numbers default to orderid 0, iscomment 1 and issearch 0.
                            columnEntity.setOrderid(catejsonobject.optInt("orderid", 0));
                            columnEntity.setWeibotype(catejsonobject.optString("weibotype", ""));
                            columnEntity.setIscomment(catejsonobject.optInt("iscomment", 1));
                            columnEntity.setIssearch(catejsonobject.optInt("issearch", 0));
                            columnEntity.setTime(catejsonobject.optString("time", ""));
                            columnEntity.setIsshowtopview(catejsonobject.optString("isshowtopview", "0"));
                            // Visibility depends on array position, not orderid: with an iconSize
                            // of 6, indexes 0 to 5 are stored as shown and index 6 onward as
                            // hidden.
                            if (i < AppConfig.iconSize) {
                                columnEntity.setIsShow("1");
                            } else {
                                columnEntity.setIsShow("0");
                            }
                            columnEntityList.add(columnEntity);
                        }
                        // Saved in one batch after the loop. A malformed entry throws before
                        // anything is deleted or saved.
                        dbManager.delete(ColumnEntity.class, WhereBuilder.b("channelid", "=", channelId));
                        dbManager.save(columnEntityList);
                    } else {
                        dbManager.delete(ColumnEntity.class, WhereBuilder.b("channelid", "=", channelId));
                    }
                    message.what = ColumnRepository.TYPE_DEFAULT;
                    handler.sendMessage(message);
                } else {
                    message.what = AppConfig.limit;
                    handler.sendMessage(message);
                }
            } else {
                String errmsg = object.optString("message", "");
                if (errmsg != null && !"".equals(errmsg)) {
                }
                message.what = AppConfig.limit;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            // Parse and database exceptions both end as AppConfig.limit.
            e.printStackTrace();
            message.what = AppConfig.limit;
            handler.sendMessage(message);
        }
    }

    /**
     * parse info from Server for more detail;
     *
     * @param results
     * @param handler
     * @param channelId
     */
    public void parseColumnResponseWithResult(String results, Handler handler, String channelId, String loadMode, int resultWhat) {
        // No flag is read or saved here and the database is untouched; the caller's resultWhat is
        // posted with the list in obj.
        ArrayList<ColumnEntity> columnEntityList = new ArrayList<>();
        android.os.Message message = new android.os.Message();
        try {
            JSONObject object = new JSONObject(results);
            if (object.isNull("modecode")) {

                JSONArray jarry = object.getJSONArray("resource");
                if (jarry != null && jarry.length() > 0) {
                    for (int i = 0; i < jarry.length(); i++) {
                        JSONObject catejsonobject = jarry.getJSONObject(i);
                        ColumnEntity columnEntity = new ColumnEntity();
                        columnEntity.setResourceId(catejsonobject.optString("resourceid", ""));
                        columnEntity.setInventtype(catejsonobject.optString("inventtype", ""));
                        columnEntity.setResourceName(catejsonobject.optString("resourcename", ""));
                        columnEntity.setCommonType(catejsonobject.optString("commontype", ""));
                        columnEntity.setHudongType(catejsonobject.optString("hudongtype", ""));
                        columnEntity.setParid(catejsonobject.optString("parid", ""));
                        columnEntity.setChannelid(channelId);
                        columnEntity.setHudongUrl(catejsonobject.optString("lightappurl", ""));
                        columnEntity.setResourceType(catejsonobject.optString("resourcetype", ""));
                        columnEntity.setCateimgUrl(catejsonobject.optString("cateimgurl", ""));
                        columnEntity.setIslogin(catejsonobject.optString("islogin", ""));
                        columnEntity.setBannerid(catejsonobject.optString("bannerid", ""));
                        columnEntity.setOrderid(catejsonobject.optInt("orderid", 0));
                        columnEntity.setWeibotype(catejsonobject.optString("weibotype", ""));
                        columnEntity.setIscomment(catejsonobject.optInt("iscomment", 1));
                        columnEntity.setIssearch(catejsonobject.optInt("issearch", 0));
                        columnEntity.setTime(catejsonobject.optString("time", ""));
                        // isShow is never set here, so every returned entity keeps the field
                        // default "1".
                        columnEntity.setIsshowtopview(catejsonobject.optString("isshowtopview", "0"));
                        columnEntityList.add(columnEntity);
                    }
                    message.what = resultWhat;
                    message.obj = columnEntityList;
                    handler.sendMessage(message);
                } else {
                    // Unlike parseColumnResponse, an empty array counts as failure and posts
                    // AppConfig.limit.
                    message.what = AppConfig.limit;
                    handler.sendMessage(message);
                }
            } else {
                String errmsg = object.optString("message", "");
                if (errmsg != null && !"".equals(errmsg)) {
                }
                message.what = AppConfig.limit;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.what = AppConfig.limit;
            handler.sendMessage(message);
        }
    }
}
