/*
 * Loads the channel list either from the local xUtils database or over HTTP and reports to the
 * Handler given at construction. loadChannelsFromDb answers with what 123 and the row list in obj.
 * requestChannels issues a GET whose success goes to ChannelParser, which writes the table and
 * replies with a code only, while a transport error replies AppConfig.limit. Messages are sent
 * from a worker thread or from xUtils callbacks, so the Handler's looper decides where they are
 * handled.
 */
package com.eldero.android.product.base.indexFrame.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndexFrameRepository {
    private Context context;
    private Handler handler;
    private DbManager dbManager;
    private DbManager.DaoConfig daoConfig;
    /**
     * Public, static and not final: ChannelParser also sends it as a message code, and
     * fetchChannels only parses responses requested with this value.
     */
    public static int defaultRequestCode = 0;
    public IndexFrameRepository(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Every repository instance opens the same database name at version 4 through x.getDb.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("jiangxigs.db")// 创建数据库的名称
                .setDbVersion(4)// 数据库版本号
                .setAllowTransaction(true)// 是否开启事务
                .setDbUpgradeListener(null);// 数据库版本更新监听
        dbManager = x.getDb(daoConfig);
    }

    public void loadChannelsFromDb() {
        new Thread() {
            public void run() {
                // On DbException the empty list created here is what gets sent.
                List<IndexFrameEntity> channelList = new ArrayList<>();
                try {
                    channelList = dbManager.selector(IndexFrameEntity.class).findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                Message m = new Message();
                m.what = 123;
                m.obj = channelList;
                handler.sendMessage(m);
            }
        }.start();
    }

    public void requestChannels() {
        String url = UrlBuilder.getInstance().buildFirstUrl();
        fetchChannels(url, defaultRequestCode);
    }

    public void fetchChannels(String url, final int requestCode) {
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ChannelParser parser = new ChannelParser(context, dbManager);
                // Any other requestCode drops the response without sending a message to the
                // handler.
                if(requestCode == defaultRequestCode) {
                    parser.parseAndSave(result, handler);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The toast is skipped when isOnCallback is true, but the AppConfig.limit message
                // is sent either way.
                if(!isOnCallback) {
                    ToastHelper.getInstance().showToast(context.getString(R.string.data_error) , context);
                }
                Message m = new Message();
                m.what = AppConfig.limit;
                handler.sendMessage(m);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
