/*
 * Measures and clears the app's file caches and reports the results to the Handler given at
 * construction. calculateCacheSize measures AppConfig.cacheDir on a new thread and posts the
 * formatted size with what 1. ClearCacheTask deletes several AppConfig directories and both image
 * caches in the background, then posts what 789. Both paths send to the handler field, so they
 * need the constructor that takes a Handler.
 */
package com.eldero.android.product.application.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.util.ImageLoaderHelper;

import java.io.File;
import java.text.DecimalFormat;

import org.xutils.x;

public class CacheManager {

	private Handler handler;
	
	public CacheManager(Handler handler){
		this.handler = handler;
	}
	
	public CacheManager(){
	}
	
	public void calculateCacheSize() {
		new Thread() {
			@Override
			public void run() {
				// A size of 1 MB or more prints as MB, so 2.5 gives "2.50MB" and 1234.5 gives
				// "1,234.50MB". A smaller nonzero size is converted to KB, so 0.5 gives
				// "512.00KB". Zero gives an empty string.
				DecimalFormat df = new DecimalFormat("#,##0.00");
				double filesize = 0;
				String fileString = "";
				File file = new File(AppConfig.cacheDir);
				// The directory is created when it is missing, so the size lookup always has a
				// folder to measure.
				if (!file.exists())
					file.mkdirs();
				filesize = FileUtils.getFileSizeMb(file);
				if (filesize >= 1) {
					fileString = df.format(filesize) + "MB";
				} else if (filesize != 0) {
					fileString = df.format(filesize * 1024) + "KB";
				} else {
					fileString = "";
				}
				Message message = new Message();
				message.obj = fileString;
				message.what = 1;
				// The message is sent from the worker thread; sendMessage queues it on the
				// handler's looper, so handleMessage runs on that thread.
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 异步清理缓存
	 */
	public class ClearCacheTask extends AsyncTask<String, Integer, String> {

		/**
		 * params is passed on to clearCache, which ignores it, and the result is always "success".
		 */
		protected String doInBackground(String... params) {
			//清理所有文件缓存
			clearCache(params);
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground. Since the result is always "success",
			// the 789 message is always sent.
			onClearFinished(result);
			super.onPostExecute(result);
		}

		/**
		 * 清理缓存
		 */
		protected String clearCache(String... params) {
			// Each directory is deleted through FileUtils.deleteFile, then both the Universal
			// Image Loader cache and the xUtils image cache are cleared.
			FileUtils.deleteFile(AppConfig.splashPicDir);
			FileUtils.deleteFile(AppConfig.infoPicDir);
			FileUtils.deleteFile(AppConfig.downloadDir);
			FileUtils.deleteFile(AppConfig.articleDir);
			FileUtils.deleteFile(AppConfig.updateDir);
			ImageLoaderHelper.clearCaches();
			x.image().clearCacheFiles();
			return "success";
		}

		/**
		 * 清理完毕任务
		 */
		protected void onClearFinished(String result) {
			if ("success".equals(result)) {
				Message message = new Message();
				message.what = 789;
				handler.sendMessage(message);
			}
		}
	}
}
