/*
 * Fetches the server's full list of offline categories and saves it into offline_all in server
 * order for the settings page. It sends 301 after the save and 0 on a network or parse failure.
 */
package com.eldero.android.product.base.offlineDownLoad.model.service;

import android.content.Context;
import android.os.Handler;

import com.eldero.android.product.base.offlineDownLoad.db.OfflineDbHelper2;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineCategory;
import com.eldero.android.product.config.UrlBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 获取服务器上所有可离线下载的分类，保存到 offline_all 供设置页选择。
 * 成功发送 301，失败发送 0。
 */
public class OfflineTaskLoader {
    private Context context;
    private Handler handler;

    public OfflineTaskLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void loadData() {
        RequestParams params = new RequestParams(UrlBuilder.getInstance().buildOfflineListUrl());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    // A missing resource array throws here, and the catch sends 0 instead of 301.
                    JSONArray array = new JSONObject(data).getJSONArray("resource");
                    ArrayList<OfflineCategory> list = new ArrayList<OfflineCategory>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        OfflineCategory category = new OfflineCategory();
                        category.setId(object.optString("resourceid", ""));
                        category.setName(object.optString("resname", ""));
                        // ziptime serves as the category version, the same field the update check
                        // compares.
                        category.setVersion(object.optString("ziptime", ""));
                        list.add(category);
                    }
                    // saveAllCategories replaces the table and stores each index as sortorder.
                    new OfflineDbHelper2(context).saveAllCategories(list);
                    // Sent only after the rows are stored, so a 301 receiver reads the new list.
                    handler.sendEmptyMessage(301);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure leaves offline_all unchanged, since the save runs last in the try
                    // block.
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                handler.sendEmptyMessage(0);
            }

            // A cancelled request sends no message.
            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
