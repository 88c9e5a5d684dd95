/*
 * Keeps the shelf tree in the local reader_shelf table and refreshes it from the server.
 * requestShelfList fetches every node under a parent, maps each one to a ShelfEntity, passes the
 * list to ShelfDbHelper.saveShelfList and then signals SHELF_LOADED. Screens then call
 * getShelfList for one level, which reads only the database. Because the request is asynchronous,
 * a read made right after starting a request returns the data stored before the refresh.
 */
package com.eldero.android.product.base.reader.model.service;

import android.content.Context;
import android.os.Handler;

import com.eldero.android.product.base.reader.db.ShelfDbHelper;
import com.eldero.android.product.base.reader.model.entity.ShelfEntity;
import com.eldero.android.product.config.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;

/**
 * 书架数据：ebookcates.do 返回（parid 之下的）整棵树，存入 reader_shelf；各层从库中读取
 */
public class ShelfDataManager {
    //书架数据已更新（请求失败时同样发送，界面重新显示库中数据）
    public static int SHELF_LOADED = 1;

    private Context context;
    private Handler handler;

    public ShelfDataManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * parId only selects the subtree on the server; each saved entity keeps the parid from its own
     * record.
     */
    public void requestShelfList(String parId) {
        RequestParams params = new RequestParams(UrlBuilder.getInstance().buildEbookCatesUrl(parId));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONArray array = new JSONObject(data).optJSONArray("resource");
                    // A response with no resource array saves nothing, so the previously stored
                    // rows stay as they were.
                    if (array != null) {
                        ArrayList<ShelfEntity> list = new ArrayList<ShelfEntity>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            ShelfEntity entity = new ShelfEntity();
                            entity.setId(obj.optString("resourceid", ""));
                            entity.setParId(obj.optString("parid", "0"));
                            entity.setName(obj.optString("name", ""));
                            entity.setType(obj.optString("type", ""));
                            entity.setCategoryName(obj.optString("catename", ""));
                            entity.setVersion(obj.optString("version", ""));
                            entity.setImageUrl(obj.optString("imageurl", ""));
                            list.add(entity);
                        }
                        // The save finishes before the message below is sent, so a database read
                        // made after SHELF_LOADED sees the new rows.
                        new ShelfDbHelper(context).saveShelfList(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception partway through the list skips the save entirely, unlike
                // BookDownloader, which keeps a partial list.
                handler.sendEmptyMessage(SHELF_LOADED);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                handler.sendEmptyMessage(SHELF_LOADED);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Reads from the database on the calling thread and makes no network request.
     */
    public ArrayList<ShelfEntity> getShelfList(String parId) {
        return new ShelfDbHelper(context).getShelfList(parId);
    }
}
