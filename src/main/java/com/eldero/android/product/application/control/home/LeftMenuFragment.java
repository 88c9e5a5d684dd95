/*
 * Shows the cache size in the left menu, clears the cache on request, and opens the guide, about
 * and settings screens or starts an update check. initCache builds a static Handler and passes it
 * to a CacheManager. The handler writes size strings into the cache label. When a clear finishes,
 * it closes the progress dialog and measures again. The size is measured again on every resume.
 * onDestroyView drops pending messages and clears the static handler.
 */
package com.eldero.android.product.application.control.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.control.activity.AboutUs;
import com.eldero.android.product.application.control.activity.HelpGuidActivity;
import com.eldero.android.product.application.control.activity.SettingActivity;
import com.eldero.android.product.application.request.CacheManager;
import com.eldero.android.product.base.update.UpdateManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 左侧菜单Fragment：清空缓存、新手引导、关于我们、设置、版本更新 */
@ContentView(R.layout.product_left_fragment)
public class LeftMenuFragment extends BaseFragment {

	//  清空缓存相关定义
	@ViewInject(R.id.cache_size)
	private TextView cacheSizeView;						// 缓存大小的TextView
	private CacheManager cacheClearer;						// 缓存计算清除的工具类
	/**
	 * Static field: it is null before initCache runs and again after onDestroyView.
	 */
	public static Handler uiHandler;						// UI数据处理
	/**
	 * Created anew for each clear and not cancelable, so the 789 message is the only way this
	 * class closes it.
	 */
	private MaterialDialog progressDialog;					// 清除缓存过程中的提示对话框

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initCache();
	}
	@Override
	public void onResume() {
		super.onResume();
		// cacheClearer is set from onViewCreated, which runs before onResume, so it is non-null
		// here and the label refreshes each time the menu comes back.
		cacheClearer.calculateCacheSize();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (uiHandler != null) {
			// The null token removes every queued message, so a late size or finish message cannot
			// reach cacheSizeView or progressDialog after the view is gone.
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
	}
	//===============================================
	//=================   缓存相关方法    ============
	//===============================================
	private void initCache() {
		uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 1 carries the size text as a String in obj, and code 789 marks the end of a
				// clear; any other code is ignored.
				switch (msg.what) {
					case 1:
						cacheSizeView.setText((String) msg.obj);
						break;
					case 789:
						progressDialog.dismiss();
						cacheClearer.calculateCacheSize();
						break;
				}
			}
		};
		// The handler must exist before CacheManager is built, because it is passed in.
		cacheClearer = new CacheManager(uiHandler);
		cacheClearer.calculateCacheSize();
	}
	//===============================================
	//=================   点击事件    ==============
	//===============================================
	/**  清空缓存  **/
	@Event(R.id.huancun)
	private void qingkonghuancunClick(View v) {
		if (!ClickUtils.isFastDoubleClick()) {
			String cacheSizestr = String.valueOf(cacheSizeView.getText());
			// An empty label is read as nothing to clear, so only a toast appears. Any non-empty
			// text, even a zero size, starts the clear task.
			if (TextUtils.isEmpty(cacheSizestr)) {
				Toast.makeText(getActivity(), "缓存已清空", Toast.LENGTH_SHORT).show();
			} else {
				progressDialog = new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT).content(R.string.please_wait_clear).progress(true, 0).cancelable(false).show();
				// ClearCacheTask is an inner class, so it is created through this CacheManager
				// instance, and it runs with no arguments.
				cacheClearer.new ClearCacheTask().execute(new String[0]);
			}
		}
	}


	/**  新手引导  **/
	@Event(R.id.xinshouyindao)
	private void xinshouyindaoClick(View v) {
		if (!ClickUtils.isFastDoubleClick()) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), HelpGuidActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**  关于我们  **/
	@Event(R.id.guanyuwomen)
	private void guanyuwomenClick(View v) {
		if (!ClickUtils.isFastDoubleClick()) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AboutUs.class);
			getActivity().startActivity(intent);
		}
	}

	/**  设置  **/
	@Event(R.id.shezhi)
	private void shezhiClick(View v) {
		if (!ClickUtils.isFastDoubleClick()) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SettingActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**  更新版本  **/
	@Event(R.id.banbengengxin)
	private void banbengengxinClick(View v) {
		if (!ClickUtils.isFastDoubleClick()) {
			// The "about" tag and this dialog are handed to checkVersion, and closing the dialog
			// is left to UpdateManager.
			MaterialDialog loadDialog = new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT).content(R.string.please_wait).progress(true, 0).cancelable(false).show();
			UpdateManager.getInstance().checkVersion("about", getActivity(), loadDialog);
		}
	}



}
