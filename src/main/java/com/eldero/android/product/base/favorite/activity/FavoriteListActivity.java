/*
 * Shows the user's saved favourites from the local database and lets them open each one.
 * initListener builds the handler, adapter and FavoriteManager, then calls loadFavorites; the
 * manager's worker thread posts message 123 carrying the list, and the handler swaps in that list
 * and calls refreshList. A click records the item's index and opens it for a result. A returning
 * "readok" result whose entity is no longer collected drops that row from the list.
 */
package com.eldero.android.product.base.favorite.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.favorite.data.FavoriteManager;
import com.eldero.android.product.base.infoList.adapter.InfoListAdapter2;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 展示收藏的信息列表（继承自BaseActivity）
 */
@ContentView(R.layout.infolist)
public class FavoriteListActivity extends BaseActivity implements ProductTitleBar.OnTopBackClickListener{
	@ViewInject(com.eldero.platform.R.id.titlebar)
	private ProductTitleBar titleBar;
	@ViewInject(R.id.collection_nodata_layout)
	private LinearLayout noDataLayout;
	@ViewInject(R.id.list)
	public SingleLayoutListView listView;

	protected InfoListAdapter2 adapter;
	/**
	 * Replaced wholesale by each load message, so code that keeps a reference to the old list does
	 * not see later loads.
	 */
	protected List<InfoListEntity> favorites = new ArrayList<InfoListEntity>();
	protected FavoriteManager favoriteManager;
	/**
	 * Index into favorites of the last clicked item; onActivityResult removes at this index when
	 * the opened item was uncollected.
	 */
	protected int position;
	/**
	 * Created on the thread that runs initListener, so handleMessage runs there even though
	 * FavoriteManager sends from a worker thread.
	 */
	public Handler handler2;
	/**
	 * Read only in initData, so it must be set before initData runs for the title bar to be
	 * hidden.
	 */
	protected boolean showTitleBar = true;

	@Override
	public void initData() {
		// All favourites arrive in one message, so paging, auto-load and pull-to-refresh are
		// switched off.
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		listView.setCanRefresh(false);
		listView.setMoveToFirstItemAfterRefresh(false);
		listView.setDoRefreshOnUIChanged(false);
		titleBar.setOnTopBackImgClickListener(this);
		if(showTitleBar){
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, true, false, false, false, true, "我的收藏", R.color.white);
		}else{
			titleBar.setVisibility(View.GONE);
		}

		super.initData();
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void initListener() {
		//接收数据通告
		handler2 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 123 is the what value FavoriteManager.loadFavorites uses; other messages fall
				// through to the base handler only.
				if(msg.what==123){
					favorites = (List<InfoListEntity>) msg.obj;
					refreshList();
				}
				super.handleMessage(msg);
			}
		};
		// favoriteManager is created here, so loadFavorites must not be called before
		// initListener.
		adapter = new InfoListAdapter2(favorites,FavoriteListActivity.this);
		listView.setAdapter(adapter);
		favoriteManager = new FavoriteManager(this,handler2);
		loadFavorites();
		super.initListener();
	}

	@Event(type=AdapterView.OnItemClickListener.class,value=R.id.list)
	private void listOnItenClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
		// The list view's row index runs one ahead of favorites, e.g. clicked row 1 maps to
		// favorites.get(0).
		position = arg2 - 1;
		InfoListEntity entity = favorites.get(position);
		Intent intent = InfoListNavigator.createIntent(FavoriteListActivity.this, entity, "", "", 0);
		if(intent != null){
			// Only resultCode is checked on return; the request code 3 is not inspected in
			// onActivityResult.
			startActivityForResult(intent, 3);
		}
	}

	/**
	 * 加载收藏
	 */
	public void loadFavorites(){
		favoriteManager.loadFavorites();
	}

	/**
	 * 根据list长度更新列表内容
	 */
	protected void refreshList(){
		if(favorites.size()>0){
			noDataLayout.setVisibility(View.GONE);
		}else{
			noDataLayout.setVisibility(View.VISIBLE);
		}
		adapter.updateData(favorites);
	}

	@Override
	public void onTopBackClick(String where) {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode==33||resultCode==44){
			// A null intent or any other "result" value leaves the list unchanged.
			if(intent!=null&&"readok".equals(intent.getStringExtra("result"))){
				// 阅读后若已取消收藏，则从列表中移除
				InfoListEntity listEntity = (InfoListEntity)intent.getSerializableExtra("listEntity");
				if(!listEntity.isCollection()){
					favorites.remove(position);
				}
				// Same empty-view toggle as refreshList, but the list was changed in place, so
				// notifyDataSetChanged is used instead of updateData.
				if(favorites.size()>0){
					noDataLayout.setVisibility(View.GONE);
				}else{
					noDataLayout.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Back on this layout goes through onBackPressed, while the title bar's back calls finish
	 * directly.
	 */
	@Event(value=R.id.hand_back_layout)
	private void backClick(View view){
		this.onBackPressed();
	}

}
