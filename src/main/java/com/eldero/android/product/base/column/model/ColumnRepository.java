/*
 * Reads, writes and syncs per-channel column rows in the local xUtils database and reports results
 * through a Handler. The load methods query on a new background thread and post a message with
 * what 123 carrying a list or a Bundle; the save methods write on a background thread and post
 * nothing; the find methods query on the caller's thread and return the list. The sync, refresh
 * and update methods look up a stored flag, build a URL and go through requestColumns, whose HTTP
 * callback hands the body to ColumnResponseParser. That callback reads currentChannelId and
 * loadMode when it runs, so a second request started before the first response arrives changes the
 * values the first response is parsed with.
 */
package com.eldero.android.product.base.column.model;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.cache.FlagDao;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ColumnRepository {

    /**
     * Opened in the constructor and shared with FlagDao and with each ColumnResponseParser this
     * repository creates.
     */
    private DbManager dbManager;
    private DbManager.DaoConfig daoConfig;

    //    子栏目数据多种加载方式所对应的状态常量
    public static int TYPE_DEFAULT = 0; //默认加载方式
    /**
     * Set to "2" by loadVisibleColumns, loadAllColumns and syncColumns and to "3" by the find,
     * refresh and update methods; the latest value selects the stored flag and is passed to the
     * parser.
     */
    private String loadMode;    //加载模式状标识
    /**
     * Routes a response to parseColumnResponseWithResult, which returns parsed rows without
     * storing them; TYPE_DEFAULT routes to parseColumnResponse, which stores them.
     */
    public static int TYPE_FLAGGED = 111;

    /**
     * Receives every posted message; only the two-argument constructor sets it.
     */
    private Handler handler;
    /**
     * Set by the three network methods and read inside the HTTP callback, so it holds the channel
     * of the latest request.
     */
    private String currentChannelId;
    private Activity activity;

    public ColumnRepository(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // Both constructors open the same database name and version with transactions allowed.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("jiangxigs.db")
                .setDbVersion(4)
                .setAllowTransaction(true);
        dbManager = x.getDb(daoConfig);
    }

    public ColumnRepository(Activity activity) {
        this.activity = activity;
        daoConfig = new DbManager.DaoConfig()
                .setDbName("jiangxigs.db")
                .setDbVersion(4)
                .setAllowTransaction(true);
        dbManager = x.getDb(daoConfig);
    }

    /**
     * 获取父频道可见栏目的列表
     *
     * @param channelId
     */
    public void loadVisibleColumns(final String channelId) {
        loadMode = "2";
        new Thread() {
            @Override
            public void run() {
                List<ColumnEntity> cates = new ArrayList<>();
                try {
                    // Waits 500 ms before querying; an interrupt or a query failure falls into the
                    // catch, and the empty list is still posted.
                    Thread.sleep(500);
                    List<ColumnEntity> columns = dbManager.selector(ColumnEntity.class).where("channelid", "=", channelId).and("isShow", "=", "1").orderBy("orderid").findAll();
                    // A null or empty result keeps the new empty list, so the receiver always gets
                    // a non-null list.
                    if (columns != null && columns.size() > 0) {
                        cates = columns;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                android.os.Message message = new android.os.Message();
                message.what = 123;
                message.obj = cates;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 获取全部栏目信息
     *
     * @param channelId
     */
    public void loadAllColumns(final String channelId) {
        loadMode = "2";
        new Thread() {
            @Override
            public void run() {
                List<ColumnEntity> cates = new ArrayList<>();
                try {
                    Thread.sleep(500);
                    // Same as loadVisibleColumns but without the isShow filter, so hidden columns
                    // are included.
                    List<ColumnEntity> columns = dbManager.selector(ColumnEntity.class).where("channelid", "=", channelId).orderBy("orderid").findAll();
                    if (columns != null && columns.size() > 0) {
                        cates = columns;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                android.os.Message message = new android.os.Message();
                message.what = 123;
                message.obj = cates;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 分别获取显示与隐藏栏目列表
     *
     * @param channelId
     */
    public void loadColumnsSplitByVisibility(final String channelId) {
        new Thread() {
            @Override
            public void run() {
                ArrayList<ColumnEntity> noShowList = new ArrayList<>();
                ArrayList<ColumnEntity> isShowList = new ArrayList<>();
                try {
                    // Hidden rows are queried first, then visible ones; if the first query throws,
                    // both lists stay empty, and if only the second throws, only the hidden list
                    // is filled.
                    List<ColumnEntity> columns = dbManager.selector(ColumnEntity.class).where("channelid", "=", channelId).and("isShow", "=", "0").orderBy("orderid").findAll();
                    List<ColumnEntity> columns1 = dbManager.selector(ColumnEntity.class).where("channelid", "=", channelId).and("isShow", "=", "1").orderBy("orderid").findAll();
                    if (columns != null && columns.size() > 0) {
                        noShowList.addAll(columns);
                    }
                    if (columns1 != null && columns1.size() > 0) {
                        isShowList.addAll(columns1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both lists go in as ArrayList under the keys noShowList and isShowList, which
                // relies on ColumnEntity being Serializable.
                Bundle bundle = new Bundle();
                bundle.putSerializable("noShowList", noShowList);
                bundle.putSerializable("isShowList", isShowList);
                android.os.Message message = new android.os.Message();
                message.what = 123;
                message.obj = bundle;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 记录子栏目编辑后的序列;
     * 删除该父频道下的所有栏目后按新顺序重新保存
     *
     * @param orderColumnList
     * @param channelId
     */
    public void saveColumnOrder(final List<ColumnEntity> orderColumnList, final String channelId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Every row of the channel is deleted first, so any column missing from the
                    // list is dropped; the list order then becomes orderid 1000 plus the index,
                    // e.g. the third entry gets 1002.
                    dbManager.delete(ColumnEntity.class, WhereBuilder.b("channelid", "=", channelId));
                    for (int i = 0; i < orderColumnList.size(); i++) {
                        ColumnEntity entity = orderColumnList.get(i);
                        // Mutates the caller's entities, so their orderid changes in memory as
                        // well.
                        entity.setOrderid(1000 + i);
                        dbManager.save(entity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 记录某个栏目的状态; 更新该栏目的数据即可;
     *
     * @param columnEntity
     * @param channelId
     */
    public void saveColumn(final ColumnEntity columnEntity, final String channelId) {
        if (columnEntity != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Removes the row with the same resourceid in this channel before saving,
                        // so the entity replaces it instead of adding a second copy; a null entity
                        // starts no thread.
                        dbManager.delete(ColumnEntity.class, WhereBuilder.b("resourceid", "=", columnEntity.getResourceId()).and("channelid", "=", channelId));
                        dbManager.save(columnEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        }
    }

    /**
     * 直接从数据库读取子栏目信息
     *
     * @param channelId channelId
     * @param parId     父栏目ID
     * @return cates
     */
    public List<ColumnEntity> findColumns(String channelId, String parId) {
        loadMode = "3";
        // No match or a DbException returns an empty list, never null.
        List<ColumnEntity> cates = new ArrayList<>();
        try {
            List<ColumnEntity> columns = dbManager.selector(ColumnEntity.class).where("parid", "=", parId).and("channelid", "=", channelId).orderBy("orderid").findAll();
            if (columns != null && columns.size() > 0) {
                cates = columns;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cates;
    }

    /**
     * 直接从数据库读取子栏目信息,并已经根据"orderId"排序
     *
     * @param parId 父栏目ID
     * @return cates
     */
    public List<ColumnEntity> findColumnsByParent(String parId) {
        loadMode = "3";
        List<ColumnEntity> cates = new ArrayList<>();
        try {
            // Unlike findColumns, matches parid across all channels.
            List<ColumnEntity> columns = dbManager.selector(ColumnEntity.class).where("parid", "=", parId).orderBy("orderid").findAll();
            if (columns != null && columns.size() > 0) {
                cates = columns;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cates;
    }

    /**
     * 同步父频道下的子栏目信息
     *
     * @param channelId 父频道ID
     */
    public void syncColumns(String channelId) {
        currentChannelId = channelId;
        loadMode = "2";
        // The flag stored for this channel and mode goes into the request URL; the parser later
        // saves the response's flag.
        String flag = new FlagDao(activity, dbManager).getFlag(channelId, loadMode);
        String url = UrlBuilder.getInstance().buildChannelCatesUrl(channelId, flag);
        requestColumns(url, TYPE_DEFAULT);
    }

    /**
     * 刷新栏目信息
     *
     * @param channelId 父频道ID
     */
    public void refreshColumns(String channelId) {
        // Same flow as syncColumns but with mode "3" and the cates URL, so the flag is read and
        // later saved under mode "3".
        currentChannelId = channelId;
        loadMode = "3";
        String flag = new FlagDao(activity, dbManager).getFlag(channelId, loadMode);
        String url = UrlBuilder.getInstance().buildCatesUrl(channelId, flag);
        requestColumns(url, TYPE_DEFAULT);
    }

    /**
     * 更新栏目状态
     *
     * @param channelId
     * @param resourceId
     * @param categoryStatus
     */
    public void updateColumnState(String channelId, String resourceId, String categoryStatus) {
        currentChannelId = channelId;
        loadMode = "3";
        String flag = new FlagDao(activity, dbManager).getFlag(channelId, loadMode);
        String url = UrlBuilder.getInstance().buildCatesOrderedUrl(channelId, flag, resourceId, categoryStatus);

        // The request type depends on resourceId: "1" stores the response, "2" returns parsed rows
        // without storing them, and any other value sends no request.
        if ("1".equals(resourceId)) {
            requestColumns(url, TYPE_DEFAULT);
        } else if ("2".equals(resourceId)) {
            requestColumns(url, TYPE_FLAGGED);
        }
    }

    /**
     * 请求栏目数据并按请求类型交给解析器处理
     *
     * @param url
     * @param requestType
     */
    public void requestColumns(String url, final int requestType) {
        // A requestType other than TYPE_DEFAULT or TYPE_FLAGGED ignores a successful response and
        // posts nothing.
        final RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String results) {
                ColumnResponseParser parser = new ColumnResponseParser(activity, dbManager);
                if (requestType == TYPE_DEFAULT) {
                    parser.parseColumnResponse(results, handler, currentChannelId, loadMode);
                } else if (requestType == TYPE_FLAGGED) {
                    parser.parseColumnResponseWithResult(results, handler, currentChannelId, loadMode, requestType);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The toast appears only when isOnCallback is false; AppConfig.limit is posted
                // either way, so the receiver hears of every failure.
                if (!isOnCallback) {
                    ToastHelper.getInstance().showToast(activity.getString(R.string.data_error), activity);
                }
                android.os.Message message = new android.os.Message();
                message.what = AppConfig.limit;
                handler.sendMessage(message);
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
