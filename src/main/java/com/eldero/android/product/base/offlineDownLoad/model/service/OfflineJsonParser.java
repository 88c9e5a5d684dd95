/*
 * Turns one category's json.txt into OfflineInfo rows and saves them with saveInfos, replacing
 * that category's stored articles. The last call of a batch sends 999, whether or not its parse
 * succeeded.
 */
package com.eldero.android.product.base.offlineDownLoad.model.service;

import android.content.Context;
import android.os.Handler;

import com.eldero.android.product.base.offlineDownLoad.db.OfflineDbHelper2;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析下载包中分类的 json.txt，把信息列表存入 offline_info。在工作线程中同步执行；
 * 队列中最后一个分类解析完（成功或失败）后发送 999。
 */
public class OfflineJsonParser {
    private Context context;

    public OfflineJsonParser(Context context) {
        this.context = context;
    }

    public void parse(String json, Handler handler, int currentIndex, int totalCount) {
        try {
            // Expects resourceid plus a resourcetitle array whose items carry titleid, titletext,
            // time and source.
            JSONObject object = new JSONObject(json);
            String resourceId = object.optString("resourceid", "");
            JSONArray array = object.optJSONArray("resourcetitle");
            ArrayList<OfflineInfo> list = new ArrayList<OfflineInfo>();
            // A missing array leaves the list empty, and saving it removes the category's stored
            // articles.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                OfflineInfo info = new OfflineInfo();
                info.setInfoId(item.optString("titleid", ""));
                info.setTitle(item.optString("titletext", ""));
                info.setTime(item.optString("time", ""));
                info.setSource(item.optString("source", ""));
                list.add(info);
            }
            new OfflineDbHelper2(context).saveInfos(resourceId, list);
        } catch (Exception e) {
            // Errors are only printed, so control still reaches the 999 check.
            e.printStackTrace();
        }
        // Only the call with currentIndex equal to totalCount-1 sends 999; with totalCount 3, that
        // is index 2.
        if (currentIndex == totalCount - 1) {
            handler.sendEmptyMessage(999);
        }
    }
}
