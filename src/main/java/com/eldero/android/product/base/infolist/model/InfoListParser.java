package com.eldero.android.product.base.infoList.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.config.PlatformConfig;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.cache.FlagDao;
import com.eldero.android.product.base.cache.FlagEntity;
import com.eldero.android.product.config.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * Turns list responses into InfoListEntity objects and reports them through a Handler. Two of its
 * parsers also write counts, flags and cached rows through the given DbManager.
 */
public class InfoListParser {

    private Context context;
    private DbManager db;

    public InfoListParser(Context context, DbManager db) {
        this.context = context;
        this.db = db;
    }

    /**
     * Parses a list response and refreshes each resource's stored count and flag. It then sends a
     * message whose what is mode, with the list in its Bundle under "infolist" and the counts
     * under "infonewnum" and "infoisnull". Cached rows are replaced only when requestType is 1. A
     * response carrying modecode, or any parse, number or database exception, sends
     * AppConfig.limit instead, and the exception path also shows a toast.
     */
    public void parseAndSaveList(String content, Handler handler, int requestType, int mode) {
        List<InfoListEntity> infoList = new ArrayList<InfoListEntity>();
        // These two hold the values of the last resource that carries infonum, because each such
        // resource overwrites them. If no resource has infonum, the message carries "" and "0".
        String dowNums = "";
        String dowIsNull = "0";
        FlagDao flagDao = new FlagDao(context, db);
        try {
            JSONObject json = new JSONObject(content);
            // Only a response whose modecode is absent or null is treated as data.
            if (json.isNull("modecode")) {
                JSONArray resourceArr = json.optJSONArray("resource");
                if (null != resourceArr && resourceArr.length() > 0) {
                    for (int i = 0; i < resourceArr.length(); i++) {
                        JSONObject resourceObj = new JSONObject(resourceArr.get(i).toString());
                        String resourceid = resourceObj.optString("resourceid", "");
                        String resName = resourceObj.optString("resname", "");
                        String tempFlag = flagDao.getFlag(resourceid, "4");
                        String tempNum = flagDao.getInfoNum(resourceid, "4");
                        if (!resourceObj.isNull("infonum")) {
                            String infoNum = resourceObj.optString("infonum", "");
                            // count of new items since the stored count, shown as "10+" beyond ten
                            if (!StringUtils.isEmpty(tempNum)) {
                                // Worked example: a stored count of 25 and a server count of 31
                                // give "6", and a server count of 40 gives "10+". A server count
                                // below the stored one gives a negative difference, which also
                                // shows as "10+". If either count is not numeric text, parseInt
                                // throws and the whole response goes to the catch.
                                int num1 = Integer.parseInt(tempNum);
                                int num2 = Integer.parseInt(infoNum);
                                num1 = num2 - num1;
                                if (num1 >= 0 && num1 <= 10) {
                                    dowNums = num1 + "";
                                } else {
                                    dowNums = "10+";
                                }
                                dowIsNull = "0";
                            } else {
                                // With no stored count the raw server count is shown, so 7 stays
                                // "7" and 12 becomes "10+". infoisnull becomes "1" in this case.
                                int num1 = Integer.parseInt(infoNum);
                                if (num1 >= 0 && num1 <= 10) {
                                    dowNums = infoNum + "";
                                } else {
                                    dowNums = "10+";
                                }
                                dowIsNull = "1";
                            }
                            FlagEntity flagEntity = new FlagEntity();
                            flagEntity.setInfoNum(resourceObj.optString("infonum", ""));
                            flagEntity.setItemType("4");
                            flagEntity.setItemId(resourceid);
                            // getString throws when the response has no flag, so the whole
                            // response takes the error path. The null check below only guards the
                            // second flag write.
                            flagEntity.setFlag(json.getString("flag"));
                            // An existing flag row is updated in place, matched on id and type
                            // "4". Otherwise a new row is saved.
                            if (!StringUtils.isEmpty(tempFlag)) {
                                WhereBuilder b = WhereBuilder.b("id", "=", resourceid);
                                b.and("type", "=", "4");
                                db.update(flagEntity, b);
                            } else {
                                db.saveOrUpdate(flagEntity);
                            }
                        }
                        // The flag is written again through FlagDao. When saveFlag returns false,
                        // the stored article directory for this resource is deleted.
                        if (!json.isNull("flag")) {
                            boolean success = flagDao.saveFlag(resourceid, "4", json.getString("flag"));
                            if (!success) {
                                FileUtils.deleteFile(PlatformConfig.articleDir + resourceid);
                            }
                        }
                        // The delete runs before the items are saved, so with requestType 1 the
                        // cache for this resource holds only this response's items. Other request
                        // types leave cached rows untouched.
                        if (requestType == 1) {
                            WhereBuilder b = WhereBuilder.b();
                            b.and("resourceid", "=", resourceid);
                            b.and("mack", "=", "c");
                            db.delete(InfoListEntity.class, b);
                        }
                        JSONArray listdataArr = resourceObj.optJSONArray("resourcetitle");
                        if (null != listdataArr && listdataArr.length() > 0) {
                            for (int k = 0; k < listdataArr.length(); k++) {
                                InfoListEntity entity = new InfoListEntity();
                                JSONObject listobj = new JSONObject(listdataArr.get(k).toString());
                                entity.setMack("c");
                                entity.setResourceId(resourceid);
                                entity.setResName(resName);
                                entity.setInfoId(listobj.optString("titleid", ""));
                                entity.setInfotitle(listobj.optString("titletext", ""));
                                // Every space in titlesubtext is removed, not only leading and
                                // trailing ones.
                                entity.setTitleSubtext(listobj.optString("titlesubtext", "").replaceAll(" ", ""));
                                entity.setTime(listobj.optString("time", ""));
                                entity.setSource(listobj.optString("source", ""));
                                // A missing orderid or topid defaults to 0.
                                entity.setOrderId(listobj.optInt("orderid", 0));
                                String imageUrl = listobj.optString("imageurl", "");
                                // replaceAll takes a regex, but "_source" contains no special
                                // characters. For example, "a_source.jpg" becomes "a_middle.jpg".
                                imageUrl = imageUrl.replaceAll("_source", "_middle");
                                entity.setImageurl(imageUrl);
                                entity.setUrl(listobj.optString("url", ""));
                                entity.setTopId(listobj.optInt("topid", 0));
                                entity.setPoiLocation(listobj.optString("poilocation", ""));
                                entity.setPoitype(listobj.optString("poitype", ""));
                                entity.setAddress(listobj.optString("address", ""));
                                entity.setInfoType(listobj.optString("infotype", ""));
                                entity.setListType(listobj.optString("listtype", ""));
                                entity.setZtid(listobj.optString("ztid", ""));
                                entity.setZname(listobj.optString("zname", ""));
                                entity.setCommentcount(listobj.optInt("commentcount", 0));
                                entity.setIscomment(listobj.optInt("iscomment", 1));
                                entity.setAudiotime(listobj.optString("audiotime", ""));
                                entity.setAudiourl(listobj.optString("audiourl", ""));
                                entity.setTagname(listobj.optString("tagname", ""));
                                entity.setTagcolor(listobj.optString("tagcolor", ""));
                                entity.setFwdw(listobj.optString("fwdw", ""));
                                entity.setFwsj(listobj.optString("fwsj", ""));
                                entity.setWh(listobj.optString("wh", ""));
                                // Read state depends only on whether an InfoReadEntity row exists
                                // for this info id. The row's own read field is not consulted.
                                InfoReadEntity read = db.findById(InfoReadEntity.class, entity.getInfoId());
                                if (null != read) {
                                    entity.setRead(true);
                                } else {
                                    entity.setRead(false);
                                }
                                infoList.add(entity);
                            }
                            // infoList accumulates across resources, so this call also saves the
                            // items collected for earlier resources in the same response.
                            if (requestType == 1) {
                                db.saveOrUpdate(infoList);
                            }
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("infonewnum", dowNums);
                bundle.putString("infoisnull", dowIsNull);
                // The entities in the list must be Serializable for the Bundle to be written.
                bundle.putSerializable("infolist", (Serializable) infoList);
                Message msg = new Message();
                msg.what = mode;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                String message = json.optString("message", "");
                if (null != message && !"".equals(message)) {
                }
                Message msg = new Message();
                msg.what = AppConfig.limit;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.getInstance().showToast(context.getString(R.string.server_error), context);
            Message msg = new Message();
            msg.what = AppConfig.limit;
            handler.sendMessage(msg);
        }
    }

    /**
     * This parses the same way as parseAndSaveList, but only infonum is written to the flag row,
     * never the flag itself. No toast is shown on failure.
     */
    public void parseAndUpdateCounts(String content, Handler handler, int requestType, int mode) {
        List<InfoListEntity> infoList = new ArrayList<InfoListEntity>();
        String dowNums = "";
        String dowIsNull = "0";
        FlagDao flagDao = new FlagDao(context, db);
        try {
            JSONObject json = new JSONObject(content);
            if (json.isNull("modecode")) {
                JSONArray resourceArr = json.optJSONArray("resource");
                if (null != resourceArr && resourceArr.length() > 0) {
                    for (int i = 0; i < resourceArr.length(); i++) {
                        JSONObject resourceObj = new JSONObject(resourceArr.get(i).toString());
                        String resourceid = resourceObj.optString("resourceid", "");
                        String resName = resourceObj.optString("resname", "");
                        flagDao.getFlag(resourceid, "4");
                        String tempNum = flagDao.getInfoNum(resourceid, "4");
                        if(!resourceObj.isNull("infonum")) {
                            String infoNum = resourceObj.optString("infonum", "");
                            // count of new items since the stored count, shown as "10+" beyond ten
                            if (!StringUtils.isEmpty(tempNum)) {
                                int num1 = Integer.parseInt(tempNum);
                                int num2 = Integer.parseInt(infoNum);
                                num1 = num2 - num1;
                                if (num1 >= 0 && num1 <= 10) {
                                    dowNums = num1 + "";
                                } else {
                                    dowNums = "10+";
                                }
                                dowIsNull = "0";
                            } else {
                                int num1 = Integer.parseInt(infoNum);
                                if (num1 >= 0 && num1 <= 10) {
                                    dowNums = infoNum + "";
                                } else {
                                    dowNums = "10+";
                                }
                                dowIsNull = "1";
                            }
                            FlagEntity flagEntity = new FlagEntity();
                            flagEntity.setInfoNum(resourceObj.optString("infonum", ""));
                            flagEntity.setItemType("4");
                            flagEntity.setItemId(resourceid);
                            WhereBuilder b = WhereBuilder.b("id", "=", resourceid);
                            b.and("type", "=", "4");
                            // update only changes an existing row matched on id and type "4". When
                            // no such row exists, the count is not stored, so the next response
                            // again finds no stored count.
                            db.update(flagEntity, b, "infonum");
                        }
                        if (requestType == 1) {
                            WhereBuilder b = WhereBuilder.b();
                            b.and("resourceid", "=", resourceid);
                            b.and("mack", "=", "c");
                            db.delete(InfoListEntity.class, b);
                        }
                        JSONArray listdataArr = resourceObj.optJSONArray("resourcetitle");
                        if (null != listdataArr && listdataArr.length() > 0) {
                            for (int k = 0; k < listdataArr.length(); k++) {
                                InfoListEntity entity = new InfoListEntity();
                                JSONObject listobj = new JSONObject(listdataArr.get(k).toString());
                                entity.setMack("c");
                                entity.setResourceId(resourceid);
                                entity.setResName(resName);
                                entity.setInfoId(listobj.optString("titleid", ""));
                                entity.setInfotitle(listobj.optString("titletext", ""));
                                entity.setTitleSubtext(listobj.optString("titlesubtext", "").replaceAll(" ", ""));
                                entity.setTime(listobj.optString("time", ""));
                                entity.setSource(listobj.optString("source", ""));
                                entity.setOrderId(listobj.optInt("orderid", 0));
                                String imageUrl = listobj.optString("imageurl", "");
                                imageUrl = imageUrl.replaceAll("_source", "_middle");
                                entity.setImageurl(imageUrl);
                                entity.setUrl(listobj.optString("url", ""));
                                entity.setTopId(listobj.optInt("topid", 0));
                                entity.setPoiLocation(listobj.optString("poilocation", ""));
                                entity.setPoitype(listobj.optString("poitype", ""));
                                entity.setAddress(listobj.optString("address", ""));
                                entity.setInfoType(listobj.optString("infotype", ""));
                                entity.setListType(listobj.optString("listtype", ""));
                                entity.setZtid(listobj.optString("ztid", ""));
                                entity.setZname(listobj.optString("zname", ""));
                                entity.setCommentcount(listobj.optInt("commentcount", 0));
                                entity.setIscomment(listobj.optInt("iscomment", 1));
                                entity.setAudiotime(listobj.optString("audiotime", ""));
                                entity.setAudiourl(listobj.optString("audiourl", ""));
                                entity.setTagname(listobj.optString("tagname", ""));
                                entity.setTagcolor(listobj.optString("tagcolor", ""));
                                entity.setFwdw(listobj.optString("fwdw", ""));
                                entity.setFwsj(listobj.optString("fwsj", ""));
                                entity.setWh(listobj.optString("wh", ""));
                                InfoReadEntity read = db.findById(InfoReadEntity.class, entity.getInfoId());
                                if (null != read) {
                                    entity.setRead(true);
                                } else {
                                    entity.setRead(false);
                                }
                                infoList.add(entity);
                            }
                            if (requestType == 1) {
                                db.saveOrUpdate(infoList);
                            }
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("infonewnum", dowNums);
                bundle.putString("infoisnull", dowIsNull);
                bundle.putSerializable("infolist", (Serializable) infoList);
                Message msg = new Message();
                msg.what = mode;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                String message = json.optString("message", "");
                if (null != message && !"".equals(message)) {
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
     * This parser never touches the database, so entities get no read state and nothing is cached.
     * Unlike the other two parsers, it sends the list in msg.obj rather than in a Bundle, so
     * handlers must read it from there for this mode.
     */
    public void parseList(String content, Handler handler, int requestType, int mode) {
        List<InfoListEntity> infoList = new ArrayList<InfoListEntity>();
        try {
            JSONObject json = new JSONObject(content);
            if (json.isNull("modecode")) {
                JSONArray resourceArr = json.optJSONArray("resource");
                if (null != resourceArr && resourceArr.length() > 0) {
                    for (int i = 0; i < resourceArr.length(); i++) {
                        JSONObject resourceObj = new JSONObject(resourceArr.get(i).toString());
                        String resourceid = resourceObj.optString("resourceid", "");
                        String resName = resourceObj.optString("resname", "");
                        JSONArray listdataArr = resourceObj.optJSONArray("resourcetitle");
                        if (null != listdataArr && listdataArr.length() > 0) {
                            for (int k = 0; k < listdataArr.length(); k++) {
                                InfoListEntity entity = new InfoListEntity();
                                JSONObject listobj = new JSONObject(listdataArr.get(k).toString());
                                entity.setMack("c");
                                entity.setResourceId(resourceid);
                                entity.setResName(resName);
                                entity.setInfoId(listobj.optString("titleid", ""));
                                entity.setInfotitle(listobj.optString("titletext", ""));
                                entity.setTitleSubtext(listobj.optString("titlesubtext", "").replaceAll(" ", ""));
                                entity.setTime(listobj.optString("time", ""));
                                entity.setSource(listobj.optString("source", ""));
                                entity.setOrderId(listobj.optInt("orderid", 0));
                                String imageUrl = listobj.optString("imageurl", "");
                                imageUrl = imageUrl.replaceAll("_source", "_middle");
                                entity.setImageurl(imageUrl);
                                entity.setUrl(listobj.optString("url", ""));
                                entity.setTopId(listobj.optInt("topid", 0));
                                entity.setPoiLocation(listobj.optString("poilocation", ""));
                                entity.setPoitype(listobj.optString("poitype", ""));
                                entity.setAddress(listobj.optString("address", ""));
                                entity.setInfoType(listobj.optString("infotype", ""));
                                entity.setListType(listobj.optString("listtype", ""));
                                entity.setZtid(listobj.optString("ztid", ""));
                                entity.setZname(listobj.optString("zname", ""));
                                entity.setCommentcount(listobj.optInt("commentcount", 0));
                                entity.setIscomment(listobj.optInt("iscomment", 1));
                                entity.setAudiotime(listobj.optString("audiotime", ""));
                                entity.setAudiourl(listobj.optString("audiourl", ""));
                                entity.setTagname(listobj.optString("tagname", ""));
                                entity.setTagcolor(listobj.optString("tagcolor", ""));
                                entity.setFwdw(listobj.optString("fwdw", ""));
                                entity.setFwsj(listobj.optString("fwsj", ""));
                                entity.setWh(listobj.optString("wh", ""));
                                infoList.add(entity);
                            }
                        }
                    }
                }
                Message msg = new Message();
                msg.what = mode;
                msg.obj = infoList;
                handler.sendMessage(msg);
            } else {
                String message = json.optString("message", "");
                if (null != message && !"".equals(message)) {
                }
                Message msg = new Message();
                msg.what = AppConfig.limit;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.getInstance().showToast(context.getString(R.string.server_error), context);
            Message msg = new Message();
            msg.what = AppConfig.limit;
            handler.sendMessage(msg);
        }
    }

    /**
     * Parses a single-item response into one entity and never returns null. On a parse error the
     * entity comes back empty or partly filled. Unlike the list parsers, it reads subtitle, leaves
     * imageurl unchanged, and sets neither mack nor read state.
     */
    public InfoListEntity parseEntity(String content) {
        InfoListEntity entity = new InfoListEntity();
        try {
            JSONObject resourceObj = new JSONObject(content);
            entity.setResourceId(resourceObj.optString("resourceid", ""));
            entity.setResName(resourceObj.optString("resname", ""));
            entity.setInfoId(resourceObj.optString("titleid", ""));
            entity.setInfotitle(resourceObj.optString("titletext", ""));
            entity.setTitleSubtext(resourceObj.optString("titlesubtext", "").replaceAll(" ", ""));
            entity.setSubTilte(resourceObj.optString("subtitle", ""));
            entity.setTime(resourceObj.optString("time", ""));
            entity.setSource(resourceObj.optString("source", ""));
            entity.setOrderId(resourceObj.optInt("orderid", 0));
            entity.setImageurl(resourceObj.optString("imageurl", ""));
            entity.setUrl(resourceObj.optString("url", ""));
            entity.setTopId(resourceObj.optInt("topid", 0));
            entity.setPoiLocation(resourceObj.optString("poilocation", ""));
            entity.setPoitype(resourceObj.optString("poitype", ""));
            entity.setAddress(resourceObj.optString("address", ""));
            entity.setInfoType(resourceObj.optString("infotype", ""));
            entity.setListType(resourceObj.optString("listtype", ""));
            entity.setZtid(resourceObj.optString("ztid", ""));
            entity.setZname(resourceObj.optString("zname", ""));
            entity.setCommentcount(resourceObj.optInt("commentcount", 0));
            entity.setIscomment(resourceObj.optInt("iscomment", 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

}
