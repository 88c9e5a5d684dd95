/*
 * Coordinates the subscription screens' data. It opens the local xUtils database, reads
 * classifications, resources and the user's subscriptions from it, and starts HTTP GETs whose
 * responses SubscribeResponseParser writes back into the same database. Results reach the caller
 * only through the Handler: MSG_CLASSIFY, MSG_RESOURCE or MSG_MY_SUBSCRIBE after a refresh,
 * MSG_SUBSCRIBE_CHANGED after a successful toggle, and AppConfig.limit on failures and unchanged
 * data. loadMySubscribes stores the user id in classId, and the shared callback in
 * requestAndHandle reads that field only when the response arrives.
 */
package com.eldero.android.product.base.subscribe.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.cache.FlagDao;
import com.eldero.android.product.base.subscribe.activity.SubscribeMyListActivity;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订阅管理类，处理订阅和取消订阅
 */
public class SubscribeManager {


    /**
     * These are the msg.what codes sent to the handler. requestAndHandle also uses the first three
     * to choose which parser method handles a response.
     */
    public static int MSG_CLASSIFY = 111;
    public static int MSG_RESOURCE = 222;
    public static int MSG_MY_SUBSCRIBE = 333;
    public static int MSG_SUBSCRIBE_CHANGED = 444;

    private Context context;
    private Handler handler;
    private DbManager dbManager;
    private DbManager.DaoConfig daoConfig;
    /**
     * Written by loadMySubscribes and read by the requestAndHandle callback when the response
     * arrives, so it holds whatever id was set last.
     */
    private String classId = "";


    /**
     * Each instance opens the database through x.getDb, using a DaoConfig with a fixed file name,
     * version 4 and transactions allowed. The resulting DbManager is passed to every FlagDao and
     * SubscribeResponseParser this class creates.
     */
    public SubscribeManager(Context c, Handler h) {

        context = c;
        handler = h;
        daoConfig = new DbManager.DaoConfig()
                .setDbName("jiangxigs.db")
                .setDbVersion(4)
                .setAllowTransaction(true);
        dbManager= x.getDb(daoConfig);
    }


    /**
     * 获取所有分类
     */
    public List<SubscribeClassifyEntity> getClassifyList(){
        // Callers never receive null. A non-empty query result is returned as is, and an empty
        // result or a DbException yields this new empty list.
        List<SubscribeClassifyEntity> list = new ArrayList<>();
        try {
            List<SubscribeClassifyEntity> listTmp = dbManager.selector(SubscribeClassifyEntity.class).orderBy("orderid").findAll();
            if(listTmp!=null&&listTmp.size()>0){
                return  listTmp;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return  list;
    }


    /**
     * 根据分类id获取对应分类的资源列表
     * @param classId
     */
    public List<SubscribeEntity> getResourcesByClassId(String classId){
        List<SubscribeEntity> list = new ArrayList<>();
        try {
            // The filter uses the column named classid, which is SubscribeEntity.channelid.
            List<SubscribeEntity> listTmp = dbManager.selector(SubscribeEntity.class).where("classid", "=", classId).orderBy("orderid").findAll();
            if(listTmp != null && listTmp.size() > 0){
                //遍历查看订阅列表中是否存在该资源
                for(SubscribeEntity entity : listTmp){
                    String resourceId = entity.getResourceId();
                    entity.setSubscribed(isSubscribed(resourceId));
                    list.add(entity);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return  list;
    }


    /**
     * 判断是否订阅
     * @param resourceId
     */
    public boolean isSubscribed(String resourceId){
        try {
            // This is a primary-key lookup on resourceid. It returns true only when a row exists,
            // and a DbException counts as not subscribed.
            SubscribeMyEntity entity = dbManager.findById(SubscribeMyEntity.class,resourceId);
            if(entity != null){
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    public void saveSubscribeTop(String resourceId , int topId){
        SubscribeMyEntity entity = new SubscribeMyEntity();
        entity.setResourceId(resourceId);
        entity.setTopid(topId);

        try {
            dbManager.selector(SubscribeMyEntity.class).select("MAX(topid)").findFirst();
            // Writes only the topid column of the row whose resourceid matches. The stored oprtime
            // is not touched, and when no row has that key nothing is changed or created.
            dbManager.update(entity,"topid");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest topid in my_subscribelist, for example 5 for rows 0, 2 and 5. It returns
     * 0 when no model comes back or a DbException occurs. Because getMySubscribes sorts topid
     * descending, a value above this maximum places a resource first.
     */
    public int getMaxTopId(){
        int topid = 0;
        try {
            DbModel dbModel = dbManager.selector(SubscribeMyEntity.class).select("MAX(topid) as topid").findFirst();
            if(dbModel!=null){
                topid = dbModel.getInt("topid");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return topid;
    }


    /**
     * 清空我的订阅列表
     */
    public void clearMySubscribes(){
        try {
            // Removes every local subscription row. No request is sent to the server.
            dbManager.delete(SubscribeMyEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取我订阅的资源列表
     */
    public ArrayList<SubscribeEntity> getMySubscribes(){

        ArrayList<SubscribeEntity> list = new ArrayList<>();
        try {
            // Sorts by topid descending, then by oprtime descending. oprtime is text, so the order
            // is lexical; millisecond timestamps of equal length sort the same way as their
            // numbers.
            List<SubscribeMyEntity> myEntities = dbManager.selector(SubscribeMyEntity.class)
                    .orderBy("topid",true)
                    .orderBy("oprtime",true)
                    .findAll();
            if(myEntities != null && myEntities.size() > 0){
                //根据得到的id去订阅列表中获取详细信息
                for(SubscribeMyEntity myEntity : myEntities){
                    // A subscription whose resource has no row in subscribeinfo is skipped, so the
                    // returned list can be shorter than my_subscribelist.
                    SubscribeEntity entity = dbManager.findById(SubscribeEntity.class, myEntity.getResourceId());
                    if(entity!=null){
                        entity.setTopid(myEntity.getTopid());
                        list.add(entity);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 加载资源分类
     */
    public void loadClassifies() {
        // Sends the flag last stored under this key pair. parseClassifies compares the reply's
        // flag with the same stored value.
        FlagDao flagDao = new FlagDao(context, dbManager);
        String flag = flagDao.getFlag("1", "8");
        String urlStr = UrlBuilder.getInstance().buildBookCatesDimensionUrl(flag);
        requestAndHandle(urlStr,MSG_CLASSIFY);
    }

    /**
     * 加载资源列表
     */
    public void loadResources() {
        // Uses the key pair that parseResources compares and saves for the resource list.
        FlagDao flagDao = new FlagDao(context, dbManager);
        String flag = flagDao.getFlag("1", "9");
        String urlStr = UrlBuilder.getInstance().buildBookCatesListUrl(flag);
        requestAndHandle(urlStr,MSG_RESOURCE);
    }


    /**
     * 加载我的订阅列表
     * @param userId
     */
    public void loadMySubscribes(String userId){
        // Must be set before the request, because the callback reads classId only later.
        classId = userId;
        String urlStr = UrlBuilder.getInstance().buildMyBookCatesListUrl(userId);
        requestAndHandle(urlStr,MSG_MY_SUBSCRIBE);
    }

    /**
     * 切换订阅状态（订阅获取取消订阅）
     * @param resourceId    资源id
     * @param userId        用户id
     * @param type          types={1,2}{1：订阅；2：取消订阅}
     * @param p             在列表中的位置，用于通知activity刷新视图
     */
    public void toggleSubscribe(final String resourceId,
                                final String userId,
                                final int type,
                                final int p,
                                final ImageView img,
                                final ProgressBar makeSub) {
        // The request URL carries the type, so the server does the subscribe or the unsubscribe.
        // The local table changes only after the reply reports success.
        String urlStr = UrlBuilder.getInstance().buildMyBookCatesUrl(resourceId,userId,type);
        RequestParams params = new RequestParams(urlStr);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SubscribeResponseParser parser = new SubscribeResponseParser(context, dbManager);
                makeSub.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                // parseResultBundle never returns null. For a body that is not valid JSON it
                // returns an empty Bundle, so result is null here and the else branch runs with no
                // toast.
                bundle = parser.parseResultBundle(s);
                String result = bundle.getString("result");
                if (img != null) {
                    img.setVisibility(View.VISIBLE);
                }
                makeSub.setVisibility(View.GONE);
                if ("success".equals(result)) {
                    // A subscribe stores the current millisecond time as oprtime and leaves topid
                    // at 0. getMySubscribes therefore lists the new item below any pinned ones.
                    if (type == 1) {
                        ToastHelper toastHelper = ToastHelper.getInstance();
                        SubscribeMyEntity entity = new SubscribeMyEntity();
                        long mtime = System.currentTimeMillis();
                        entity.setResourceId(resourceId);
                        entity.setOprtime(String.valueOf(mtime));
                        try {
                            dbManager.save(entity);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (img != null) {
                            img.setBackgroundResource(R.drawable.subscribe_cancel);
                        }
                        toastHelper.showToast(context.getString(R.string.subscribe_success),
                                context);
                    } else if (type == 2) {
                        ToastHelper toastHelper=null;
                        try {
                            toastHelper = ToastHelper.getInstance();
                            dbManager.deleteById(SubscribeMyEntity.class, resourceId);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (img != null) {
                            img.setBackgroundResource(R.drawable.subscribe_addbtn_selector);
                        }
                        toastHelper.showToast(context.getString(R.string.subscribe_cancle),
                                context);
                    }
                    // This flag is raised after any successful reply, including a type other than
                    // 1 or 2, which changes no table.
                    SubscribeMyListActivity.needRefresh = true;
                    Message msg = new Message();
                    msg.what = MSG_SUBSCRIBE_CHANGED;
                    // arg1 carries the type and arg2 the list position p, so the handler can tell
                    // which row changed and in which direction.
                    msg.arg1 = type;
                    msg.arg2 = p;
                    handler.sendMessage(msg);
                } else {
                    ToastHelper toastHelper = ToastHelper.getInstance();
                    // The server's message is shown only when it is non-empty. Otherwise the
                    // failure produces no toast and no handler message.
                    String msga = bundle.getString("message");
                    if (msga != null && !"".equals(msga)) {
                        toastHelper.showToast(msga, context);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // In xUtils, isOnCallback is true when the error was thrown inside this callback's
                // own onSuccess. The data-error toast therefore appears only for request failures,
                // but AppConfig.limit is sent in both cases.
                if (!isOnCallback) {
                    ToastHelper toastHelper = ToastHelper.getInstance();
                    toastHelper.showToast(context.getString(R.string.data_error),
                            context);
                }
                if (img != null) {
                    img.setVisibility(View.VISIBLE);
                }
                makeSub.setVisibility(View.GONE);
                Message msg = new Message();
                msg.what = AppConfig.limit;
                handler.sendMessage(msg);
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
     * 联网获取数据并处理
     * @param urlStr
     * @param flag
     */
    public void requestAndHandle(String urlStr,final int flag){
        // The flag decides which parser method runs. A flag that matches none of the three codes
        // makes a successful response do nothing, and no message is sent.
        RequestParams params = new RequestParams(urlStr);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SubscribeResponseParser parser = new SubscribeResponseParser(context, dbManager);
                if(flag == MSG_CLASSIFY){
                    parser.parseClassifies(s,handler);
                }else if(flag == MSG_RESOURCE){
                    parser.parseResources(s,handler);
                } else if(flag == MSG_MY_SUBSCRIBE){
                    parser.parseMySubscribes(s,classId, handler);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Same rule as in toggleSubscribe: the toast appears only when the failure did not
                // come from onSuccess.
                if(!isOnCallback){
                    ToastHelper toastHelper = ToastHelper.getInstance();
                    toastHelper.showToast(context.getString(R.string.data_error),
                            context);
                }
                Message msg = new Message();
                msg.what = AppConfig.limit;
                handler.sendMessage(msg);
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
