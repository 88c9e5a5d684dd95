/*
 * Fetches a book's detail record with an xUtils GET and reports the outcome to the caller's
 * Handler. Each entry of the "resource" array becomes a BookInfo. A missing array, an array with
 * no usable entries, and a network error all end in a message whose what is AppConfig.limit, so
 * the receiver handles only two cases.
 */
package com.eldero.android.product.base.reader.model.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.product.base.reader.model.entity.BookInfo;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;

/**
 * 图书详情请求（ebookdetail.do）：成功发 BOOK_DETAIL（obj 为非空 ArrayList&lt;BookInfo&gt;），否则发 AppConfig.limit
 */
public class BookDownloader {
    /**
     * Public and non-final; it must differ from AppConfig.limit, or the receiver cannot tell
     * success from failure.
     */
    public static int BOOK_DETAIL = 1;

    private Context context;
    private Handler handler;

    public BookDownloader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns at once; the Handler gets its message later on the thread its looper runs.
     */
    public void requestBookDetail(String resourceId) {
        RequestParams params = new RequestParams(UrlBuilder.getInstance().buildEbookDetailUrl(resourceId));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ArrayList<BookInfo> list = new ArrayList<BookInfo>();
                try {
                    JSONArray array = new JSONObject(data).optJSONArray("resource");
                    // The null check in the loop condition skips parsing when the "resource" key
                    // is absent, which leaves the list empty.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        // optJSONObject returns null for an element that is not an object, so the
                        // next call throws; the catch then keeps the entries parsed before it.
                        JSONObject obj = array.optJSONObject(i);
                        BookInfo info = new BookInfo();
                        info.setResourceId(obj.optString("resourceid", ""));
                        info.setName(obj.optString("name", ""));
                        info.setAuthor(obj.optString("author", ""));
                        info.setSize(obj.optString("size", ""));
                        info.setTime(obj.optString("time", ""));
                        info.setProfile(obj.optString("profile", ""));
                        info.setImageUrl(obj.optString("imageurl", ""));
                        info.setBigImageUrl(obj.optString("bigimageurl", ""));
                        info.setDownloadUrl(obj.optString("downloadurl", ""));
                        list.add(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                // A partial list still counts as success: if two entries parse and the third
                // throws, the message carries those two.
                if (list.size() > 0) {
                    msg.what = BOOK_DETAIL;
                    msg.obj = list;
                } else {
                    msg.what = AppConfig.limit;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network or server errors send an empty message with the failure code and no
                // payload.
                handler.sendEmptyMessage(AppConfig.limit);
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
