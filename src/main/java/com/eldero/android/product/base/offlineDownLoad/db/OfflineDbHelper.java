/*
 * Every instance opens its database through one static SQLiteOpenHelper and keeps the writable
 * database in db for subclasses. The helper is created lazily in the synchronized open and reused
 * while the application context stays the same. setRead sets isread to 1 on the offline_info rows
 * of one item.
 */
package com.eldero.android.product.base.offlineDownLoad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 离线下载数据库 offline.db：
 * offline_all 服务器提供的所有分类，offline_my 我选择的分类（含下载日期、更新标志），
 * offline_info 已下载分类下的信息列表。所有实例共用一个连接，可在工作线程中使用。
 */
public class OfflineDbHelper {

    /**
     * Shared by all instances; openContext records which context the helper was built for.
     */
    private static SQLiteOpenHelper openHelper;
    private static Context openContext;

    protected SQLiteDatabase db;

    public OfflineDbHelper(Context context) {
        db = open(context.getApplicationContext());
    }

    private static synchronized SQLiteDatabase open(Context appContext) {
        // Contexts are compared by identity, so one application context reuses one helper, and
        // later getWritableDatabase calls return that helper's already open database.
        if (openHelper == null || openContext != appContext) {
            // 换了应用上下文时另开连接；旧连接不关闭，仍在用它的工作线程可以做完
            openContext = appContext;
            openHelper = new SQLiteOpenHelper(appContext, "offline.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE offline_all (id TEXT PRIMARY KEY, name TEXT, version TEXT, sortorder INTEGER)");
                    db.execSQL("CREATE TABLE offline_my (id TEXT PRIMARY KEY, name TEXT, version TEXT, updateflag TEXT,"
                            + " downloaddate TEXT, sortorder INTEGER)");
                    // offline_info is keyed by the pair of infoid and resourceid, so the same item
                    // can appear under several resources.
                    db.execSQL("CREATE TABLE offline_info (infoid TEXT, resourceid TEXT, title TEXT, time TEXT, source TEXT,"
                            + " isread INTEGER, sortorder INTEGER, PRIMARY KEY (infoid, resourceid))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return openHelper.getWritableDatabase();
    }

    /**
     * 标记信息为已读
     */
    public void setRead(String infoId) {
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        // Matches on infoid alone, so every row with that infoid is marked read, whatever its
        // resourceid.
        db.update("offline_info", values, "infoid = ?", new String[]{infoId});
    }
}
