/*
 * Shows a paged message list. On activity creation it sets up the title bar and a pull-to-refresh
 * list, then asks InfoListManager for stored rows and the first server page. Results come back
 * through handler, and the refreshing flag decides whether they replace or extend items. Server
 * paging is keyed by the last row's send time. Opening a row starts a detail screen, and its
 * result can swap in an updated, read copy of that row. Subclasses may override setupData, which
 * runs before the views and adapter are set up.
 */
package com.eldero.android.product.base.message.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.infoList.adapter.InfoListAdapter2;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infolist.sync.InfoListManager;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.infolist)
@SuppressLint("NewApi")
public class InfoListFragment extends BaseFragment implements ProductTitleBar.OnTopMessageClickListener, ProductTitleBar.OnTopSearchClickListener, ProductTitleBar.OnTopBackClickListener{
	
	@ViewInject(com.eldero.platform.R.id.titlebar)
	private ProductTitleBar titleBar;
	@ViewInject(R.id.list)
	private SingleLayoutListView listView;
	@ViewInject(R.id.message_nodata_layout)
	private LinearLayout noDataLayout;
	
	protected InfoListManager presenter;
	/**
	 * Becomes true after the first successful server reply; until then refreshList does not toggle
	 * the empty-state layout.
	 */
	private boolean loaded = false;
	public Handler handler;
	protected ArrayList<InfoListEntity> items = new ArrayList<InfoListEntity>();
	/**
	 * The latest batch from the handler. refreshList appends it, and its size decides whether more
	 * pages are offered.
	 */
	protected ArrayList<InfoListEntity> newItems = new ArrayList<InfoListEntity>();

	/**
	 * Always set opposite to loadingMore by refresh, load-more and loadFirstPage; the handler
	 * reads it to choose between replacing and appending.
	 */
	protected boolean refreshing = true;
	protected boolean loadingMore = false;
	protected String lastSendTime = "";
	protected int pageMode = 1; //1代表刷新,2代表加载更多
	/**
	 * Counts pages for retry bookkeeping. The server request itself is keyed by lastSendTime and
	 * pageMode.
	 */
	protected int pageIndex = 1;

	protected InfoListAdapter2 adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initAdapter must run before loadFirstPage, since it creates the presenter and handler
		// that loading uses.
		setupData();
		configureViews();
		initAdapter();
		loadFirstPage();
	}
	
	//子类可重写
	public void setupData(){
		
	}

	private void configureViews() {
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setCanRefresh(true);
		listView.setMoveToFirstItemAfterRefresh(false);
		listView.setDoRefreshOnUIChanged(false);
		
		titleBar.setOnTopBackImgClickListener(this);
		titleBar.setOnTopMessageImgClickListener(this);
		titleBar.setOnTopSearchImgClickListener(this);
		titleBar.setVisibility(View.VISIBLE);
		titleBar.initTitleBar(R.color.app_theme_color, true, false, false, false, true,"消息",R.color.white);
	}
	@SuppressLint("HandlerLeak") 
	public void initAdapter() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == InfoListManager.SERVER_REQUEST_CODE) {
					if (refreshing) {
						listView.onRefreshComplete();
					} else {
						listView.setLoadFailed(false);
						listView.onLoadMoreComplete();
					}
					loaded = true;
					newItems = (ArrayList<InfoListEntity>) msg.obj;

					refreshList();
				}else if(msg.what ==123){
					newItems = (ArrayList<InfoListEntity>) msg.obj;
					refreshList();
				} else {
					if (refreshing) {
						listView.onRefreshComplete();
					} else {
						listView.setLoadFailed(true);
						listView.onLoadMoreComplete();
						// Undoes the increment from onLoadMore, so a retry counts the same page
						// again.
						pageIndex--;
					}
					if (items.size() > 0) {
						noDataLayout.setVisibility(View.GONE);
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
				super.handleMessage(msg);
			}
		};
		adapter = new InfoListAdapter2(items, getActivity());
		listView.setAdapter(adapter);
		presenter = new InfoListManager(getActivity(), handler);
		
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshing = true;
						loadingMore = false;
						pageIndex = 1;
						loadData();
					}
				});

		listView.setOnLoadListener(new SingleLayoutListView.OnLoadListener() {
			@Override
			public void onLoadMore() {
				loadingMore = true;
				refreshing = false;
				pageIndex++;
				loadData();
			}
		});
	}

	public void loadFirstPage() {
		refreshing = true;
		loadingMore = false;
		pageIndex = 1;
		// Stored rows and the server page both arrive through the handler, in whatever order they
		// complete.
		presenter.loadFromDb();
		loadData();
	}

	public void loadData() {
		// Reset on each call, so a refresh sends an empty send time. Load-more sends the last
		// row's time: with 20 rows, items.get(19).getSendtime().
		lastSendTime = "";
		if (refreshing) {
			pageMode = 1;
		} else if (loadingMore) {
			if (items.size() > 0)
				lastSendTime = items.get(items.size() - 1).getSendtime();
			pageMode = 2;
		}
		presenter.loadFromServer(lastSendTime, pageMode);
	}
	
	protected OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts one because the list's position counts one row ahead of the adapter's
			// first item.
			clickedPosition = position - 1;
			Intent intent = InfoListNavigator.createIntent(getActivity(), items.get(clickedPosition), "", "", 0);
			if (intent != null) {
				// Started from this fragment even when nested, so its onActivityResult receives request code 3.
				startActivityForResult(intent, 3);
			}
		}
	};
	/**
	 * Kept so onActivityResult can replace the same row; it only points to the right entry if
	 * items has not changed in the meantime.
	 */
	protected int clickedPosition;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result codes 33 or 44 carrying "readok" are handled; the returned entity is marked
		// read through the presenter and put in place of the clicked row.
		if ((resultCode == 33 || resultCode == 44) && data != null) {
			if ("readok".equals(data.getStringExtra("result"))) {
				InfoListEntity listDto = (InfoListEntity) data.getSerializableExtra("listEntity");
				if (listDto.isRead()) {
					presenter.markRead(listDto.getInfoId());
					// Remove then insert at the same index keeps the row order unchanged.
					items.remove(clickedPosition);
					items.add(clickedPosition, listDto);
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	protected void refreshList() {
		if (refreshing) {
			// A refresh replaces the list; load-more appends to it.
			items.clear();
		}
		items.addAll(newItems);
		if (loaded) {
			if (items.size() > 0) {
				noDataLayout.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
		// A batch smaller than AppConfig.pageSize counts as the last page: with pageSize 20 and 7
		// new rows, load-more stays off until a full batch arrives.
		if (newItems == null || newItems.size() < AppConfig.pageSize) {
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
		} else {
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTopBackClick(String msg) {
		getActivity().finish();
	}

	@Override
	public void onTopMessageClick(String msg) {
		ToastHelper.getInstance().showToast("bannerlistmessage", getActivity());
	}
	
	@Override
	public void onTopSearchClick(String msg) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SearchInfoActivity.class);
		getActivity().startActivity(intent);
		
	}
}
