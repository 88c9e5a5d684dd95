/*
 * Shows the saved offline items of one category as a pull-to-refresh list that pages through
 * OfflineDataManager. onCreate reads the category from the launching Intent, configures the list,
 * wires the loader and listeners, then starts the first refresh. Each page comes back on handler3
 * as message 123. updateList either replaces listData (refresh) or appends to it (load more),
 * depending on the isRefresh/isLoadMore flags the listeners set. Tapping an item opens
 * OfflineSingleContent only if that item's json.txt exists on disk, and a "readok" result marks
 * the item read in the database and swaps the returned copy into its row.
 */
package com.eldero.android.product.base.offlineDownLoad.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.offlineDownLoad.adapter.OfflineInfoAdapter;
import com.eldero.android.product.base.offlineDownLoad.db.OfflineDbHelper;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineCategory;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineInfo;
import com.eldero.android.product.base.offlineDownLoad.model.service.OfflineDataManager;
import com.eldero.android.product.config.AppConfig;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 频道信息列表
 */

@ContentView(R.layout.offline_infolist)
public class OfflineInfolist extends BaseActivity {

	@ViewInject(R.id.top_title_txt)
	private TextView titleText;
	@ViewInject(R.id.nodata_layout)
	private LinearLayout noDataLayout;
	@ViewInject(R.id.offline_list)
	private SingleLayoutListView listView;
	private OfflineDataManager infoLoader;

	protected OfflineInfoAdapter adapter;
	public Handler handler3; // 用来处理获取数据的返回结果
	protected OfflineDbHelper dbHelper;
	/**
	 * Index into listData of the last tapped item; updateItem later replaces the entry at this
	 * index, so it must still point at the tapped row when the detail screen returns.
	 */
	protected int currentPos;
	private OfflineCategory selectEntity = new OfflineCategory();
	protected ArrayList<OfflineInfo> listData = new ArrayList<OfflineInfo>(); // 当前数据源
	protected ArrayList<OfflineInfo> newData = new ArrayList<OfflineInfo>(); // 最新获取到的数据
	protected boolean isRefresh = true; // 是否是刷新操作
	protected boolean isLoadMore = false; // 是否是加载更多操作
	protected String sortKey = "";
	protected String sortOrder = "";
	protected String typeKey = "";
	protected int pageStart = 1;
	/**
	 * One-based page number sent to the loader; refresh resets it to 1 and each load-more adds 1.
	 */
	protected int pageNo = 1;
	/**
	 * Category id taken from the Intent in initView; it stays empty if that read fails, and an
	 * empty id makes item taps show the deleted-file toast.
	 */
	protected String cateId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initView2, which titles the page from the category it loads,
		// and initListeners must run before refresh, which uses infoLoader.
		super.onCreate(savedInstanceState);
		initView();
		initView2();
		initListeners();
		refresh();
	}

	private void initView2() {

		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setCanRefresh(true);
		listView.setMoveToFirstItemAfterRefresh(false);
		listView.setDoRefreshOnUIChanged(false);
		titleText.setText(selectEntity.getCateName());
		dbHelper = new OfflineDbHelper(OfflineInfolist.this); // DB helper
	}

	@SuppressLint("HandlerLeak")
	public void initListeners() {
		handler3 = new Handler() {

			public void handleMessage(Message msg) {
				// The loader posts each page as message 123 with an ArrayList of OfflineInfo in
				// obj; both the refresh and load-more indicators are cleared because either one
				// may be pending.
				if (msg.what == 123) {
					listView.setLoadFailed(false);
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
					newData = (ArrayList<OfflineInfo>) msg.obj;
					updateList();
				}
			}
		};

		adapter = new OfflineInfoAdapter(listData, OfflineInfolist.this); // adapter
		listView.setAdapter(adapter); // 绑定适配器

		// The loader is bound to handler3, so every page it fetches is delivered through the
		// handler above on the thread that created it.
		infoLoader = new OfflineDataManager(OfflineInfolist.this, handler3);

		listView.setOnItemClickListener(itemClickListener);

		// 刷新时获取新数据
		listView.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			public void onRefresh() {
				isRefresh = true;
				isLoadMore = false;
				pageNo = 1;
				loadPage();
			}
		});
		// 加载更多时的访问操作
		listView.setOnLoadListener(new SingleLayoutListView.OnLoadListener() {
			public void onLoadMore() {
				isLoadMore = true;
				isRefresh = false;
				pageNo++;
				loadPage();
			}
		});
	}

	// 当点击某条列表数据时所触发的行为
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// 页面跳转传值
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are shifted down by one to index listData, e.g. tapping position 3 opens
			// listData.get(2).
			currentPos = position - 1;
			Intent intent = new Intent();
			intent.putExtra("listEntity", listData.get(currentPos)); // listEntity
																		// 当前的数据
			intent.putExtra("cateid", cateId);
			// The local path is filesDir + "res{cateId}/{cateId}/info{infoId}/json.txt"; a null or
			// empty read means the content is not on disk, so the toast is shown instead of
			// opening details.
			String filepath = AppConfig.filesDir + "res" + cateId + "/" + cateId + "/info" + listData.get(currentPos).getInfoId() + "/"
					+ "json.txt";
			FileUtils fileUtils = new FileUtils();
			String singletext = fileUtils.readFileToString(filepath);
			if (singletext == null || "".equals(singletext)) {
				ToastHelper.getInstance().showToast("文件已删除！", getApplicationContext());
			} else {
				if (listData == null) {
					ToastHelper.getInstance().showToast("文件已删除！", getApplicationContext());
				} else {
					OfflineInfo singleoffline = new OfflineInfo();
					singleoffline = listData.get(currentPos);
					if (singleoffline == null) {
						ToastHelper.getInstance().showToast("文件已删除！", getApplicationContext());
					} else {
						if (cateId == null || "".equals(cateId)) {
							ToastHelper.getInstance().showToast("文件已删除！", getApplicationContext());
						} else {
							intent.setClass(OfflineInfolist.this, OfflineSingleContent.class);
							// Request code 303; onActivityResult checks only the result code and
							// the "result" extra, not this code.
							startActivityForResult(intent, 303); // 转跳到详情页
						}
					}
				}
			}
		}
	};

	@Event(R.id.top_back_btn)
	private void backonClick(View v) {
		finish();
	}

	// 刷新操作
	public void refresh() {
		isRefresh = true;
		isLoadMore = false;
		pageNo = 1;
		listView.showRefreshing();
		loadPage();
	}

	// 获取当前页的数据
	public void loadPage() {
		// Asks for 15 items of page pageNo; the result arrives later on handler3, not as a return
		// value.
		infoLoader.requestInfoList(cateId, 15, pageNo);
	}

	// 将获取到的数据更新到当前列表中
	protected void updateList() {
		// Example: a refresh returning 15 items leaves 15 rows, and a following load-more
		// returning 4 leaves 19.
		if (isRefresh) {
			listData.clear(); // 刷新操作将当前数据清空
		}
		listData.addAll(newData); // 加载更多操作将新加载的数据添加到当前列表

		// The empty-state layout is shown only when no rows remain after the merge, which includes
		// an empty first page.
		if (listData.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged(); // 通知列表适配器发生了数据改变
	}

	@Override
	public void initView() {
		try {
			// Any failure here, such as a missing extra, is printed and swallowed, leaving cateId
			// empty.
			selectEntity = (OfflineCategory) getIntent().getSerializableExtra("offlineSelectEntity");
			cateId = selectEntity.getCateId();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 更新单条记录
	public void updateItem(Intent intent) {
		// Expects the detail screen's returned Intent to carry the possibly updated item under
		// "listEntity"; it replaces the row at currentPos in place so list order is kept.
		OfflineInfo singleoffline = (OfflineInfo) intent.getSerializableExtra("listEntity");
		String rbsinfoId = singleoffline.getInfoId(); // news 的 id
		dbHelper.setRead(rbsinfoId); // 设置为已读
		listData.remove(currentPos);
		listData.add(currentPos, singleoffline);
		adapter.notifyDataSetChanged(); // 通知列表适配器发生了数据改变
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 33 and 44 are both accepted; only a "readok" result extra triggers the row
		// update.
		if (resultCode == 33 || resultCode == 44) {
			if (data != null) {
				String result = data.getStringExtra("result");
				if ("readok".equals(result)) {
					updateItem(data);
				}
			}
		}

	}

}
