/*
 * Manages the splash image: it reads saved splash records from the xUtils database, requests fresh
 * splash data over HTTP and downloads the image into one of two numbered cache folders. The
 * "index" preference names the folder in use; when SplashParser returns new entries, loadSplash
 * switches the index to the other folder, empties that folder and downloads into it, so the
 * previously indexed folder's files are left in place. The caller learns the outcome only through
 * the Handler it passes in: what 123 after a download attempt, and 456 on failure, on cancellation
 * or when nothing needs fetching. With no network, no message is sent at all.
 */
package com.eldero.android.product.base.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.util.BitmapUtils;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.product.base.cache.FlagDao;
import com.eldero.android.product.config.UrlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 开屏管理者
 */
public class SplashManager {

	private DbManager.DaoConfig daoConfig;
	private DbManager db;

	private Context context;
	/**
	 * Body of the last successful response; it is written in onSuccess just before being parsed
	 * and is an empty string until then.
	 */
	private String splashResponse = "";// 开屏图片的请求响应内容

	public SplashManager(Context context) {
		this.context = context;
		// Opens the database with this name, version 4 and transactions allowed; db is then handed
		// to FlagDao and SplashParser, so all of them work on this one handle.
		daoConfig = new DbManager.DaoConfig().setDbName("jiangxigs.db")
				.setDbVersion(4).setAllowTransaction(true);
		db = x.getDb(daoConfig);
	}

	/**
	 * 返回本地缓存文件夹中的开屏图片路径，文件夹不存在时创建
	 */
	public List<String> getCachedImagePaths() {
		// Defaults to 1 when no index is stored; this class only ever writes 1 or 2 back.
		int splashDirIndex = (Integer) PreferenceUtils.getPreference(context,
				"index", 1);

		List<String> imgPathList = new ArrayList<String>();
		// The folder path is splashPicDir + index + "/", so index 2 gives splashPicDir + "2/". On
		// first use the folder is created and an empty list is returned.
		File file = new File(AppConfig.splashPicDir + splashDirIndex + "/");
		if (!file.exists()) {
			file.mkdirs();
		} else {
			// File.list() returns null when the path is not a readable directory; that case and an
			// empty folder both give an empty list.
			String[] picNames = file.list();

			if (picNames == null || picNames.length <= 0) {
				// 什么都不做
			} else {
				// 文件夹不为空时遍历其中文件
				for (int i = 0; i < picNames.length; i++) {
					imgPathList.add(AppConfig.splashPicDir + splashDirIndex
							+ "/" + picNames[i]);
				}
			}
		}
		return imgPathList;
	}

	/**
	 * 从数据库读取本地保存的开屏信息
	 * 
	 * @return 开屏信息列表
	 */
	public List<SplashEntity> loadSavedSplashes() {
		List<SplashEntity> splashlist = new ArrayList<SplashEntity>();

		try {
			// If the query throws, the empty list created above is returned; otherwise findAll's
			// result is returned as it is.
			List<SplashEntity> splashListTemp = db.selector(SplashEntity.class)
					.findAll();
			splashlist = splashListTemp;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return splashlist;
	}

	/**
	 * 异步保存图片至本地的线程
	 * 
	 * @param handler
	 *            :UI线程中传过来的handler
	 * @param splashList
	 *            :开屏信息列表
	 * @param splashDirIndex
	 *            :当前保存的文件夹所在位置
	 */
	public void cacheSplashImages(final Handler handler,
			final List<SplashEntity> splashList, final int splashDirIndex) {
		// The download runs on a new thread so that it stays off the UI thread; the Handler then
		// delivers the message on its own Looper thread.
		new Thread() {
			@Override
			public void run() {
				// loadSplash only calls this with a non-empty list. Only entry 0 is fetched, and
				// it is saved as "splash0" in the target folder.
				int i = 0; // 只取数组中第一张图
				BitmapUtils.downloadAndSave(splashList.get(i).getInfoImg(),
						AppConfig.splashPicDir + splashDirIndex + "/",
						"splash" + i);
				Message msg = new Message();
				// Sent once downloadAndSave returns; this code does not check whether the download
				// succeeded.
				msg.what = 123;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 先读取本地保存的开屏信息，再请求最新的开屏信息并进行解析（同时保存至本地数据库）；
	 * 若解析出的图片列表不为空，则切换缓存文件夹并下载图片；
	 * 若列表为空，但本地有开屏信息且文件夹中图片数目与之不符，则重新下载本地开屏信息中的图片；
	 * 其他情况发送456消息。无网络时不进行任何操作。
	 * 
	 * @param handler
	 *            :UI线程中的handler，接收图片保存完成(123)或无需下载(456)的消息
	 */
	public void loadSplash(final Handler handler) {
		// 本地缓存的开屏信息
		final List<SplashEntity> savedSplashes = loadSavedSplashes();

		// 获取flag
		FlagDao flagDao = new FlagDao(context, db);
		// SplashParser stores the response's "flag" under these same two keys, so the next request
		// carries the flag from the last response.
		String flag = flagDao.getFlag("1", "5");
		String url = UrlBuilder.getInstance().buildSplashUrl(flag);
		// 判断网络连接情况
		if (NetworkUtils.isNetworkAvailable(AppConfig.context)) {
			RequestParams splashParams = new RequestParams(url);
			x.http().get(splashParams, new Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException arg0) {
					Message msg = new Message();
					msg.what = 456;
					handler.sendMessage(msg);
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					Message msg = new Message();
					msg.what = 456;
					handler.sendMessage(msg);
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String result) {
					splashResponse = result;
					// The index is read again when the response arrives, not when the request was
					// sent.
					int splashDirIndex = (Integer) PreferenceUtils
							.getPreference(context, "index", 1);
					// 显示的图片路径，检测本地文件夹中图片数目
					String[] picNames = new String[] {};
					File file = new File(AppConfig.splashPicDir
							+ splashDirIndex + "/");
					if (!file.exists()) {
						file.mkdirs();
					} else {
						picNames = file.list();
					}

					List<SplashEntity> splashList = new ArrayList<SplashEntity>();
					SplashParser splashParser = new SplashParser(context, db);
					splashList = splashParser.parseSplashData(splashResponse);
					// 判断接口解析出的列表是否为空
					if (splashList.size() != 0 && splashList != null) {
						int currentDirIndex = 1;// 将要保存的文件夹的位置
						// The index flips between the two folders: a stored 1 becomes 2, and any
						// other value becomes 1. The new index is saved before the download, so
						// getCachedImagePaths points to the emptied folder until the image
						// arrives.
						if (splashDirIndex == 1) {
							currentDirIndex = 2; // 跳向另外一个文件夹
						} else {
							currentDirIndex = 1;
						}
						// 更改PreferenceUtils中的index
						PreferenceUtils.setPreference(context, "index",
								currentDirIndex);

						// 删除该文件夹下所有文件
						FileUtils.deleteFile(AppConfig.splashPicDir
								+ currentDirIndex + "/");

						// 缓存图片
						cacheSplashImages(handler, splashList, currentDirIndex);
					} else if (savedSplashes != null && savedSplashes.size() > 0
							&& (picNames == null
									|| picNames.length != savedSplashes.size())) {
						// 本地有开屏信息，但文件夹中图片数目与之不符时重新缓存
						cacheSplashImages(handler, savedSplashes,
								splashDirIndex);
					} else {
						// Reached when nothing new was parsed and either nothing is saved or the
						// current folder already holds as many files as there are saved entries.
						Message msg = new Message();
						msg.what = 456;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}
}
