/*
 * Parses the JSON replies to comment requests and reports them to a Handler, showing toasts along
 * the way. handleSubmitResult turns a post reply into a success message tagged
 * CommentRequester.POST_TYPE or a failure tagged AppConfig.limit. handleCommentList turns a list
 * reply into CommentItem objects sent under CommentRequester.LOAD_TYPE. Both methods catch every
 * exception and then send AppConfig.limit, so a malformed reply still ends in a message.
 */
package com.eldero.android.product.base.comment.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.config.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentResponseHandler {

    private Context context;

    public CommentResponseHandler(Context context) {
        super();
        this.context = context;
    }

    /**
     * On success, sends what=POST_TYPE, with obj true only when autoaudit is "true". On failure,
     * sends AppConfig.limit. Unparseable JSON or a missing "result" or "autoaudit" key throws into
     * the catch, which also sends AppConfig.limit.
     */
    public void handleSubmitResult(String result, Handler handler) {
        try {
            String showMessage="";
            Message cMsg = new Message();
            JSONObject jsonObj = new JSONObject(result);

            // Only the JSON string "true" matches here; get returns a Boolean for a bare true,
            // which takes the failure branch.
            if ("true".equals(jsonObj.get("result"))) {
            	boolean isAutoData = false;
				// 是否自动审核
                if ("true".equals(jsonObj.get("autoaudit"))) {
                	ToastHelper.getInstance().showToast("评论成功", context);
                	isAutoData = true;
                } else if ("false".equals(jsonObj.get("autoaudit"))) {
                	ToastHelper.getInstance().showToast("评论成功，待审核", context);
				}

                cMsg.obj = isAutoData;
                cMsg.what = CommentRequester.POST_TYPE;

            } else {

                // A present, non-null "message" is shown as it is; otherwise a generic failure
                // text is shown.
                if(!jsonObj.isNull("message"))
                    showMessage = jsonObj.getString("message");

                if (showMessage == null || "".equals(showMessage))
                    ToastHelper.getInstance().showToast("评论失败", context);

                else
                    ToastHelper.getInstance().showToast(showMessage, context);

                // A rejected post uses the same AppConfig.limit code as a parse failure, so the
                // receiver cannot tell the two apart.
                cMsg.what = AppConfig.limit;
            }

            handler.sendMessage(cMsg);

        } catch (Exception e) {
            e.printStackTrace();
            Message failMsg = new Message();
            failMsg.what = AppConfig.limit;
            handler.sendMessage(failMsg);
        }
    }

    /**
     * A missing or null "infolist" still sends LOAD_TYPE with an empty list. Any exception, such
     * as a non-numeric goodnum, drops the whole page and sends AppConfig.limit.
     */
    public void handleCommentList(String result, Handler handler) {
        try {
            ArrayList<CommentItem> listData = new ArrayList<>();
            Message cMsg = new Message();
            JSONObject jsonObj = new JSONObject(result);

            // Both keys must be present for the server message to be shown, and parsing continues
            // afterwards either way.
            if(!jsonObj.isNull("modecode") && !jsonObj.isNull("message")) {
                ToastHelper.getInstance().showToast(jsonObj.getString("message"), context);
            }

            if(!jsonObj.isNull("infolist")) {
                JSONArray jsonArray = jsonObj.getJSONArray("infolist");
                // Items are parsed in array order, so listData keeps the server's order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject arrayItem = jsonArray.getJSONObject(i);

                    CommentItem commentItem = new CommentItem();
                    // Each field is copied only when its key is present and non-null; otherwise
                    // the CommentItem keeps its default.
                    if(!arrayItem.isNull("commentid")){
                        commentItem.setCommentId(arrayItem.getString("commentid"));
                    }

                    if(!arrayItem.isNull("clienttype")){
                        commentItem.setClientType(arrayItem.getString("clienttype"));
                    }

                    if(!arrayItem.isNull("context")){
                        commentItem.setContent(arrayItem.getString("context"));
                    }

                    if(!arrayItem.isNull("infotime")){
                        commentItem.setInfoTime(arrayItem.getString("infotime"));
                    }

                    if(!arrayItem.isNull("address")){
                        commentItem.setAddress(arrayItem.getString("address"));
                    }

                    if(!arrayItem.isNull("nameimage")){
                        commentItem.setNameImage(arrayItem.getString("nameimage"));
                    }

                    if(!arrayItem.isNull("name")){
                        commentItem.setUserName(arrayItem.getString("name"));
                    }

                    // For example, "12" gives 12, "" gives 0, and a missing key leaves the default
                    // 0.
                    if(!arrayItem.isNull("goodnum")) {
                        String goodNum = arrayItem.getString("goodnum");
                        if (goodNum == null || "".equals(goodNum)) {
                            commentItem.setGoodNum(0);

                        } else {
                            commentItem.setGoodNum(Integer.parseInt(goodNum));
                        }
                    }

                    if(!arrayItem.isNull("isgood")) {
                        commentItem.setIsGood(arrayItem.getString("isgood"));
                    }

                    listData.add(commentItem);
                }
            }

            cMsg.what = CommentRequester.LOAD_TYPE;
            // obj carries an ArrayList<CommentItem>, which the receiver has to cast back.
            cMsg.obj = listData;
            handler.sendMessage(cMsg);

        } catch (Exception e) {
            e.printStackTrace();
            Message failMsg = new Message();
            failMsg.what = AppConfig.limit;
            handler.sendMessage(failMsg);
        }
    }

}
