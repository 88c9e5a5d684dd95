/*
 * Serves the offline screens from the local database: chosen categories, paged article lists sent
 * as message 123, and a full wipe that signals 100. Each call creates a new OfflineDbHelper2.
 */
package com.eldero.android.product.base.offlineDownLoad.model.service;

import android.content.Context;
import android.os.Handler;

import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.product.base.offlineDownLoad.db.OfflineDbHelper2;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineCategory;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineInfo;
import com.eldero.android.product.config.AppConfig;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地离线数据：我的分类、分类下的信息分页（123），以及清除所有离线数据（100）。
 */
public class OfflineDataManager {
    private Context context;
    private Handler handler;

    public OfflineDataManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 我选择的分类，按选择时的顺序
     */
    public ArrayList<OfflineCategory> getCategories() {
        // A null id makes getMyCategories return every chosen row in sortorder.
        return new OfflineDbHelper2(context).getMyCategories(null);
    }

    public ArrayList<OfflineCategory> getCategoriesById(String id) {
        return new OfflineDbHelper2(context).getMyCategories(id);
    }

    /**
     * 当前已选择（已下载或待下载）的分类
     */
    public ArrayList<OfflineCategory> getDownloadedList() {
        // Returns the same rows as getCategories, including categories whose download date is
        // still empty.
        return getCategories();
    }

    /**
     * 在工作线程中清除我的分类、信息列表以及下载和解压的文件，完成后由 timer 每 20ms 向 h 发送 100，
     * 直到调用方取消 timer。
     */
    public void clearDownloads(final Timer timer, final Context ctx, final Handler h) {
        // A new thread runs the database deletes and the recursive file deletes off the calling
        // thread.
        new Thread() {
            @Override
            public void run() {
                // The database rows are cleared before the two directories, so no category still
                // shows a download date after its files are gone.
                new OfflineDbHelper2(ctx).clearMine();
                FileUtils.deleteFile(AppConfig.filesDir);
                FileUtils.deleteFile(AppConfig.dataDir);
                // The first 100 is sent at once and then every 20 ms.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        h.sendEmptyMessage(100);
                    }
                }, 0, 20);
            }
        }.start();
    }

    /**
     * 分类 cateId 下第 pageNo 页（从 1 开始）的信息，以 123 发送给构造时的 handler
     */
    public void requestInfoList(String cateId, int pageSize, int pageNo) {
        // The offset is (pageNo-1)*pageSize. Example: pageNo 3 with pageSize 20 reads from offset
        // 40; pageNo 1 reads from 0.
        ArrayList<OfflineInfo> list = new OfflineDbHelper2(context).getInfos(cateId, pageSize, (pageNo - 1) * pageSize);
        // The query runs on the calling thread, and the message obj is the list, which is empty
        // past the last page.
        handler.sendMessage(handler.obtainMessage(123, list));
    }
}
