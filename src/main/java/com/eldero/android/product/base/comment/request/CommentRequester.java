/*
 * Sends comment requests with xUtils and turns their replies into Handler messages. loadComments
 * puts everything into a URL built by UrlBuilder, while postComment adds form fields including the
 * device id, the version and a time-based token. Both go through send, which always issues a POST
 * and hands the reply to a new CommentResponseHandler chosen by request type. Any request error
 * shows a toast and sends AppConfig.limit to the handler.
 */
package com.eldero.android.product.base.comment.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommentRequester {

    /**
     * Marks the request kind in send and is also the what of the matching success message.
     */
    public static int LOAD_TYPE = 111;
    public static int POST_TYPE = 222;

    private Handler handler;
    private Context context;

    public CommentRequester(Context context,
            Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void loadComments(String siteId, String titleId, String resourceId, String version, int pageindex) {
        String url = UrlBuilder.getInstance().buildCommentListUrl(siteId, titleId, resourceId, version, pageindex);
        RequestParams mParams = new RequestParams(url);

        send(mParams, LOAD_TYPE);
    }

    public void postComment(String titleId, String resourceId, String content, String address, String userName, String clientType)
    {
        String url = UrlBuilder.getInstance().getCommentAddUrl();
        RequestParams mParams = new RequestParams(url);
        mParams.addBodyParameter("siteid", AppConfig.siteId);
        mParams.addBodyParameter("clienttype", AppConfig.clientType);
        mParams.addBodyParameter("uuid", AppConfig.deviceId);
        mParams.addBodyParameter("version", AppConfig.appVersion);
        mParams.addBodyParameter("titleid", titleId);
        mParams.addBodyParameter("resourceid", resourceId);
        mParams.addBodyParameter("context", content);
        mParams.addBodyParameter("address", address);
        mParams.addBodyParameter("lgname", userName);
        mParams.addBodyParameter("ctype", clientType);

        Date date = new Date();
        // One Date supplies the same millisecond value to both uniquecode and the token, so the
        // two match.
        mParams.addBodyParameter("uniquecode", date.getTime() + "");
        // token = md5(timestamp + salt + device id)
        String md5 = MD5.md5(date.getTime() + "318qwe" + AppConfig.deviceId);
        mParams.addBodyParameter("tokenuuid", md5);

        send(mParams, POST_TYPE);
    }

    /**
     * type is final so that the anonymous callback can still read it after send returns.
     */
    public void send(RequestParams mParams, final int type){
        x.http().post(mParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // A fresh response handler is made for each reply; it uses the context only for
                // toasts.
                CommentResponseHandler cResposeHandler = new CommentResponseHandler(context);
                if (type == POST_TYPE) {
                    cResposeHandler.handleSubmitResult(result, handler);

                } else if (type == LOAD_TYPE) {
                    cResposeHandler.handleCommentList(result, handler);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (type == POST_TYPE) {
                    ToastHelper.getInstance().showToast("评论失败！", context);

                } else {
                    // A load error that xUtils reports as raised from callback code skips the
                    // data-error toast; a post error always shows its toast.
                    if (!isOnCallback) {
                        ToastHelper.getInstance().showToast(context.getString(R.string.data_error), context);
                    }
                }

                // Both request kinds report failure with the same AppConfig.limit code that
                // CommentResponseHandler uses for bad replies.
                Message cMsg = new Message();
                cMsg.what = AppConfig.limit;
                handler.sendMessage(cMsg);
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
