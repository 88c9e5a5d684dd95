/*
 * Shows the list of offline categories, checks the server for updates, and downloads category
 * archives one at a time. A DownloadTask streams one zip to disk and posts byte progress to
 * mainHandler. When it finishes, mainHandler stamps the item, starts a thread that unzips and
 * parses it, and schedules a polling Timer that launches the next DownloadTask once the parse
 * marks the item loaded. currentIndex, totalCount, downloadQueue and the flags are shared by the
 * main thread, the worker, the parse thread and the timer, so each of the three entry points (the
 * update button, the settings result and message 707) resets them before calling startDownload.
 * Message 999 ends a queue and, in resume or update mode, submits the ids again for a new update
 * check.
 */
package com.eldero.android.product.base.offlineDownLoad.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.offlineDownLoad.adapter.OfflineListAdapter;
import com.eldero.android.product.base.offlineDownLoad.db.OfflineDbHelper2;
import com.eldero.android.product.base.offlineDownLoad.model.service.OfflineDataManager;
import com.eldero.android.product.base.offlineDownLoad.model.service.OfflineJsonParser;
import com.eldero.android.product.base.offlineDownLoad.model.service.OfflineSyncer;
import com.eldero.android.product.base.offlineDownLoad.model.service.OfflineTaskLoader;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineCategory;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.ProxySelector;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * initData2 uses the injected views right after super.onCreate, so the layout and the ViewInject
 * fields must be bound by the time super.onCreate returns.
 */
@ContentView(R.layout.offline_mylist)
public class OfflineMyList extends BaseActivity implements View.OnClickListener {
	public static Boolean isExiting = false;
	private SharedPreferences preferences;
	private ArrayList<OfflineCategory> offlineList = new ArrayList<OfflineCategory>();
	private OfflineListAdapter listAdapter;
	private OfflineTaskLoader taskLoader;
	private Handler mainHandler;
	private Handler taskHandler;
	/**
	 * Set by the update button. When a queue ends outside resume mode, this flag makes message 999
	 * store the versions from receivedList. It is static, so it outlives this activity instance;
	 * exitPage and the failure paths reset it.
	 */
	public static Boolean isClearPending = false;
	private OfflineCategory currentEntity = new OfflineCategory();
	public static Boolean isDownloading = false;
	/**
	 * Passed to each adapter rebuilt in refreshList and message 202. It is set false only for the
	 * full download started from the settings result.
	 */
	public static Boolean isEditable = false;
	private ArrayList<OfflineCategory> currentList = new ArrayList<OfflineCategory>();
	@ViewInject(R.id.popwin)
	private LinearLayout popMenuLayout;
	@ViewInject(R.id.nodata_layout)
	private LinearLayout noDataLayout;
	@ViewInject(R.id.top_title_txt)
	private TextView titleText;
	@ViewInject(R.id.my_offline_add)
	private TextView addButton;
	@ViewInject(R.id.startdownload_state)
	private RelativeLayout downloadStateLayout;
	@ViewInject(R.id.startdownload_progress)
	private ProgressBar downloadProgressBar;
	@ViewInject(R.id.startdownload_no)
	private TextView downloadCountText;
	@ViewInject(R.id.startdownload_text)
	private TextView downloadStatusText;
	@ViewInject(R.id.startdownload_pro)
	private TextView downloadPercentText;
	@ViewInject(R.id.startdownload_cancel)
	private TextView cancelText;
	@ViewInject(R.id.startdownload_explode)
	private TextView explodeText;
	@ViewInject(R.id.updatedownload)
	private Button updateButton;
	/**
	 * False only on the settings-result path, where beginDownload then wipes all stored rows
	 * before downloading.
	 */
	public static Boolean keepCache = true;
	private OfflineDataManager dataManager;
	private OfflineSyncer syncer;
	private ArrayList<OfflineCategory> displayList = new ArrayList<OfflineCategory>();
	private ProgressDialog waitDialog;
	private ProgressDialog clearDialog;
	private OfflineJsonParser jsonParser;
	private ProgressDialog downloadDialog;
	private MaterialDialog progressDialog;
	/**
	 * Refers to the list being downloaded; it is assigned, not copied, so it is the same object as
	 * updateList, offlineList or currentList.
	 */
	private ArrayList<OfflineCategory> downloadQueue = new ArrayList<OfflineCategory>();
	private ArrayList<OfflineCategory> updateList = new ArrayList<OfflineCategory>();
	private ArrayList<OfflineCategory> unfinishedList = new ArrayList<OfflineCategory>();
	/**
	 * Filled by message 212. In resume mode, itemIndex indexes into it to fetch the new version
	 * for the single item.
	 */
	private ArrayList<OfflineCategory> receivedList = new ArrayList<OfflineCategory>();
	private ArrayList<OfflineCategory> pendingList = new ArrayList<OfflineCategory>();
	private OfflineDbHelper2 dbHelper;
	/**
	 * Countdown for message 100. refreshList sets it to 50, and the clear finishes when it reaches
	 * zero.
	 */
	private int pendingCount;
	/**
	 * Position in downloadQueue of the item being downloaded or parsed. Only unzipAndParse and
	 * skipItem advance it; the entry points reset it to 0.
	 */
	private volatile int currentIndex = 0;
	public int itemIndex = 0;
	/**
	 * Read by startDownload to choose between starting and cancelling. Callers that mean to start
	 * clear it first.
	 */
	private boolean isBusy = false;
	private volatile boolean isCancelled = false;
	/**
	 * Handshake between the parse thread, which sets it, and the Timer task, which clears it
	 * before starting the next download.
	 */
	private volatile boolean jsonLoaded = false;
	private boolean hasOfflineData = false;
	private Timer clearTimer;
	private Timer downloadTimer;
	/**
	 * Cleared by taskHandler on messages 111 and 222, which makes the worker return "stop". Each
	 * entry point sets it back to true, or the next run would stop at its first chunk.
	 */
	private volatile boolean isRunning = true;
	public static Boolean isSettingChanged = false;
	public static Boolean isResumeMode = false;
	public int totalCount = 0;
	private String progressText = "0";
	private long totalBytes;
	/**
	 * Written by the worker for each chunk and read by message 101 on the main thread. Message 202
	 * and the entry points reset it to 0.
	 */
	private volatile int downloadedBytes;
	private OfflineMyList.DownloadTask downloadTask;
	private ArrayList<String> idList = new ArrayList<String>();
	private ArrayList<String> nameList = new ArrayList<String>();
	private String idsString;
	private String namesString;
	private Boolean wifiOnly;
	private String currentDate;
	@ViewInject(R.id.my_offline_info_list)
	private ListView infoList;
	@ViewInject(R.id.top_offline_set)
	private Button setButton;
	@ViewInject(R.id.my_offline_progressbar)
	private ProgressBar loadProgressBar;
	@ViewInject(R.id.top_back_btn)
	private RelativeLayout backLayout;
	@ViewInject(R.id.download_clear)
	private RelativeLayout clearLayout;
	@ViewInject(R.id.download_setting)
	private RelativeLayout settingLayout;
	/**
	 * Opens the detail screen for a tapped category only if the database reports it as downloaded.
	 * Taps are ignored while isBusy is set.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(!OfflineMyList.this.isBusy) {
				OfflineMyList.this.displayList = OfflineMyList.this.dataManager.getCategoriesById(OfflineMyList.this.offlineList.get(position).getId());
				OfflineMyList.this.hasOfflineData = (new OfflineDbHelper2(OfflineMyList.this)).isDownloaded(String.valueOf(OfflineMyList.this.offlineList.get(position).getId()));
				if(OfflineMyList.this.hasOfflineData) {
					Intent intent = new Intent();
					intent.setClass(OfflineMyList.this, OfflineInfolist.class);
					// Only the first category returned for the tapped id is passed on, as a
					// Serializable extra.
					intent.putExtra("offlineSelectEntity", (Serializable)OfflineMyList.this.displayList.get(0));
					OfflineMyList.this.startActivity(intent);
				} else {
					ToastHelper.getInstance().showToast(OfflineMyList.this.offlineList.get(position).getName() + "下载已失败！", OfflineMyList.this.getApplicationContext());
				}
			}

		}
	};

	/**
	 * initData2 fills the title and builds the helpers. initListeners then creates mainHandler and
	 * dbHelper, loads the list and sends the first update check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initData2();
		this.initListeners();
	}

	private void initData2() {
		this.titleText.setText("离线");
		this.explodeText.setVisibility(View.GONE);
		this.dataManager = new OfflineDataManager(this, this.mainHandler);
		this.jsonParser = new OfflineJsonParser(this);
		this.preferences = this.getSharedPreferences("Weimenhui", 0);
		this.waitDialog = new ProgressDialog(this);
		this.clearDialog = new ProgressDialog(this);
		this.downloadDialog = new ProgressDialog(this);
		this.downloadDialog.setMessage(this.getString(R.string.offline_download));
		this.downloadDialog.setCancelable(true);
	}

	private void initListeners() {
		// The no-argument Handler binds to the creating thread's looper, here the main thread, so
		// every view change for the download runs here. The same handler is given to the data
		// manager, the loader, the syncer, each adapter, the parser and unzip.
		this.mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message 100 lowers pendingCount. Only the one that brings it to zero
				// dismisses the clear dialog, cancels clearTimer and reloads the list. For
				// example, after a refreshList the 50th message 100 closes the dialog, and any
				// refreshList in between restarts the count at 50.
				if(msg.what == 100) {
					OfflineMyList.this.explodeText.setVisibility(View.GONE);
					OfflineMyList.this.downloadStateLayout.setVisibility(View.GONE);
					OfflineMyList.this.updateButton.setVisibility(View.GONE);
					OfflineMyList.isClearPending = false;
					--OfflineMyList.this.pendingCount;
					if(OfflineMyList.this.pendingCount == 0) {
						OfflineMyList.this.progressDialog.dismiss();
						OfflineMyList.this.clearTimer.cancel();
						OfflineMyList.this.refreshList();
						OfflineMyList.this.popMenuLayout.setVisibility(View.GONE);
					}
				} else if(msg.what == 212) {
					// Message 212 carries the received list. The visible list is reloaded in
					// editable mode, and updateList is rebuilt from scratch.
					OfflineMyList.this.receivedList = (ArrayList)msg.obj;
					OfflineMyList.this.offlineList.clear();
					OfflineMyList.this.offlineList.addAll(OfflineMyList.this.dataManager.getCategories());
					OfflineMyList.this.listAdapter = new OfflineListAdapter(OfflineMyList.this.offlineList, OfflineMyList.this, OfflineMyList.this.mainHandler, Boolean.valueOf(true));
					OfflineMyList.this.infoList.setAdapter(OfflineMyList.this.listAdapter);
					OfflineMyList.this.updateList.clear();

					int i;
					// Items flagged "1" have an update available
					for(i = 0; i < OfflineMyList.this.offlineList.size(); ++i) {
						if("1".equals(OfflineMyList.this.offlineList.get(i).getUpdateFlag())) {
							OfflineMyList.this.updateList.add(OfflineMyList.this.offlineList.get(i));
						}
					}

					// Items with no download date also join updateList, matched by id so none
					// appears twice. With updateList {A, B} and unfinished {B, C}, only C is
					// added, giving {A, B, C}.
					OfflineMyList.this.collectUnfinished();
					int j;
					if(OfflineMyList.this.unfinishedList.size() > 0) {
						if(OfflineMyList.this.updateList.size() > 0) {
							for(i = 0; i < OfflineMyList.this.unfinishedList.size(); ++i) {
								boolean found = false;
								for(j = 0; j < OfflineMyList.this.updateList.size(); ++j) {
									if(OfflineMyList.this.updateList.get(j).getId().equals(OfflineMyList.this.unfinishedList.get(i).getId())) {
										found = true;
										break;
									}
								}
								if(!found) {
									OfflineMyList.this.updateList.add(OfflineMyList.this.unfinishedList.get(i));
								}
							}
						} else {
							OfflineMyList.this.updateList.addAll(OfflineMyList.this.unfinishedList);
						}
					}

					if(OfflineMyList.this.updateList.size() > 0) {
						OfflineMyList.this.updateButton.setVisibility(View.VISIBLE);
					} else {
						OfflineMyList.this.updateButton.setVisibility(View.GONE);
					}
				} else if(msg.what == 707) {
					// Message 707 restarts a single item. obj is the category and arg1 is its
					// position in receivedList, which message 202 reads while isResumeMode is set.
					OfflineMyList.this.currentEntity = (OfflineCategory)msg.obj;
					OfflineMyList.this.itemIndex = msg.arg1;
					OfflineMyList.this.currentList.clear();
					OfflineMyList.this.currentList.add(OfflineMyList.this.currentEntity);
					if(OfflineMyList.this.currentList.size() > 0) {
						OfflineMyList.isDownloading = true;
						OfflineMyList.isEditable = true;
						OfflineMyList.isResumeMode = true;
						// A new Timer is needed because every failure path and message 999 cancel
						// the old one, and a cancelled java.util.Timer refuses new tasks.
						OfflineMyList.this.downloadTimer = new Timer();
						OfflineMyList.this.currentIndex = 0;
						// Clearing isBusy makes startDownload take its start branch rather than
						// its cancel branch.
						OfflineMyList.this.isBusy = false;
						OfflineMyList.this.isCancelled = false;
						OfflineMyList.this.jsonLoaded = false;
						OfflineMyList.this.hasOfflineData = false;
						OfflineMyList.this.isRunning = true;
						OfflineMyList.keepCache = true;
						OfflineMyList.this.progressText = "0";
						OfflineMyList.this.downloadedBytes = 0;
						OfflineMyList.this.totalCount = 0;
						OfflineMyList.this.downloadCountText.setText("");
						OfflineMyList.this.downloadStatusText.setText("");
						OfflineMyList.this.downloadPercentText.setText("");
						OfflineMyList.this.downloadStateLayout.setVisibility(View.GONE);
						OfflineMyList.this.popMenuLayout.setVisibility(View.GONE);
						// totalCount and downloadQueue are set after the call. This still works
						// because the worker's messages reach this handler only after the current
						// message returns.
						OfflineMyList.this.startDownload(OfflineMyList.this.currentList);
						OfflineMyList.this.totalCount = OfflineMyList.this.currentList.size();
						OfflineMyList.this.downloadQueue = OfflineMyList.this.currentList;
					}
				} else {
					NumberFormat formatter;
					// Message 101 arrives once per chunk. For example, 3,072 of 8,192 bytes gives
					// 37.5 and is shown as "37.5%", and with currentIndex 1 and totalCount 4 the
					// counter reads "2 / 4".
					if(msg.what == 101) {
						// Progress messages that were still queued when a cancel arrived are
						// dropped here.
						if(OfflineMyList.this.isCancelled) {
							return;
						}

						formatter = NumberFormat.getInstance();
						formatter.setMaximumFractionDigits(2);
						OfflineMyList.this.progressText = formatter.format((double)OfflineMyList.this.downloadedBytes / (double)OfflineMyList.this.totalBytes * 100.0D);
						OfflineMyList.this.downloadProgressBar.setMax((int)OfflineMyList.this.totalBytes);
						OfflineMyList.this.downloadProgressBar.setProgress(OfflineMyList.this.downloadedBytes);
						OfflineMyList.this.downloadPercentText.setText(OfflineMyList.this.progressText + "%");
						OfflineMyList.this.downloadStatusText.setText("正在下载：" + OfflineMyList.this.downloadQueue.get(OfflineMyList.this.currentIndex).getName());
						OfflineMyList.this.downloadCountText.setText(OfflineMyList.this.currentIndex + 1 + " / " + OfflineMyList.this.totalCount);
					} else if(msg.what == 202) {
						// In resume mode the single item takes the version from receivedList at
						// itemIndex, and the versions for the whole queue are written to the
						// database.
						if(OfflineMyList.isResumeMode) {
							OfflineMyList.this.downloadQueue.get(OfflineMyList.this.currentIndex).setVersion(OfflineMyList.this.receivedList.get(OfflineMyList.this.itemIndex).getVersion());
							OfflineMyList.this.dbHelper.updateVersions(OfflineMyList.this.downloadQueue);
						}

						// Resetting the counters makes the next item's percentage start from 0.
						OfflineMyList.this.downloadedBytes = 0;
						OfflineMyList.this.totalBytes = 0L;
						OfflineMyList.this.downloadStatusText.setText("下载完成");
						SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
						Date curDate = new Date();
						OfflineMyList.this.currentDate = formatter1.format(curDate);
						// A failed fetch (arg1 1) leaves the category without a date.
						if(msg.arg1 == 0) {
							OfflineMyList.this.downloadQueue.get(OfflineMyList.this.currentIndex).setDownloadDate(OfflineMyList.this.currentDate);
							OfflineMyList.this.dbHelper.updateCategory(OfflineMyList.this.downloadQueue.get(OfflineMyList.this.currentIndex));
							OfflineMyList.this.dbHelper.saveDownloadDate(OfflineMyList.this.downloadQueue.get(OfflineMyList.this.currentIndex).getId(), OfflineMyList.this.downloadQueue.get(OfflineMyList.this.currentIndex).getDownloadDate());
						}
						OfflineMyList.this.infoList.setSelection(OfflineMyList.this.currentIndex);
						(new Thread() {
							@Override
							public void run() {
								// unzipAndParse moves currentIndex on before it marks the item loaded.
								OfflineMyList.this.unzipAndParse(OfflineMyList.this.downloadQueue);
							}
						}).start();
						// Starts the next download once the previous archive has been parsed
						OfflineMyList.this.downloadTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								// Runs every 100 ms on the Timer thread. Once currentIndex reaches
								// totalCount nothing more starts, and the task keeps polling until
								// message 999 or a failure cancels the timer.
								if(OfflineMyList.this.jsonLoaded) {
									if(OfflineMyList.this.currentIndex < OfflineMyList.this.totalCount) {
										OfflineMyList.this.jsonLoaded = false;
										OfflineMyList.this.downloadTask = OfflineMyList.this.new DownloadTask(OfflineMyList.this.downloadQueue.get(OfflineMyList.this.currentIndex));
										OfflineMyList.this.downloadTask.execute(new String[0]);
									}
								}
							}
						}, 100L, 100L);
						// The list is reloaded with the current isEditable, so it stays
						// non-editable during a full settings-result download.
						OfflineMyList.this.offlineList = OfflineMyList.this.dataManager.getCategories();
						OfflineMyList.this.listAdapter = new OfflineListAdapter(OfflineMyList.this.offlineList, OfflineMyList.this, OfflineMyList.this.mainHandler, Boolean.valueOf(OfflineMyList.isEditable.booleanValue()));
						OfflineMyList.this.infoList.setAdapter(OfflineMyList.this.listAdapter);
					} else if(msg.what == 999) {
						if(OfflineMyList.isResumeMode) {
							OfflineMyList.this.offlineList = OfflineMyList.this.dataManager.getCategories();
							OfflineMyList.this.submitIds();
						} else if(OfflineMyList.isClearPending) {
							OfflineMyList.isClearPending = false;
							OfflineDbHelper2 db_helper = new OfflineDbHelper2(OfflineMyList.this);
							db_helper.updateVersions(OfflineMyList.this.receivedList);
							OfflineMyList.this.offlineList = OfflineMyList.this.dataManager.getCategories();
							OfflineMyList.this.submitIds();
						}

						OfflineMyList.this.explodeText.setVisibility(View.GONE);
						OfflineMyList.this.downloadStateLayout.setVisibility(View.GONE);
						OfflineMyList.this.isBusy = false;
						OfflineMyList.isDownloading = false;
						// Cancelling the timer stops the 100 ms poll left over from the last item.
						OfflineMyList.this.downloadTimer.cancel();
						OfflineMyList.this.offlineList = OfflineMyList.this.dataManager.getCategories();
						OfflineMyList.this.listAdapter = new OfflineListAdapter(OfflineMyList.this.offlineList, OfflineMyList.this, OfflineMyList.this.mainHandler, Boolean.valueOf(true));
						OfflineMyList.this.infoList.setAdapter(OfflineMyList.this.listAdapter);
					} else if(msg.what == 0) {
						OfflineMyList.isDownloading = false;
						OfflineMyList.isClearPending = false;
						OfflineMyList.this.explodeText.setVisibility(View.GONE);
						OfflineMyList.this.downloadStateLayout.setVisibility(View.GONE);
						ToastHelper.getInstance().showToast(OfflineMyList.this.getString(R.string.bad_net), OfflineMyList.this);
					} else if(msg.what == 301) {
						;
					} else if(msg.what == 302) {
						OfflineMyList.this.isBusy = false;
						OfflineMyList.isDownloading = false;
						OfflineMyList.isClearPending = false;
						OfflineMyList.this.explodeText.setVisibility(View.GONE);
						OfflineMyList.this.downloadStateLayout.setVisibility(View.GONE);
						ToastHelper.getInstance().showToast("压缩文件不合法,可能被损坏!", OfflineMyList.this);
						OfflineMyList.isEditable = true;
						OfflineMyList.this.offlineList = OfflineMyList.this.dataManager.getCategories();
						OfflineMyList.this.submitIds();
					}
				}

				super.handleMessage(msg);
			}
		};
		this.dbHelper = new OfflineDbHelper2(this);

		// Set before refreshList so that the first adapter is built in editable mode.
		isEditable = true;
		this.refreshList();
		this.taskLoader = new OfflineTaskLoader(this, this.mainHandler);
		this.taskLoader.loadData();
		this.syncer = new OfflineSyncer(this, this.mainHandler);
		// At startup this only sends a check if refreshList found categories.
		this.submitIds();
		this.infoList.setOnItemClickListener(this.itemClickListener);
		this.backLayout.setOnClickListener(this);
		this.setButton.setOnClickListener(this);
		this.clearLayout.setOnClickListener(this);
		this.settingLayout.setOnClickListener(this);
		this.addButton.setOnClickListener(this);
		this.cancelText.setOnClickListener(this);
		// Touching the list closes the popup menu. Returning false lets the list still scroll and
		// handle item clicks.
		this.infoList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(OfflineMyList.this.popMenuLayout.isShown()) {
					OfflineMyList.this.popMenuLayout.setVisibility(View.GONE);
				}

				return false;
			}
		});
		this.updateButton.setOnClickListener(this);
	}

	/**
	 * Reloads the categories into a new adapter and switches the empty-data view on or off. It
	 * also restarts the clear countdown at 50, so message 100 needs 50 more deliveries after any
	 * call.
	 */
	private void refreshList() {
		this.pendingCount = 50;
		this.offlineList = this.dataManager.getCategories();
		this.loadProgressBar.setVisibility(View.GONE);
		this.listAdapter = new OfflineListAdapter(this.offlineList, this, this.mainHandler, Boolean.valueOf(isEditable));
		this.infoList.setAdapter(this.listAdapter);
		if(this.offlineList.size() > 0) {
			this.noDataLayout.setVisibility(View.GONE);
		} else {
			this.noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Collects the items whose download date is null or empty. A date is stamped only by message
	 * 202 with arg1 0, so these are items that never finished a successful download.
	 */
	public void collectUnfinished() {
		this.unfinishedList.clear();

		for(int i = 0; i < this.offlineList.size(); ++i) {
			if(TextUtils.isEmpty(this.offlineList.get(i).getDownloadDate())) {
				this.unfinishedList.add(this.offlineList.get(i));
			}
		}

	}

	/**
	 * Sends every category id and version to syncer.checkUpdate as two parallel comma-separated
	 * strings, where position i in one matches position i in the other. An empty offlineList sends
	 * nothing.
	 */
	public void submitIds() {
		if(this.offlineList.size() > 0) {
			this.idList.clear();
			this.nameList.clear();

			int i;
			for(i = 0; i < this.offlineList.size(); ++i) {
				this.idList.add(this.offlineList.get(i).getId());
				// The second list holds each category's version.
				this.nameList.add(this.offlineList.get(i).getVersion());
			}

			// Comma-separated values without brackets or spaces
			this.idsString = this.idList.toString();
			// ArrayList.toString gives "[3, 17]", and removing the brackets and spaces leaves
			// "3,17". Spaces inside a value are removed as well.
			this.idsString = this.idsString.replace("[", "");
			this.idsString = this.idsString.replace("]", "");
			this.idsString = this.idsString.replace(" ", "");
			this.namesString = this.nameList.toString();
			this.namesString = this.namesString.replace("[", "");
			this.namesString = this.namesString.replace("]", "");
			this.namesString = this.namesString.replace(" ", "");
			this.syncer.checkUpdate(this.idsString, this.namesString);
		}

	}

	/**
	 * Works as a toggle on isBusy. When idle it starts the list at currentIndex; when busy it
	 * cancels, and the list argument is ignored. A task cancelled with cancel(true) gets
	 * onCancelled instead of onPostExecute, so no message 202 follows.
	 */
	public void startDownload(ArrayList<OfflineCategory> list) {
		if(!this.isBusy) {
			this.isCancelled = false;
			this.isBusy = true;
			this.beginDownload(list);
		} else {
			this.isCancelled = true;
			this.downloadedBytes = 0;
			if(this.downloadTask != null && this.downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.downloadTask.cancel(true);
			}

			this.downloadStatusText.setText("准备下载");
			this.isBusy = false;
			this.downloadStateLayout.setVisibility(View.GONE);
		}
	}

	private void beginDownload(ArrayList<OfflineCategory> list) {
		// The wipe runs on its own thread alongside the first download; nothing waits for it to
		// finish.
		if(!keepCache) {
			(new Thread() {
				@Override
				public void run() {
					OfflineDbHelper2 db_helper = new OfflineDbHelper2(BaseActivity.instance);
					db_helper.deleteAll();
				}
			}).start();
		}

		this.updateButton.setVisibility(View.GONE);
		this.downloadStateLayout.setVisibility(View.VISIBLE);
		this.isBusy = true;
		// Only the item at currentIndex is started here. Later items are started by the Timer task
		// that message 202 schedules.
		this.downloadTask = new OfflineMyList.DownloadTask(list.get(this.currentIndex));
		this.downloadTask.execute(new String[0]);
	}

	/**
	 * Runs on a plain thread after each message 202. For id 12, dataDir + "res12.zip" is unzipped
	 * into filesDir + "/res12", and then filesDir + "/res12/12/json.txt" is read. The parser
	 * receives mainHandler together with the current index and count.
	 */
	public void unzipAndParse(ArrayList<OfflineCategory> list) {
		try {
			FileUtils.unzip(AppConfig.dataDir + "res" + list.get(this.currentIndex).getId() + ".zip", AppConfig.filesDir + "/res" + list.get(this.currentIndex).getId(), this.mainHandler);
			String jsonPath = AppConfig.filesDir + "/res" + list.get(this.currentIndex).getId() + "/" + list.get(this.currentIndex).getId() + "/json.txt";
			new FileUtils();
			String jsonString = FileUtils.readFileToString(jsonPath);
			if(jsonString != null && !"".equals(jsonString)) {
				this.jsonParser.parse(jsonString, this.mainHandler, this.currentIndex, this.totalCount);
				++this.currentIndex;
				this.jsonLoaded = true;
			} else {
				// An empty or missing JSON still marks the item loaded so the queue moves on; after
				// the last item it ends the queue as the parser would.
				this.skipItem();
			}
		} catch (Exception ex) {
			// Any exception from the unzip, the read or the parse skips the item, so the queue
			// does not stall.
			ex.printStackTrace();
			this.skipItem();
		}
	}

	/**
	 * When the skipped item is the last one, for example currentIndex 2 with totalCount 3, it
	 * posts 999 and then advances to 3. The Timer's currentIndex < totalCount test then starts
	 * nothing more.
	 */
	private void skipItem() {
		if(this.currentIndex == this.totalCount - 1) {
			this.mainHandler.sendEmptyMessage(999);
		}
		++this.currentIndex;
		this.jsonLoaded = true;

	}

	/**
	 * Wi-Fi-only path. On mobile data it shows a toast and does not download; with no connection
	 * neither branch runs and nothing is shown.
	 */
	public void checkWifiAndDownload(ArrayList<OfflineCategory> list) {
		if(NetworkUtils.isWifiConnected(this)) {
			this.startDownload(list);
		} else if(NetworkUtils.isMobileConnected(this)) {
			ToastHelper.getInstance().showToast("当前非WiFi网络,请设置！", this);
		}

	}

	/**
	 * The list is kept in pendingList so the dialog callback can start it later. With no
	 * connection nothing happens.
	 */
	public void confirmDownload(ArrayList<OfflineCategory> list) {
		this.pendingList = list;
		if(NetworkUtils.isWifiConnected(this)) {
			this.startDownload(this.pendingList);
		} else if(NetworkUtils.isMobileConnected(this)) {
			(new AlertDialog.Builder(this)).setPositiveButton(R.string.cancle, (DialogInterface.OnClickListener)null).setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
				// Only the negative button, labelled to continue, starts the download. The
				// positive cancel button has no listener and just closes the dialog.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					OfflineMyList.this.startDownload(OfflineMyList.this.pendingList);
				}
			}).setMessage("当前非WiFi网络，是否继续下载？").show();
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.download_clear:
				// A new clearTimer is passed to clearDownloads. Message 100 cancels it once
				// pendingCount reaches zero.
				this.clearTimer = new Timer();
				// A running download is stopped first. Message 111 clears isRunning, and the
				// worker returns "stop" after its next read. taskHandler exists only once a
				// DownloadTask has been built, which the downloadTask check guarantees.
				if(this.downloadTask != null && this.downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					Message dc_clear = this.taskHandler.obtainMessage();
					dc_clear.what = 111;
					this.taskHandler.sendMessage(dc_clear);
				}

				// The dialog cannot be cancelled, so only message 100 reaching zero dismisses it.
				this.progressDialog = (new MaterialDialog.Builder(this)).theme(Theme.LIGHT).content(R.string.offline_clearnow).progress(true, 0).cancelable(false).show();
				this.preferences.edit().putBoolean("issetting_all", false).commit();
				this.dataManager.clearDownloads(this.clearTimer, this, this.mainHandler);
				break;
			case R.id.download_setting: {
				// Stops a running download before leaving for settings, the same way as the clear
				// action.
				if(this.downloadTask != null && this.downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					Message dc_setting = this.taskHandler.obtainMessage();
					dc_setting.what = 111;
					this.taskHandler.sendMessage(dc_setting);
				}

				Intent intent = new Intent();
				intent.setClass(this, OfflineSetting.class);
				// Request code 33. onActivityResult starts a full download only when result code
				// 44 comes back.
				this.startActivityForResult(intent, 33);
				break;
			}
			// Opens the same settings screen but does not stop a running download.
			case R.id.my_offline_add: {
				Intent intent = new Intent();
				intent.setClass(this, OfflineSetting.class);
				this.startActivityForResult(intent, 33);
				break;
			}
			case R.id.startdownload_cancel:
				// Message 222 has the same effect in taskHandler as 111.
				if(this.downloadTask != null && this.downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					Message dc_cancel = this.taskHandler.obtainMessage();
					dc_cancel.what = 222;
					this.taskHandler.sendMessage(dc_cancel);
				}

				isEditable = true;
				this.offlineList = this.dataManager.getCategories();
				this.submitIds();
				break;
			case R.id.top_offline_set:
				if(this.popMenuLayout.isShown()) {
					this.popMenuLayout.setVisibility(View.GONE);
				} else {
					this.popMenuLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.top_back_btn:
				this.exitPage();
				break;
			// Downloads updateList, built by message 212, as a new queue. isClearPending true and
			// isResumeMode false make message 999 store the versions from receivedList and submit
			// the ids again.
			case R.id.updatedownload:
				this.downloadTimer = new Timer();
				isEditable = true;
				isDownloading = true;
				this.currentIndex = 0;
				this.isBusy = false;
				this.isCancelled = false;
				this.jsonLoaded = false;
				this.hasOfflineData = false;
				this.isRunning = true;
				// keepCache true makes beginDownload keep the stored rows.
				keepCache = true;
				isSettingChanged = true;
				isClearPending = true;
				isResumeMode = false;
				this.progressText = "0";
				this.downloadedBytes = 0;
				this.totalCount = 0;
				this.downloadCountText.setText("");
				this.downloadStatusText.setText("");
				this.downloadPercentText.setText("");
				this.downloadStateLayout.setVisibility(View.GONE);
				this.popMenuLayout.setVisibility(View.GONE);
				// With an empty updateList nothing starts.
				if(this.updateList.size() > 0) {
					this.startDownload(this.updateList);
					this.totalCount = this.updateList.size();
					// downloadQueue now refers to updateList itself, so the clear() that message
					// 212 performs on updateList also empties the queue.
					this.downloadQueue = this.updateList;
				}
		}

	}

	/**
	 * Result 44 for request 33 starts a full download of every category. keepCache false wipes the
	 * stored rows, isEditable false builds a non-editable adapter, and the "issetting_wifi"
	 * preference chooses between the Wi-Fi-only check and the confirm dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 33 && resultCode == 44) {
			this.downloadTimer = new Timer();
			this.currentIndex = 0;
			isDownloading = true;
			this.isBusy = false;
			this.isCancelled = false;
			this.jsonLoaded = false;
			this.hasOfflineData = false;
			this.isRunning = true;
			keepCache = false;
			isSettingChanged = false;
			isResumeMode = false;
			this.progressText = "0";
			this.downloadedBytes = 0;
			this.totalCount = 0;
			this.downloadCountText.setText("");
			this.downloadStatusText.setText("");
			this.downloadPercentText.setText("");
			this.downloadStateLayout.setVisibility(View.GONE);
			this.loadProgressBar.setVisibility(View.VISIBLE);
			// Set before refreshList so that the adapter it builds is non-editable.
			isEditable = false;
			this.refreshList();
			this.popMenuLayout.setVisibility(View.GONE);
			this.wifiOnly = Boolean.valueOf(this.preferences.getBoolean("issetting_wifi", false));
			this.totalCount = this.offlineList.size();
			// The queue refers to the list object just loaded. Later reassignments of offlineList
			// in messages 202 and 999 bind new lists and leave the queue on this one.
			this.downloadQueue = this.offlineList;
			if(this.offlineList.size() > 0) {
				if(this.wifiOnly.booleanValue()) {
					this.checkWifiAndDownload(this.offlineList);
				} else {
					this.confirmDownload(this.offlineList);
				}
			}
		}

	}

	/**
	 * Stops a running download through taskHandler before finishing. isClearPending is static and
	 * would otherwise carry over to the next instance.
	 */
	public void exitPage() {
		if(this.downloadTask != null && this.downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			Message top_back_clear = this.taskHandler.obtainMessage();
			top_back_clear.what = 111;
			this.taskHandler.sendMessage(top_back_clear);
		}

		isClearPending = false;
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KEYCODE_BACK. Only the first press, with repeat count 0, is consumed here
		// and routed through exitPage.
		if(keyCode == 4 && event.getRepeatCount() == 0) {
			this.exitPage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Action 0 is ACTION_DOWN and action 1 is ACTION_UP. Both close the popup menu for touches
		// that no child view consumes.
		if(event.getAction() == 0) {
			this.popMenuLayout.setVisibility(View.GONE);
		}

		if(event.getAction() == 1) {
			this.popMenuLayout.setVisibility(View.GONE);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Fetches one category archive into dataDir as res<id>.zip. It returns null for a full read,
	 * "failed" for a non-200 status, "badNet" for an IOException and "stop" when isRunning was
	 * cleared.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {
		private OfflineCategory entity;

		private DownloadTask(OfflineCategory categoryEntity) {
			this.entity = categoryEntity;
			// Each new task replaces the activity's taskHandler. Binding it to the main looper
			// keeps stop messages on the UI thread even when the Timer thread builds the task.
			OfflineMyList.this.taskHandler = new Handler(OfflineMyList.this.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Both stop codes only clear isRunning and hide the progress views. The worker
					// sees the change at its next chunk.
					if(msg.what == 111) {
						OfflineMyList.this.isRunning = false;
						OfflineMyList.this.explodeText.setVisibility(View.GONE);
						OfflineMyList.this.downloadStateLayout.setVisibility(View.GONE);
					} else if(msg.what == 222) {
						OfflineMyList.this.isRunning = false;
						OfflineMyList.this.explodeText.setVisibility(View.GONE);
						OfflineMyList.this.downloadStateLayout.setVisibility(View.GONE);
					}

				}
			};
		}

		@Override
		protected String doInBackground(String... arg0) {
			// A new client is made for each task, and its connection manager is shut down in
			// finally on every path.
			HttpClient httpClient = new DefaultHttpClient();
			// Through the system's HTTP proxy setting, like the app's other requests.
			((DefaultHttpClient)httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			String apiUrl = UrlBuilder.getInstance().buildOfflineDownloadUrl(String.valueOf(this.entity.getId()));
			HttpGet getRequest = new HttpGet(apiUrl);
			HttpParams requestParams = httpClient.getParams();
			// Allows 10 seconds to connect and 30 seconds between reads.
			HttpConnectionParams.setConnectionTimeout(requestParams, 10000);
			HttpConnectionParams.setSoTimeout(requestParams, 30000);
			FileOutputStream fileOutputStream = null;

			try {
				HttpResponse response = httpClient.execute(getRequest);
				// Any other status writes nothing and returns "failed": onPostExecute moves on to the
				// next category without stamping this one as downloaded.
				if(response.getStatusLine().getStatusCode() == 200) {
					InputStream inputStream = response.getEntity().getContent();
					OfflineMyList.this.totalBytes = response.getEntity().getContentLength();
					File file = new File(AppConfig.dataDir);
					if(!file.exists()) {
						file.mkdirs();
					}

					File file2 = new File(AppConfig.dataDir + "res" + this.entity.getId() + ".zip");
					// FileOutputStream truncates an existing file, so a re-download overwrites the
					// earlier archive for this id.
					fileOutputStream = new FileOutputStream(file2);
					// One message 101 is posted per chunk. A 1,048,576-byte archive gives at least
					// 1,024 messages, since a read can return fewer bytes than the buffer holds.
					byte[] buffer = new byte[1024];

					while(true) {
						int length = inputStream.read(buffer);
						if(length == -1) {
							break;
						}

						// The check comes after a read but before the write, so a stop drops the
						// chunk just read and leaves a partial archive on disk.
						if(!OfflineMyList.this.isRunning) {
							return "stop";
						}

						// A cancel ends the loop and falls through to the normal close and return,
						// like a full read.
						if(OfflineMyList.this.isCancelled) {
							break;
						}

						fileOutputStream.write(buffer, 0, length);
						OfflineMyList.this.downloadedBytes += length;
						Message msg = OfflineMyList.this.mainHandler.obtainMessage();
						msg.what = 101;
						OfflineMyList.this.mainHandler.sendMessage(msg);
					}

					if(inputStream != null) {
						inputStream.close();
					}

					if(fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
				} else {
					return "failed";
				}

				// null is the success result; onPostExecute turns it into message 202 with arg1 0.
				return null;
			} catch (IOException ex) {
				ex.printStackTrace();
				return "badNet";
			} finally {
				// After the normal path this closes the stream a second time, which
				// FileOutputStream accepts without error.
				if(fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException closeEx) {
						closeEx.printStackTrace();
					}
				}
				httpClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Both failure paths clear busy and download flags so a new run can start, and stop the
			// polling timer.
			if("badNet".equals(result)) {
				// On a network error the poll stops and the busy and static flags are cleared, so
				// the next entry point can start again.
				OfflineMyList.this.downloadTimer.cancel();
				OfflineMyList.this.isBusy = false;
				OfflineMyList.isClearPending = false;
				OfflineMyList.isDownloading = false;
				OfflineMyList.this.downloadStateLayout.setVisibility(View.GONE);
				ToastHelper.getInstance().showToast(OfflineMyList.this.getString(R.string.bad_net), OfflineMyList.this);
			} else if("stop".equals(result)) {
				OfflineMyList.this.downloadTimer.cancel();
				OfflineMyList.this.isBusy = false;
				OfflineMyList.isClearPending = false;
				OfflineMyList.isDownloading = false;
				OfflineMyList.this.downloadStateLayout.setVisibility(View.GONE);
				OfflineMyList.this.explodeText.setVisibility(View.GONE);
				ToastHelper.getInstance().showToast("停止下载", OfflineMyList.this);
			} else {
				// A null or "failed" result posts message 202, which runs the parse step for this
				// index either way; only arg1 0 stamps the download date.
				Message msg = OfflineMyList.this.mainHandler.obtainMessage();
				msg.what = 202;
				msg.arg1 = "failed".equals(result) ? 1 : 0;
				OfflineMyList.this.mainHandler.sendMessage(msg);
				super.onPostExecute(result);
			}

		}
	}
}
