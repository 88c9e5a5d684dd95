/*
 * Keeps the shelf tree in reader.db, one reader_shelf row per category or book, linked by parid.
 * saveShelfList replaces the tree from the server but carries over local download state and local
 * version. updateShelf writes single entries, and getShelfList reads one level. Each method opens
 * the database and closes it before returning.
 */
package com.eldero.android.product.base.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldero.android.product.base.reader.model.entity.ShelfEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书架数据库：reader_shelf 表保存整棵分类/图书树及每本书的本地下载状态和本地版本
 */
public class ShelfDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "reader.db";
    /**
     * Raising this version runs onUpgrade.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "reader_shelf";

    public ShelfDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, parid TEXT, name TEXT, type TEXT,"
                + " categoryname TEXT, imageurl TEXT, version TEXT, localversion TEXT, downloadstate TEXT,"
                + " sortorder INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, losing every download state and local version.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    //按 id 写回一条书架记录（下载状态、本地版本等）
    public void updateShelf(ShelfEntity entity) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = toValues(entity);
        // update returns the number of changed rows. Zero means the id is new, so the row is
        // inserted instead.
        if (db.update(TABLE, values, "id = ?", new String[]{entity.getId()}) == 0) {
            // MAX_VALUE puts the new row after every row from saveShelfList. Ties among such rows
            // fall back to rowid order in getShelfList.
            values.put("sortorder", Integer.MAX_VALUE);
            db.insert(TABLE, null, values);
        }
        db.close();
    }

    /**
     * 用服务器返回的整棵树替换表内容。已有记录的本地下载状态保留；已下载（或正在下载）的书保留本地版本，
     * 其余记录的本地版本等于服务器版本（本地没有旧文件，无需提示更新）。
     */
    public void saveShelfList(List<ShelfEntity> list) {
        SQLiteDatabase db = getWritableDatabase();
        HashMap<String, String[]> local = new HashMap<String, String[]>();
        // Local state is read before the delete below, since the delete removes it.
        Cursor cursor = db.query(TABLE, new String[]{"id", "downloadstate", "localversion"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            local.put(cursor.getString(0), new String[]{cursor.getString(1), cursor.getString(2)});
        }
        cursor.close();
        db.beginTransaction();
        try {
            // The delete and inserts share a transaction, so an exception rolls back to the old
            // tree.
            db.delete(TABLE, null, null);
            for (int i = 0; i < list.size(); i++) {
                ShelfEntity entity = list.get(i);
                String[] old = local.get(entity.getId());
                // A row with any state other than "0" keeps its state and local version; a null
                // state is kept too. Example: a book stored as "1" with localversion v1, now
                // served as v2, gets version v2 and localversion v1.
                if (old != null && !"0".equals(old[0])) {
                    // The passed entities are changed in place, so the caller's list matches what
                    // was stored.
                    entity.setDownloadState(old[0]);
                    entity.setLocalVersion(old[1]);
                } else {
                    entity.setDownloadState("0");
                    // New or not-downloaded rows get state "0" and a local version equal to the
                    // server version.
                    entity.setLocalVersion(entity.getVersion());
                }
                ContentValues values = toValues(entity);
                values.put("sortorder", i);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    //某一层（parid）的全部条目，按服务器顺序
    public ArrayList<ShelfEntity> getShelfList(String parId) {
        ArrayList<ShelfEntity> list = new ArrayList<ShelfEntity>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows with the same sortorder are ordered by insertion rowid.
        Cursor cursor = db.query(TABLE, null, "parid = ?", new String[]{parId}, null, null, "sortorder, rowid");
        while (cursor.moveToNext()) {
            ShelfEntity entity = new ShelfEntity();
            // The query selects all columns, so each value is found by column name.
            entity.setId(cursor.getString(cursor.getColumnIndex("id")));
            entity.setParId(cursor.getString(cursor.getColumnIndex("parid")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setType(cursor.getString(cursor.getColumnIndex("type")));
            entity.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryname")));
            entity.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
            entity.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            entity.setLocalVersion(cursor.getString(cursor.getColumnIndex("localversion")));
            entity.setDownloadState(cursor.getString(cursor.getColumnIndex("downloadstate")));
            list.add(entity);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * sortorder is left out. saveShelfList sets it to the list index, updateShelf keeps it on
     * update, and updateShelf sets MAX_VALUE on insert.
     */
    private ContentValues toValues(ShelfEntity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.getId());
        values.put("parid", entity.getParId());
        values.put("name", entity.getName());
        values.put("type", entity.getType());
        values.put("categoryname", entity.getCategoryName());
        values.put("imageurl", entity.getImageUrl());
        values.put("version", entity.getVersion());
        values.put("localversion", entity.getLocalVersion());
        values.put("downloadstate", entity.getDownloadState());
        return values;
    }
}
