/*
 * Turns JSON bodies from the subscription requests into database writes and a Handler message.
 * parseClassifies and parseResources follow one pattern: an error object with modecode, an empty
 * flag, or a flag equal to the stored one each end in AppConfig.limit, while a new flag replaces
 * the whole table, stores the flag and sends MSG_CLASSIFY or MSG_RESOURCE. parseMySubscribes
 * merges server rows into my_subscribelist without deleting local ones. parseResultBundle only
 * extracts result and message for toggleSubscribe. In the three methods that take a Handler, any
 * exception is caught and reported as AppConfig.limit.
 */
package com.eldero.android.product.base.subscribe.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.cache.FlagDao;
import com.eldero.android.product.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;

/**
 * 订阅模块数据响应解析类
 */

public class SubscribeResponseParser {

    private Context context;
    private DbManager dbManager;

    public SubscribeResponseParser(Context c,DbManager db){
        context=c;
        dbManager = db;
    }


    /**
     * 解析资源分类列表
     * @param result
     * @param handler
     */
    public void parseClassifies(String result,Handler handler){
        FlagDao flagDao = new FlagDao(context, dbManager);
        try {
            JSONObject type = new JSONObject(result);
            // isNull is false whenever modecode is present with a non-null value, whatever that
            // value is. For example, {"modecode":"0","message":"x"} is treated as an error and
            // shows x.
            if(!type.isNull("modecode")){
                String msg = type.optString("message", "");
                if (msg != null && !"".equals(msg)) {
                    ToastHelper toastHelper = ToastHelper.getInstance();
                    toastHelper.showToast(msg, context);
                }
                Message msg2 = new Message();
                msg2.what = AppConfig.limit;
                handler.sendMessage(msg2);
            }else{
                String flag = type.optString("flag", "");
                // optString gives an empty string when flag is missing, so a reply without a flag
                // is treated like a failure.
                if ("".equals(flag)) {
                    Message msg = new Message();
                    msg.what = AppConfig.limit;
                    handler.sendMessage(msg);
                } else {
                    // An unchanged flag means the stored rows are current. The handler still gets
                    // AppConfig.limit, so it cannot tell no change from a failure.
                    boolean isSame = flag.equals(flagDao.getFlag("1", "8"));
                    if (isSame) {
                        Message msg = new Message();
                        msg.what = AppConfig.limit;
                        handler.sendMessage(msg);
                    } else {
                        // The table is cleared and the flag stored only after the array is read,
                        // so if parsing throws, the stored rows and the old flag stay and
                        // AppConfig.limit is sent.
                        List<SubscribeClassifyEntity> saveList = new ArrayList<>();
                        // When classes is absent, optJSONArray returns null and the length call
                        // throws. The catch below then sends AppConfig.limit.
                        JSONArray classifies = type.optJSONArray("classes");
                        for (int i = 0; i< classifies.length(); i++){
                            // Each element is re-parsed from its string form. An element that is
                            // not an object throws a JSONException and abandons the whole update.
                            JSONObject obj = new JSONObject(classifies.get(i).toString());
                            SubscribeClassifyEntity entity = new SubscribeClassifyEntity();

                            entity.setClassid(obj.optString("classid",""));
                            entity.setClassname(obj.optString("classname",""));
                            entity.setOrderid(obj.optInt("orderid",0));
                            entity.setClassbgcolor(obj.optString("classbgcolor",""));
                            saveList.add(entity);
                        }

                        // If save throws after this delete, the new flag is not stored. The next
                        // load then sends the old flag, the server's differing flag fails the
                        // isSame check again, and the table is rebuilt.
                        dbManager.delete(SubscribeClassifyEntity.class);
                        dbManager.save(saveList);
                        flagDao.saveFlag("1", "8", flag);
                        Message msg = new Message();
                        msg.what = SubscribeManager.MSG_CLASSIFY;
                        handler.sendMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = AppConfig.limit;
            handler.sendMessage(msg);
        }
    }


    /**
     * 解析资源列表
     * @param result
     */
    public void parseResources(String result,Handler handler){
        // Works like parseClassifies, but on subscribeinfo with the resource array and the key
        // pair "1", "9".
        FlagDao flagDao = new FlagDao(context, dbManager);
        try {
            JSONObject object = new JSONObject(result);
            if(!object.isNull("modecode")){
                String msg = object.optString("message","");
                if (msg != null && !"".equals(msg)) {
                    ToastHelper toastHelper = ToastHelper.getInstance();
                    toastHelper.showToast(msg, context);
                }
                Message msg2 = new Message();
                msg2.what = AppConfig.limit;
                handler.sendMessage(msg2);
            }else{
                String flag = object.optString("flag","");
                if ("".equals(flag)) {
                    Message msg = new Message();
                    msg.what = AppConfig.limit;
                    handler.sendMessage(msg);
                } else {
                    // An equal flag leaves the table as it is and reports AppConfig.limit.
                    boolean isSame = flag.equals(flagDao.getFlag("1", "9"));
                    if (isSame) {
                        Message msg = new Message();
                        msg.what = AppConfig.limit;
                        handler.sendMessage(msg);
                    } else {
                        List<SubscribeEntity> saveList = new ArrayList<>();
                        // A missing resource array throws before the delete and the flag is
                        // stored, keeping the table and the old flag.
                        JSONArray sources = object.optJSONArray("resource");
                        for (int i = 0; i < sources.length(); i++) {
                            JSONObject obj = new JSONObject(sources.get(i).toString());
                            SubscribeEntity entity = new SubscribeEntity();
                            entity.setResourceId(obj.optString("resourceid", ""));
                            entity.setResourceName(obj.optString("resourcename", ""));
                            entity.setCommonType(obj.optString("commontype", ""));
                            entity.setHudongType(obj.optString("hudongtype", ""));
                            entity.setHudongUrl(obj.optString("hudongurl", ""));
                            entity.setResourceType(obj.optString("resourcetype", ""));
                            entity.setCateimgUrl(obj.optString("cateimgurl", ""));
                            entity.setIslogin(obj.optString("islogin", ""));
                            entity.setOrderid(obj.optInt("orderid", 0));
                            entity.setWeibotype(obj.optString("weibotype",""));
                            entity.setParid(obj.optString("parid",""));
                            // The JSON classid becomes channelid, which is the value
                            // getResourcesByClassId filters on.
                            entity.setChannelid(obj.optString("classid",""));
                            entity.setBannerid(obj.optString("bannerid",""));
                            entity.setIssearch(obj.optInt("issearch",0));
                            saveList.add(entity);
                        }

                        // This delete also removes rows that are still referenced by
                        // my_subscribelist. getMySubscribes skips any of those that the new list
                        // does not bring back.
                        dbManager.delete(SubscribeEntity.class);
                        dbManager.save(saveList);
                        flagDao.saveFlag("1", "9", flag);
                        Message msg = new Message();
                        msg.what = SubscribeManager.MSG_RESOURCE;
                        handler.sendMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = AppConfig.limit;
            handler.sendMessage(msg);
        }
    }



    /**
     * 解析我的订阅
     * @param result
     * @param handler
     */
    public void parseMySubscribes(String result, String classid, Handler handler){
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultStr = jsonObject.optString("result","");
            // Only a result of exactly "success" updates the table. Any other value shows the
            // message, if there is one, and sends AppConfig.limit.
            if ("success".equals(resultStr)) {
                JSONArray sources = jsonObject.optJSONArray("resource");
                // A missing or empty resource array still sends MSG_MY_SUBSCRIBE. Local rows that
                // the response does not list are never removed here.
                if (sources!=null&&sources.length()>0) {
                    for (int i = 0; i < sources.length(); i++) {
                        // getJSONObject throws for an element that is not an object. Rows already
                        // written in earlier iterations remain, and AppConfig.limit is sent.
                        JSONObject source = sources.getJSONObject(i);
                        SubscribeMyEntity entity = new SubscribeMyEntity();
                        String resourceId = source.optString("resourceid", "");
                        String oprtime = source.optString("oprtime", "");
                        // An existing row gets only its oprtime updated, so its topid survives. A
                        // new row is saved with topid 0.
                        SubscribeMyEntity myEntity = dbManager.findById(SubscribeMyEntity.class, resourceId);
                        if (myEntity != null) {
                            myEntity.setOprtime(oprtime);
                            dbManager.update(myEntity,"oprtime");
                        }else{
                            SubscribeMyEntity subscribeMyEntity = new SubscribeMyEntity();
                            subscribeMyEntity.setResourceId(resourceId);
                            subscribeMyEntity.setOprtime(oprtime);
                            dbManager.save(subscribeMyEntity);
                        }
                    }
                }
                Message msg = new Message();
                msg.what = SubscribeManager.MSG_MY_SUBSCRIBE;
                handler.sendMessage(msg);
            } else {
                String message = jsonObject.optString("message","");
                if (message != null && !"".equals(message)) {
                    ToastHelper toastHelper = ToastHelper.getInstance();
                    toastHelper.showToast(message,
                            context);
                }

                Message msg = new Message();
                msg.what = AppConfig.limit;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = AppConfig.limit;
            handler.sendMessage(msg);
        }
    }





    /**
     * 获取返回结果，用于订阅/取消订阅
     * @param result
     */
    public Bundle parseResultBundle(String result){
        // Missing keys become empty strings. Input that is not valid JSON returns this Bundle with
        // no entries, and getString then yields null for both keys.
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultStr = jsonObject.optString("result", "");
            String message = jsonObject.optString("message", "");
            bundle.putString("result",resultStr);
            bundle.putString("message",message);
        }catch (Exception e){
            e.printStackTrace();
        }

        return  bundle;
    }



}
