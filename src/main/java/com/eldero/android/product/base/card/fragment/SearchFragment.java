/*
 * Shows a pull-to-refresh list of column cards for the category id passed in the arguments, with
 * each card's information entries nested inside. Loading is message driven: ColumnRepository and
 * InfoListLoader are given the fragment's Handler, and handleMessage reacts to their results by
 * reloading columns, requesting entries for new column ids, merging entries and pushing both lists
 * into ColumnCardAdapter. loadState and pageIndex, set by the refresh and load-more listeners,
 * decide whether results replace existing data or are appended to it. A bound NetworkStateService
 * toggles a top prompt when connectivity changes, and onDestroy releases the binding.
 */
package com.eldero.android.product.base.card.fragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.platform.widget.TopPromptMessage;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.control.receiver.NetworkStateService;
import com.eldero.android.product.base.card.adapter.ColumnCardAdapter;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.column.model.ColumnRepository;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoListLoader;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
  *   栏目列表     刷新、加载
 */
@ContentView(R.layout.card_infolist)
public class SearchFragment extends BaseFragment implements TopPromptMessage.OnPromptRightClickListener, ProductTitleBar.OnTopBackClickListener {
	
	@ViewInject(R.id.list_topmessage)
	public TopPromptMessage promptView;
	@ViewInject(R.id.card_list_nodata)
	private LinearLayout noDataLayout;
	@ViewInject(R.id.card_list)
	private SingleLayoutListView listView;
	@ViewInject(com.eldero.platform.R.id.titlebar)
	private ProductTitleBar titleBar;
	private ColumnCardAdapter adapter;	//列表适配器
	private Handler handler;	//自定义handler
	private ColumnRepository columnModel;	//获取栏目列表数据
	protected InfoListLoader infoListModel;	//获取栏目下资讯列表数据
	/**
	 * Order id of the last loaded column, sent with load-more requests; a refresh sends it empty.
	 */
	protected String lastOrderId = "";
	protected int loadState = 1;	//  1：刷新   2 ：加载更多
	protected int pageIndex = 1;	//默认值为1
	private int loadCount = 0;
	private boolean hasLoaded = false;
	protected String cateId = "";	//列表ID
	protected String title;	//列表标题
	/**
	 * Comma-separated column ids from the last refresh, without the leading comma; MODE_APPEND
	 * uses them to read cached lists again.
	 */
	private String resourceIds = "";
	/**
	 * columnList and infoList are the instances the adapter was built with, so they are refilled
	 * with clear and addAll instead of being reassigned.
	 */
	private ArrayList<ColumnEntity> columnList = new ArrayList<>();
	private ArrayList<InfoListEntity> infoList = new ArrayList<>();
	/**
	 * Every column loaded so far across pages; columnList is rebuilt from it.
	 */
	private List<ColumnEntity> accumulatedColumns = new ArrayList<>();
	protected List<InfoListEntity> infoListItems = new ArrayList<>();
	private NetworkStateService networkService;
	private boolean serviceBound = false;
	private String showTopBar;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Order matters: the arguments must be read before initListView checks showTopBar, and the
		// handler must exist before initModels passes it to the repository and loader, which start
		// loading at once.
		readArguments();
		initListView();
		initHandler();
		initModels();
		bindNetworkService();
	}

	@SuppressLint("NewApi")
	public void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			cateId = bundle.getString("cateId", "");
			title =bundle.getString("title", "");
			// Without this key showTopBar stays null and the title bar is hidden.
			showTopBar = bundle.getString("showtopbar");
		}
	}
	
	private void initListView() {
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setCanRefresh(true);
		listView.setMoveToFirstItemAfterRefresh(false);
		listView.setDoRefreshOnUIChanged(false);
		promptView.setRightImgClickListener(this);
		titleBar.setOnTopBackImgClickListener(this);
		// Each recognised value gives a different set of title-bar flags, and any other value
		// hides the bar.
		if("111".equals(showTopBar)){
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, false, true, true, true, false, title, R.color.white);
		}else if("222".equals(showTopBar)){
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, false, true, false, true,true, title, R.color.white);
		}else if("333".equals(showTopBar)){
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, true, false, false, false, true, title, R.color.white);
		}else{
			titleBar.setVisibility(View.GONE);
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	public void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// On this message the pending refresh or load-more animation is finished, then
				// columns are rebuilt from the repository and their entries are requested.
				if (msg.what == ColumnRepository.TYPE_DEFAULT) {
					if(loadState == 1){
						listView.onRefreshComplete();
					}else if(loadState == 2){
						listView.setLoadFailed(false);
						listView.onLoadMoreComplete();
					}
					hasLoaded = true;
					loadColumns(cateId, pageIndex);
				} else if (msg.what == ColumnRepository.TYPE_FLAGGED) { //重新加载InfoList
					listView.setLoadFailed(false);
					listView.onLoadMoreComplete();
					
					@SuppressWarnings("unchecked")
					ArrayList<ColumnEntity> nextPageColumns = (ArrayList<ColumnEntity>) msg.obj;
					// Switching to the load-more state here makes the append below and
					// loadInfoList's mode 2 request take effect.
					loadState = 2;	//刷新成功后，变为加载更多状态
					if(loadState == 2){	//加载更多
						accumulatedColumns.addAll(nextPageColumns);	//累积现有的栏目列表
					}
					columnList.clear();
					columnList.addAll(accumulatedColumns);
					// 获取加载栏目下的所有资讯列表
					if (nextPageColumns.size() > 0) {
						String divide = "";
						for (ColumnEntity column : nextPageColumns) {
							divide += "," + column.getResourceId();
						}
						loadInfoList(divide);
					} else {
						// An empty page shows a toast and leaves the list as it was.
						ToastHelper.getInstance().showToast("没有更多内容了！", getActivity());
					}
					
				} else if (msg.what == InfoListLoader.MODE_MORE){	//正常加载
					@SuppressWarnings("unchecked")
					ArrayList<InfoListEntity> nextPageInfoListItems = (ArrayList<InfoListEntity>) msg.obj;
					// Entries for appended columns are added to those already shown.
					infoListItems.addAll(nextPageInfoListItems);
					refreshAdapter();
				} else if (msg.what == InfoListLoader.MODE_APPEND) {
					// Reads the cached entries again for the ids stored by the last refresh.
					infoListModel.loadCachedLists(resourceIds);
				} else if (msg.what == 123) {
					@SuppressWarnings("unchecked")
					ArrayList<InfoListEntity> nextPageInfoListItems = (ArrayList<InfoListEntity>) msg.obj;
					// On refresh the received list replaces the entries, and on load-more it is
					// appended.
					if(loadState == 1){
						infoListItems = nextPageInfoListItems;
					}else if(loadState == 2){
						infoListItems.addAll(nextPageInfoListItems);
					}
					refreshAdapter();
				} else if(msg.what == 666){
					promptView.setVisibility(View.GONE);
				} else {
					// Any other message counts as a failure: the pending animation is closed, a
					// failed load-more undoes the page increment, and the empty view appears only
					// when no columns have been loaded at all.
					if(loadState == 1){
						listView.onRefreshComplete();
					}else if(loadState == 2){
						listView.setLoadFailed(false);
						listView.onLoadMoreComplete();
						pageIndex--;
					}
					if(accumulatedColumns.size() > 0){
						noDataLayout.setVisibility(View.GONE);
					}else{
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
				super.handleMessage(msg);
			} 
			
		};
	}
	
	private void initModels() {
		// Both models report through the handler. The adapter is bound before loadFirstPage so
		// that results can be shown, and the listeners are attached last.
		columnModel = new ColumnRepository(getActivity(), handler);
		infoListModel = new InfoListLoader(getActivity(), handler);
		adapter = new ColumnCardAdapter(getActivity(), columnList, infoList);
		listView.setAdapter(adapter);
		
		loadFirstPage();
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadListener(loadMoreListener);
	}
	
	
	public SingleLayoutListView.OnRefreshListener refreshListener = new SingleLayoutListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// A refresh restarts paging from page 1, and later results replace the existing data.
			loadState = 1;	//刷新状态
			pageIndex = 1;
			loadPage("1");
		}
	};
	
	public SingleLayoutListView.OnLoadListener loadMoreListener = new SingleLayoutListView.OnLoadListener() {
		
		@Override
		public void onLoadMore() {
			loadState = 2;	//加载更多状态
			// The page is incremented before the request, and the handler's failure branch
			// decrements it again.
			pageIndex ++;
			loadPage("2");
		}
	};
	
	public void loadPage(String mode) {
		noDataLayout.setVisibility(View.GONE);
		lastOrderId = "";
		// Load-more sends the last column's order id, so an orderid of 42 gives "42"; a refresh
		// sends an empty string.
		if (loadState == 2 && columnList.size() > 0) {
			lastOrderId = columnList.get(columnList.size() - 1).getOrderid() + "";
		}
		columnModel.updateColumnState(cateId, mode, lastOrderId);
	}
	
	private void loadFirstPage() {
		// Columns from the repository are shown first, then the repository is asked to update the
		// first page.
		loadColumns(cateId, pageIndex);
		loadPage("1");
	}
	
	protected void loadColumns(String cateId, int pageIndex) {
	
		// The result replaces the accumulated columns on refresh and is appended to them on
		// load-more.
		List<ColumnEntity> nextPageColumns = columnModel.findColumns(cateId, cateId);
		if(loadState == 1){	//刷新时
			accumulatedColumns = nextPageColumns;
		}else if(loadState == 2){	//加载更多
			accumulatedColumns.addAll(nextPageColumns);	//累积现有的栏目列表
		}
		columnList.clear();
		columnList.addAll(accumulatedColumns);
		// Entries are requested only when there is at least one column, so the id string starts
		// with the comma that loadInfoList strips.
		if(columnList.size() > 0){
			resourceIds = "";
			for (ColumnEntity column : columnList) {
				resourceIds += "," + column.getResourceId();
			}
			loadInfoList(resourceIds);
		}
	}
	
	/**
	 * 获取加载栏目下的所有资讯列表
	 * @param resourceId 以逗号开头、逗号分隔的栏目ID
	 */
	private void loadInfoList(String resourceId){
		if(loadState == 1){
			// The leading comma is dropped. A refresh also remembers the ids and shows cached
			// entries before requesting fresh ones.
			resourceIds = resourceId.substring(1);
			infoListModel.loadCachedLists(resourceIds);
			infoListModel.requestResourceList(resourceIds, "", "", "", 1, false);
		}else if(loadState == 2){
			// Load-more requests mode 2 for the given ids only and leaves resourceIds unchanged.
			infoListModel.requestResourceList(resourceId.substring(1), "", "", "", 2, false);
		}
	}
	
	protected void refreshAdapter() {
		// Copies into the list the adapter holds, in place, so the adapter and the fragment keep
		// sharing one instance.
		infoList.clear();
		infoList.addAll(infoListItems);
		updateAdapter(columnList, infoList);
	}
	
	public void updateAdapter(ArrayList<ColumnEntity> columnBeans, ArrayList<InfoListEntity> infoListBeans) {
		// Load-more is enabled only with at least two columns, and with one column or none it is
		// switched off.
		if (columnBeans != null && columnBeans.size() >= 2) {
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
		}else {
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
		}
		adapter.updateData(columnBeans, infoListBeans);
	}

	

	@Override
	public void onDestroy() {
		// The connection is unbound whenever bindService accepted it, even if the service never
		// connected.
		if (serviceBound) {
			// The flag is cleared before unbinding, so the binding is released at most once.
			serviceBound = false;
			getActivity().unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	
	@Override
	public void onPromptRightClick(String tag) {
		// Only the "hide" tag closes the prompt; other tags are ignored.
		if("hide".equals(tag)){
			promptView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTopBackClick(String tag) {
		getActivity().finish();
	}
	
	public void bindNetworkService() {
		// The first prompt state reflects connectivity at bind time, and later changes arrive
		// through the service listener.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			promptView.setVisibility(View.VISIBLE);
			promptView.showPrompt(R.color.prompt_bg_color2, com.eldero.platform.R.drawable.prompt_gantanhao, "当前无网络连接，请检查网络设置", R.color.prompt_text_color2, com.eldero.platform.R.drawable.prompt_chahao);
		}else{
			promptView.setVisibility(View.GONE);
		}
		Intent serviceInt = new Intent(getActivity(), NetworkStateService.class);
		if(serviceConnection!=null){
			// The result of bindService is kept so that onDestroy unbinds only a binding that was
			// accepted.
			serviceBound = getActivity().bindService(serviceInt, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {  
		
        @Override  
        public void onServiceDisconnected(ComponentName name) {}  
        
        @Override  
        public void onServiceConnected(ComponentName name, IBinder service) { 
        	// The cast works only when the service returns its LocalBinder, which means it runs in
        	// this process.
        	networkService = ((NetworkStateService.LocalBinder)service).getService();
        	if(networkService!=null){
        		networkService.setListener(new NetworkStateService.NetworkStateListener() {
        			@Override  
        			public void onStateChanged(boolean netState) {  
        				// true hides the prompt, and false shows the same no-network prompt as
        				// bindNetworkService.
        				if(netState){
        					promptView.setVisibility(View.GONE);
        				}else{
        					promptView.setVisibility(View.VISIBLE);
        					promptView.showPrompt(R.color.prompt_bg_color2, com.eldero.platform.R.drawable.prompt_gantanhao, "当前无网络连接，请检查网络设置", R.color.prompt_text_color2, com.eldero.platform.R.drawable.prompt_chahao);
        				}
        			}  
        		});
        	}
        }  
    };  
		
}
