/*
 * Loads info-list entries for a Handler-driven screen from two sources: a local xUtils database
 * and HTTP requests. Cache loads run on a new background thread. They query InfoListEntity rows
 * for a resource, sometimes mark each row read when a matching InfoReadEntity exists, and post the
 * list to the handler. Network requests build a URL with UrlBuilder and pass it to fetchUrl, whose
 * mode constant picks an InfoListParser path for the response. Both constructors call initDb, so
 * db is ready before any other call, but only the two-argument constructor sets the handler that
 * every posting method needs. markRead writes the read records that later cache loads consult.
 */
package com.eldero.android.product.base.infoList.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.product.base.cache.FlagDao;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InfoListLoader {

    private Context context;
    private Handler handler;
    private DbManager db;
    private DbManager.DaoConfig daoConfig;
    /**
     * Set by requestList and requestResourceList, and copied by fetchUrl when each request starts;
     * requestDetail leaves it as the last list request set it.
     */
    private int displayType;

    /**
     * These values are passed as fetchUrl's mode to choose the response path, and MODE_SINGLE
     * doubles as the message what for detail results; they are not final, so reassigning one
     * changes dispatch everywhere.
     */
    public static int MODE_REFRESH = 0;
    public static int MODE_SINGLE = 111;
    public static int MODE_NEW_PAGE = 222;
    public static int MODE_APPEND = 333;
    public static int MODE_MORE = 444;

    public InfoListLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        initDb();
    }

    public InfoListLoader(Context context) {
        this.context = context;
        initDb();
    }

    /**
     * Calling this again replaces db with the manager x.getDb returns for a fresh config of the
     * same name and version 4.
     */
    public void initDb() {
        daoConfig = new DbManager.DaoConfig()
                .setDbName("jiangxigs.db")
                .setDbVersion(4)
                .setAllowTransaction(true)
                .setDbUpgradeListener(null);
        db = x.getDb(daoConfig);
    }

    /**
     * saveOrUpdate writes the record that the cache loaders later find with findById using the
     * same info id; a DbException is only printed, so the caller never learns that the write
     * failed.
     */
    public void markRead(String infoId) {
        try {
            InfoReadEntity readEntity = new InfoReadEntity();
            readEntity.setInfoid(infoId);
            readEntity.setRead(true);
            db.saveOrUpdate(readEntity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at most AppConfig.pageSize rows for one resource, sorted by topid and then orderid
     * as the orderBy flags set. Message 123 is always posted, with an empty list when there are no
     * rows or the query throws.
     */
    public void loadCachedList(final String resourceId) {
        new Thread() {
            @Override
            public void run() {
                List<InfoListEntity> infoList = new ArrayList<InfoListEntity>();
                try {
                    List list = db.selector(InfoListEntity.class)
                            .where("resourceid", "=", resourceId)
                            .and("mack", "=", "c")
                            .orderBy("topid", true)
                            .orderBy("orderid", false)
                            .limit(AppConfig.pageSize)
                            .findAll();
                    if (null != list && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            InfoListEntity entity = (InfoListEntity) list.get(i);
                            // One lookup per row, so a full page costs pageSize + 1 queries; a row
                            // counts as read whenever a record exists, whatever that record's own
                            // read field holds.
                            InfoReadEntity readEntity = db.findById(
                                    InfoReadEntity.class, entity.getInfoId());
                            if (null != readEntity) {
                                entity.setRead(true);
                            } else {
                                entity.setRead(false);
                            }
                            infoList.add(entity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posting after the try means that, if a later lookup throws, the handler still
                // receives the entities added before the failure.
                Message msg = new Message();
                msg.what = 123;
                msg.obj = infoList;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Each id contributes up to AppConfig.threadCount rows, concatenated in id order: "a,b" with
     * threadCount 3 yields up to 6 entries, a's first. The split runs on the calling thread, so a
     * null resourceId throws there rather than in the worker.
     */
    public void loadCachedLists(final String resourceId) {
        // resourceId holds several ids separated by commas
        final String[] resIds = resourceId.split(",");
        final List<InfoListEntity> infoList = new ArrayList<InfoListEntity>();
        new Thread() {
            @Override
            public void run() {
                try {
                    for (int j = 0; j < resIds.length; j++) {
                        List list = db.selector(InfoListEntity.class)
                                .where("resourceid", "=", resIds[j])
                                .and("mack", "=", "c")
                                .orderBy("topid", true)
                                .orderBy("orderid", false)
                                .limit(AppConfig.threadCount)
                                .findAll();
                        if (null != list && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                InfoListEntity entity = (InfoListEntity) list.get(i);
                                InfoReadEntity readEntity = db.findById(
                                        InfoReadEntity.class, entity.getInfoId());
                                if (null != readEntity) {
                                    entity.setRead(true);
                                } else {
                                    entity.setRead(false);
                                }
                                infoList.add(entity);
                            }
                        }
                    }
                    // The message is inside the try, so unlike loadCachedList, any exception means
                    // nothing is posted.
                    Message msg = new Message();
                    msg.what = 123;
                    msg.obj = infoList;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs the same query with AppConfig.maxRetries as the row limit and skips the read lookups,
     * so each entity's read flag stays as loaded; the result is posted as message 456.
     */
    public void loadCachedListOrEmpty(final String resourceId) {
        new Thread() {
            @Override
            public void run() {
                List<InfoListEntity> infoList = new ArrayList<InfoListEntity>();
                try {
                    List list = db.selector(InfoListEntity.class)
                            .where("resourceid", "=", resourceId)
                            .and("mack", "=", "c")
                            .orderBy("topid", true)
                            .orderBy("orderid", false)
                            .limit(AppConfig.maxRetries)
                            .findAll();
                    if (null != list && list.size() > 0) {
                        // The query's own result list is sent; when it is null or empty, the fresh
                        // empty list goes out instead.
                        infoList = (List<InfoListEntity>) list;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 456;
                msg.obj = infoList;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The FlagDao value stored under infoId and "4" goes into the URL. newPage picks the
     * maxRetries page size and MODE_NEW_PAGE; otherwise it uses pageSize and MODE_REFRESH.
     */
    public void requestList(String infoId, String orderId, String resourceId,
                            String topId, int requestType, boolean newPage) {
        // fetchUrl captures displayType when the request starts, so a later call does not change
        // how an earlier pending response is parsed.
        this.displayType = requestType;
        FlagDao flagDao = new FlagDao(context, db);
        String tempFlag = flagDao.getFlag(infoId, "4");
        if (newPage) {
            String infoListUrl = UrlBuilder.getInstance()
                    .buildInfoListUrl(infoId, orderId, resourceId, topId, tempFlag,
                            requestType, AppConfig.maxRetries);
            fetchUrl(infoListUrl, MODE_NEW_PAGE);
        } else {
            String infoListUrl = UrlBuilder.getInstance()
                    .buildInfoListUrl(infoId, orderId, resourceId, topId, tempFlag,
                            requestType, AppConfig.pageSize);
            fetchUrl(infoListUrl, MODE_REFRESH);
        }
    }

    public void requestDetail(String itemId, String resourceId) {
        String detailUrl = UrlBuilder.getInstance()
                .buildInfoDetailUrl(itemId, resourceId);
        fetchUrl(detailUrl, MODE_SINGLE);
    }

    /**
     * Only requestType 1 (MODE_APPEND) or 2 (MODE_MORE) issues a request; any other value builds
     * the URL but fetches nothing, even though displayType has already been updated.
     */
    public void requestResourceList(String resourceId, String resourcename,
                                    String topId, String orderId, int requestType, boolean newPage) {
        this.displayType = requestType;
        FlagDao flagDao = new FlagDao(context, db);
        String tempFlag = flagDao.getFlag(resourceId, "4");
        String infoListUrl = UrlBuilder.getInstance()
                .buildInfoListByTypeUrl(resourceId, resourcename, topId, orderId, tempFlag,
                        requestType, AppConfig.threadCount);
        if(requestType==1){
            fetchUrl(infoListUrl, MODE_APPEND);
        }else if(requestType==2){
            fetchUrl(infoListUrl, MODE_MORE);
        }
    }

    /**
     * Sends an asynchronous GET; on success the captured mode chooses whether the parser saves the
     * list, updates counts, parses only, or returns a single entity.
     */
    public void fetchUrl(String url, final int mode) {
        RequestParams params = new RequestParams(url);
        final int requestType = displayType;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                InfoListParser parser = new InfoListParser(context, db);
                if (mode == MODE_REFRESH || mode == MODE_NEW_PAGE) {
                    parser.parseAndSaveList(json, handler, requestType, mode);
                } else if (mode == MODE_SINGLE) {
                    // The new entity is discarded and replaced by parseEntity's result, so msg.obj
                    // is exactly what the parser returns.
                    InfoListEntity item = new InfoListEntity();
                    item = parser.parseEntity(json);
                    Message msg = new Message();
                    msg.what = MODE_SINGLE;
                    msg.obj = item;
                    handler.sendMessage(msg);
                }else if(mode==MODE_APPEND){
                    parser.parseAndUpdateCounts(json,handler, requestType, mode);
                }else if(mode==MODE_MORE){
                    parser.parseList(json, handler,requestType, mode);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure posts the same AppConfig.limit what with no obj, so the handler
                // cannot tell which request or mode failed.
                Message msg = new Message();
                msg.what = AppConfig.limit;
                handler.sendMessage(msg);
            }

            // A cancelled request posts nothing, so the handler receives neither data nor the
            // error message.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
