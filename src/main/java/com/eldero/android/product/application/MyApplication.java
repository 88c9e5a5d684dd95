/*
 * Sets up process-wide state when the app process starts. onCreate initializes xUtils and
 * AppConfig, reads the push setting from the "config_info" preferences, registers for push when it
 * is enabled, seeds the brightness preferences, builds the storage directories, and starts the
 * JS-SDK and the security library. The static fields it fills are read by other code afterwards.
 * initStorageDirs and initJsSdk depend on packageName and applicationContext being set first, so
 * they must run after onCreate assigns them.
 */
package com.eldero.android.product.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityInit;
import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.product.application.control.receiver.PushRegister;
import com.eldero.android.product.base.jssdk.ElderoJSSDK;
import com.eldero.android.product.base.reader.control.bookshelf.BookshelfFragment;

import java.io.File;

import org.xutils.x;

/**
 * Application 初始化程序
 */
public class MyApplication extends Application {

	/**
	 * Assigned in onCreate and null before that, so initJsSdk called any earlier would pass null.
	 */
	public static Context applicationContext;
	public static String packageName;
	/**
	 * Built by initStorageDirs; downloadDir and zipDir sit under offlineDir, while readerLoadDir
	 * is a sibling of it.
	 */
	public static String offlineDir;
	public static String downloadDir;
	public static String zipDir;
	public static String readerLoadDir;
	private static MyApplication instance = null;
	private SharedPreferences preferences;
	/**
	 * Read once at startup from "issetting_pushopen", defaulting to true when the key has never
	 * been written.
	 */
	private static boolean pushEnabled;
	private Handler settingHandler;

	private BookshelfFragment.ShelfHandler readerCallback = null;

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		x.Ext.setDebug(false);
		applicationContext = getApplicationContext();
		AppConfig.init(getPackageName(), applicationContext);
		instance = this;

		preferences = applicationContext.getSharedPreferences("config_info", Context.MODE_PRIVATE);
		//如果push开启主程序运行时注册
		pushEnabled = preferences.getBoolean("issetting_pushopen",true);
		// Receives the push registration outcome: what 0 stores the setting as enabled, and any
		// other value stores it as disabled.
		settingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					preferences.edit().putBoolean("issetting_pushopen",true).commit();
				}
				else {
					preferences.edit().putBoolean("issetting_pushopen", false).commit();
				}
			}
		};
		// The PushRegister instance is given the handler and context before the static register()
		// call runs.
		if(pushEnabled) {
			new PushRegister(settingHandler, applicationContext);
			PushRegister.register();
		}
		//设置亮度
		int brightness = ClickUtils.getBrightness(applicationContext);
		// Every launch stores the current system brightness and resets night mode to false.
		PreferenceUtils.put(applicationContext,"brightnessvalue",brightness);
		PreferenceUtils.put(applicationContext,"brightnessnight",false);
		// Must be set before initStorageDirs, which builds every path from it.
		packageName = applicationContext.getPackageName();
		initStorageDirs();
		//初始化JS-SDK
		initJsSdk();
		// A JAQException is only printed, so startup still completes.
		try {
			SecurityInit.Initialize(applicationContext);
		} catch (JAQException e) {
			e.printStackTrace();
		}
	}

	public static void  initJsSdk(){
		ElderoJSSDK.initJSSDK(applicationContext);
	}

	/**
	 * If reading the external storage directory throws, the paths fall back to /mnt/sdcard with
	 * the same layout.
	 */
	public static void initStorageDirs(){
		try {
			offlineDir = Environment.getExternalStorageDirectory()+"/Android/data/"+ packageName+"/offline";
			readerLoadDir = Environment.getExternalStorageDirectory()+"/Android/data/"+ packageName+"/readerload/";
		} catch (Exception e){
			e.printStackTrace();
			offlineDir = "/mnt/sdcard/Android/data/"+ packageName+"/offline";
			readerLoadDir = "/mnt/sdcard/Android/data/"+ packageName+"/readerload/";
		}
		// For package com.x, offlineDir is ".../Android/data/com.x/offline" and downloadDir is
		// ".../Android/data/com.x/offline/download/".
		downloadDir = offlineDir+"/download/";
		zipDir = offlineDir+"/zip/";

		// Each directory is created with mkdirs only when it is missing; the offline directory
		// comes into being as the parent of download and zip.
		File download = new File(downloadDir);
		if(!download.exists()){
			download.mkdirs();
		}
		File zip = new File(zipDir);
		if(!zip.exists()){
			zip.mkdirs();
		}
		File readerLoad = new File(readerLoadDir);
		if(!readerLoad.exists()){
			readerLoad.mkdirs();
		}
	}

	/**
	 * Only one callback is held, and a later call replaces the earlier one.
	 */
	public void setReaderCallback(BookshelfFragment.ShelfHandler readerCallback) {
		this.readerCallback = readerCallback;
	}

	public BookshelfFragment.ShelfHandler getReaderCallback() {
		return readerCallback;
	}
}
