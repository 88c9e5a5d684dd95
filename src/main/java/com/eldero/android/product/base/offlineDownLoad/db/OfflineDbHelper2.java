/*
 * Reads and writes three SQLite tables through the inherited db field: offline_all holds the full
 * server category list, offline_my holds the chosen categories with version, update flag and
 * download date, and offline_info holds the articles of each category. saveAllCategories,
 * saveSelectedList and saveInfos each delete the old rows and insert the new list inside one
 * transaction. Each list index is stored as sortorder, so reads ordered by sortorder return the
 * saved order. A category counts as downloaded only after saveDownloadDate writes a non-empty
 * date. deleteAll blanks those dates, while clearMine also removes the selection.
 */
package com.eldero.android.product.base.offlineDownLoad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineCategory;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineInfo;

import java.util.ArrayList;

/**
 * 离线分类的读写：所有分类、我选择的分类及其下载状态、各分类的信息列表。
 */
public class OfflineDbHelper2 extends OfflineDbHelper {

    /**
     * Every method uses the superclass's db field, and nothing in this class opens or closes it.
     */
    public OfflineDbHelper2(Context context) {
        super(context);
    }

    /**
     * 该分类是否记录了下载日期
     */
    public boolean isDownloaded(String id) {
        // A missing row and a null or empty date both give false; saveSelectedList and deleteAll
        // write "" to mark a category as not downloaded.
        Cursor cursor = db.rawQuery("SELECT downloaddate FROM offline_my WHERE id = ?", new String[]{id});
        try {
            return cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0));
        } finally {
            // The finally block closes the cursor even if getString throws.
            cursor.close();
        }
    }

    /**
     * Only the version column changes, one update per category with no transaction. An id with no
     * offline_my row matches zero rows and is skipped, not inserted.
     */
    public void updateVersions(ArrayList<OfflineCategory> list) {
        for (OfflineCategory category : list) {
            ContentValues values = new ContentValues();
            values.put("version", category.getVersion());
            db.update("offline_my", values, "id = ?", new String[]{category.getId()});
        }
    }

    /**
     * 下载完成后写回该分类的版本，更新标志清零（下载日期随后由 saveDownloadDate 写入）
     */
    public void updateCategory(OfflineCategory category) {
        ContentValues values = new ContentValues();
        values.put("version", category.getVersion());
        // Resets the flag to "0", the same value saveSelectedList gives new rows.
        values.put("updateflag", "0");
        db.update("offline_my", values, "id = ?", new String[]{category.getId()});
    }

    public void saveDownloadDate(String id, String date) {
        ContentValues values = new ContentValues();
        values.put("downloaddate", date);
        // If the id has no row, nothing is written.
        db.update("offline_my", values, "id = ?", new String[]{id});
    }

    public void setUpdateFlag(String id, String flag) {
        ContentValues values = new ContentValues();
        values.put("updateflag", flag);
        db.update("offline_my", values, "id = ?", new String[]{id});
    }

    /**
     * 全部重新下载前清除已下载的内容（保留我选择的分类）
     */
    public void deleteAll() {
        // Article rows go first. Then every offline_my row gets an empty date, so isDownloaded is
        // false for all of them, while the selection, versions and update flags stay.
        db.delete("offline_info", null, null);
        ContentValues values = new ContentValues();
        values.put("downloaddate", "");
        db.update("offline_my", values, null, null);
    }

    /**
     * 清除我选择的分类和已下载的内容
     */
    public void clearMine() {
        db.delete("offline_info", null, null);
        // Unlike deleteAll, this also drops the selection, so getMyCategories returns an empty
        // list afterwards.
        db.delete("offline_my", null, null);
    }

    public ArrayList<OfflineCategory> getAllCategories() {
        ArrayList<OfflineCategory> list = new ArrayList<OfflineCategory>();
        // sortorder is the list index written by saveAllCategories, so the server's order comes
        // back unchanged.
        Cursor cursor = db.rawQuery("SELECT id, name, version FROM offline_all ORDER BY sortorder", null);
        while (cursor.moveToNext()) {
            OfflineCategory category = new OfflineCategory();
            category.setId(cursor.getString(0));
            category.setName(cursor.getString(1));
            category.setVersion(cursor.getString(2));
            list.add(category);
        }
        cursor.close();
        return list;
    }

    public void saveAllCategories(ArrayList<OfflineCategory> list) {
        db.beginTransaction();
        try {
            // The delete and inserts share a transaction, so an exception before
            // setTransactionSuccessful rolls back the delete and the old list remains.
            db.delete("offline_all", null, null);
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("id", list.get(i).getId());
                values.put("name", list.get(i).getName());
                values.put("version", list.get(i).getVersion());
                // For example, the third category in the list gets sortorder 2.
                values.put("sortorder", i);
                db.insert("offline_all", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 用设置页选择的分类替换我的分类（尚未下载，版本为服务器版本）
     */
    public void saveSelectedList(ArrayList<OfflineCategory> list) {
        db.beginTransaction();
        try {
            // Every new row starts with updateflag "0" and an empty date. A category that was
            // downloaded before is stored as not downloaded again.
            db.delete("offline_my", null, null);
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("id", list.get(i).getId());
                values.put("name", list.get(i).getName());
                values.put("version", list.get(i).getVersion());
                values.put("updateflag", "0");
                values.put("downloaddate", "");
                values.put("sortorder", i);
                db.insert("offline_my", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 我的分类，按选择时的顺序；id 为 null 时返回全部
     */
    public ArrayList<OfflineCategory> getMyCategories(String id) {
        ArrayList<OfflineCategory> list = new ArrayList<OfflineCategory>();
        // With a null id, all rows come back in selection order. With an id, only matching rows
        // come back, without an ORDER BY.
        Cursor cursor = id == null
                ? db.rawQuery("SELECT id, name, version, updateflag, downloaddate FROM offline_my ORDER BY sortorder", null)
                : db.rawQuery("SELECT id, name, version, updateflag, downloaddate FROM offline_my WHERE id = ?", new String[]{id});
        while (cursor.moveToNext()) {
            OfflineCategory category = new OfflineCategory();
            category.setId(cursor.getString(0));
            category.setName(cursor.getString(1));
            category.setVersion(cursor.getString(2));
            category.setUpdateFlag(cursor.getString(3));
            category.setDownloadDate(cursor.getString(4));
            // Every row of offline_my is a chosen category, so the select flag is always "1" here.
            category.setSelectFlag("1");
            list.add(category);
        }
        cursor.close();
        return list;
    }

    /**
     * 用分类 json 中的信息替换该分类的信息列表
     */
    public void saveInfos(String resourceId, ArrayList<OfflineInfo> list) {
        db.beginTransaction();
        try {
            // Only this resource's rows are removed, so other categories' articles are kept.
            db.delete("offline_info", "resourceid = ?", new String[]{resourceId});
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("infoid", list.get(i).getInfoId());
                values.put("resourceid", resourceId);
                values.put("title", list.get(i).getTitle());
                values.put("time", list.get(i).getTime());
                values.put("source", list.get(i).getSource());
                // Read marks are reset to 0, so saving a category again makes all of its articles
                // unread.
                values.put("isread", 0);
                values.put("sortorder", i);
                // CONFLICT_REPLACE means a row rejected by a table constraint replaces the
                // conflicting row instead of failing the insert.
                db.insertWithOnConflict("offline_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<OfflineInfo> getInfos(String resourceId, int limit, int offset) {
        ArrayList<OfflineInfo> list = new ArrayList<OfflineInfo>();
        // Example: limit 20 and offset 40 return the 41st to 60th articles of that category in
        // sortorder.
        Cursor cursor = db.rawQuery("SELECT infoid, title, time, source, isread FROM offline_info WHERE resourceid = ?"
                + " ORDER BY sortorder LIMIT ? OFFSET ?", new String[]{resourceId, String.valueOf(limit), String.valueOf(offset)});
        while (cursor.moveToNext()) {
            OfflineInfo info = new OfflineInfo();
            info.setInfoId(cursor.getString(0));
            info.setTitle(cursor.getString(1));
            info.setTime(cursor.getString(2));
            info.setSource(cursor.getString(3));
            // Only a stored 1 counts as read; any other value gives false.
            info.setRead(cursor.getInt(4) == 1);
            list.add(info);
        }
        cursor.close();
        return list;
    }
}
