/*
 * Asks the server which chosen categories changed. It sends comma-separated ids and local
 * versions, stores each returned update flag in offline_my, and posts 212 with one OfflineCategory
 * per submitted id, in order. Network or parse failures post 0.
 */
package com.eldero.android.product.base.offlineDownLoad.model.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
 * 检查我的分类有无更新：提交 id 和本地版本，服务器返回每个分类的最新版本和更新标志。
 * 更新标志写入 offline_my；结果（服务器版本）按提交的 id 顺序以 212 发送，失败发送 0。
 */
public class OfflineSyncer {
    private Context context;
    private Handler handler;

    public OfflineSyncer(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * ids and versions are comma-separated and line up by position.
     */
    public void checkUpdate(final String ids, final String versions) {
        RequestParams params = new RequestParams(UrlBuilder.getInstance().buildOfflineUpdateUrl(ids, versions));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONArray array = new JSONObject(data).getJSONArray("resource");
                    // The limit of -1 keeps trailing empty versions, so "a,b" with "3," gives
                    // ["3",""] and positions still match.
                    String[] idArray = ids.split(",");
                    String[] versionArray = versions.split(",", -1);
                    OfflineDbHelper2 dbHelper = new OfflineDbHelper2(context);
                    ArrayList<OfflineCategory> list = new ArrayList<OfflineCategory>();
                    // 按提交的顺序排列，未返回的分类视为无更新
                    for (int i = 0; i < idArray.length; i++) {
                        OfflineCategory category = new OfflineCategory();
                        category.setId(idArray[i]);
                        // An id with no version left gets "" rather than an index error.
                        category.setVersion(i < versionArray.length ? versionArray[i] : "");
                        category.setUpdateFlag("0");
                        // Linear search for this id. The first matching server entry wins, and its
                        // ziptime replaces the local version.
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object = array.getJSONObject(j);
                            if (idArray[i].equals(object.optString("resourceid"))) {
                                category.setVersion(object.optString("ziptime", ""));
                                category.setUpdateFlag(object.optString("updateflag", "0"));
                                break;
                            }
                        }
                        // Ids the server leaves out are written with flag "0". Example: for ids
                        // "a,b,c" where only b returns updateflag 1, a and c get "0" and b gets
                        // "1".
                        dbHelper.setUpdateFlag(category.getId(), category.getUpdateFlag());
                        list.add(category);
                    }
                    Message msg = handler.obtainMessage(212, list);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Flags already written for earlier ids stay in the database even though 0 is
                    // sent.
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                handler.sendEmptyMessage(0);
            }

            // A cancelled request sends no message at all.
            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
