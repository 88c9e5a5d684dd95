/*
 * Download settings screen that lists every offline category with a per-row selection flag, plus a
 * download-all switch and a Wi-Fi-only switch stored in the "Weimenhui" preferences. On creation
 * it marks categories that already have downloaded data as selected ("1"), and onResume then
 * redraws both switches from the saved preference values. Leaving through the back button or the
 * back key collects the entries flagged "1", saves them through OfflineDbHelper2 and returns
 * result 44. The download-all switch rewrites every row's flag at once and persists its own state.
 */
package com.eldero.android.product.base.offlineDownLoad.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.offlineDownLoad.adapter.OfflineCategoryAdapter;
import com.eldero.android.product.base.offlineDownLoad.db.OfflineDbHelper2;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineCategory;
import com.eldero.android.product.base.offlineDownLoad.model.service.OfflineDataManager;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.offline_list)
public class OfflineSetting extends BaseActivity {

	@ViewInject(R.id.list)
	private ListView listView;
	@ViewInject(R.id.top_title_txt)
	private TextView titleText;
	@ViewInject(R.id.setting_wifi)
	private ImageView wifiSwitch;
	@ViewInject(R.id.open_img)
	private ImageView allSwitch;
	/**
	 * Both flags are loaded in onResume from "issetting_wifi" and "issetting_all", defaulting to
	 * false, and are rewritten by the click handlers.
	 */
	private Boolean wifiOnly;
	private Boolean allOn;
	private SharedPreferences prefs;
	private OfflineDataManager fetcher;
	private Handler handler4;
	private OfflineCategoryAdapter settingAdapter;
	private OfflineDbHelper2 dataManager;
	private ArrayList<OfflineCategory> allList = new ArrayList<OfflineCategory>(); // 所有分类
	private ArrayList<OfflineCategory> downloadedList = new ArrayList<OfflineCategory>(); // 所有已缓存数据
	/**
	 * Rebuilt by collectSelected from the flag-"1" entries before each save, so changes made row
	 * by row are included.
	 */
	private ArrayList<OfflineCategory> selectedList = new ArrayList<OfflineCategory>(); // 所有选择下载的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView3();
		initData3();
	}

	@Override
	protected void onResume() {
		// prefs is assigned in initView3 during onCreate, which runs first; because onResume
		// follows refreshSwitches, the saved value, not the computed selection, decides the final
		// download-all image.
		wifiOnly = prefs.getBoolean("issetting_wifi", false);
		allOn = prefs.getBoolean("issetting_all", false);
		if (wifiOnly) {
			wifiSwitch.setBackgroundResource(R.drawable.offline_on);
		} else {
			wifiSwitch.setBackgroundResource(R.drawable.offline_off);
		}
		if (allOn) {
			allSwitch.setBackgroundResource(R.drawable.offline_on);
		} else {
			allSwitch.setBackgroundResource(R.drawable.offline_off);
		}
		super.onResume();
	}
	private void initView3() {
		// Sets the shared static exit flag on OfflineMyList whenever this screen is created.
		OfflineMyList.isExiting = true;
		prefs = getSharedPreferences("Weimenhui", Context.MODE_PRIVATE);
		titleText.setText("下载设置");
	}

	private void initData3() {
		// The fetcher needs a handler, but this one overrides nothing, so any message it receives
		// has no effect.
		handler4 = new Handler() {};
		dataManager = new OfflineDbHelper2(this);
		allList = dataManager.getAllCategories();
		fetcher = new OfflineDataManager(OfflineSetting.this, handler4);
		downloadedList = fetcher.getDownloadedList();
		// 如果已缓存列表中有该分类，则在所有分类列表中对应的数据样式选择为已选择状态
		for (int i = 0; i < allList.size(); i++) {
			for (int j = 0; j < downloadedList.size(); j++) {
				// Matching is by category id: e.g. if downloadedList holds id "A", the allList
				// entry with id "A" gets flag "1", and the other rows keep their flag.
				if (downloadedList.get(j).getCateId().equals(allList.get(i).getCateId())) {
					allList.get(i).setSelectFlag("1");
				}
			}

		}
		settingAdapter = new OfflineCategoryAdapter(allList, OfflineSetting.this);
		listView.setAdapter(settingAdapter);
		refreshSwitches();

	}

	// 顶部导航条中的 返回 图标
	@Event(R.id.top_back_btn)
	private void top_back_btnOnClick(View v) {
		collectSelected(); // 逐行切换的选择也要保存
		new OfflineDbHelper2(this).saveSelectedList(selectedList);
		setResult(44, new Intent());
		finish();
	}

	// 下载所有设置的开关
	@Event(R.id.open_img)
	private void open_imgOnClick(View v) {
		// Turning off demotes every "1" flag to "2" and removes each category from selectedList;
		// turning on flags every row "1" and refills selectedList with all of them.
		if (allOn) {
			allSwitch.setBackgroundResource(R.drawable.offline_off);
			allOn = false;
			prefs.edit().putBoolean("issetting_all", allOn).commit();
			for (int i = 0; i < allList.size(); i++) {
				if ("1".equals(allList.get(i).getSelectFlag())) {
					allList.get(i).setSelectFlag("2");
				}
				selectedList.remove(allList.get(i));
			}
			if (settingAdapter != null) {
				settingAdapter.notifyDataSetChanged();
			}
		} else {
			allSwitch.setBackgroundResource(R.drawable.offline_on);

			allOn = true;
			prefs.edit().putBoolean("issetting_all", allOn).commit();
			selectedList.clear();
			for (int i = 0; i < allList.size(); i++) {
				if (!"1".equals(allList.get(i).getSelectFlag())) {
					allList.get(i).setSelectFlag("1");
				}
				selectedList.add(allList.get(i));
			}
			if (settingAdapter != null) {
				settingAdapter.notifyDataSetChanged();
			}
		}
	}

	// 开始Wifi 联网下载设置
	@Event(R.id.setting_wifi)
	private void setting_wifiOnClick(View v) {
		if (wifiOnly) {
			wifiSwitch.setBackgroundResource(R.drawable.offline_off);
			wifiOnly = false;
			prefs.edit().putBoolean("issetting_wifi", wifiOnly).commit();
		} else {
			wifiSwitch.setBackgroundResource(R.drawable.offline_on);
			wifiOnly = true;
			prefs.edit().putBoolean("issetting_wifi", wifiOnly).commit();
		}
	}

	// 进入页面，刷新 我选择的，下载时的flag情况分析
	private void refreshSwitches() {
		if (settingAdapter != null) {
			settingAdapter.notifyDataSetChanged();
		}
		// selectedList is rebuilt from the flag-"1" entries.
		collectSelected();
		// The download-all image turns off when nothing is selected and on only when every
		// category is selected; a partial selection, e.g. 3 of 5, leaves it unchanged.
		if (selectedList == null || selectedList.size() == 0) {
			allSwitch.setBackgroundResource(R.drawable.offline_off);
		} else {
			if (selectedList.size() == allList.size()) {
				allSwitch.setBackgroundResource(R.drawable.offline_on);
			}
		}
	}

	private void collectSelected() {
		selectedList.clear();
		for (int i = 0; i < allList.size(); i++) {
			if ("1".equals(allList.get(i).getSelectFlag())) {
				selectedList.add(allList.get(i));
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			collectSelected();
			new OfflineDbHelper2(this).saveSelectedList(selectedList);
			setResult(44,new Intent());
			finish();
		}
		// Returns false for every key, including back after the selection has been saved and the
		// screen finished.
		return false;
	}

}
