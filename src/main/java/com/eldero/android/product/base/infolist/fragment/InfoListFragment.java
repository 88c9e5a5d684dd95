/*
 * Shows a pull-to-refresh list of info entries under an auto-scrolling banner header, both filled
 * through InfoListLoader, and shows or hides a no-network prompt as connectivity changes.
 * onActivityCreated reads the arguments, builds the views, creates the handler and loader, then
 * refresh() asks the loader for cached and fresh banner and list data. The loader reports back as
 * Messages to the handler, which passes banner lists to updateBanner and entry lists to
 * updateList. The pull-to-refresh and load-more listeners set the shared isRefresh, isLoadMore and
 * loadMode fields, which loadData and updateList read to choose between replacing and appending
 * entities. Tapping an entry opens a screen for a result, and a "readok" result puts the returned
 * entity back at the tapped index.
 */
package com.eldero.android.product.base.infoList.fragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.widget.AutoScrollViewPager;
import com.eldero.android.platform.widget.TopPromptMessage;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.control.receiver.NetworkStateService;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.infoList.adapter.BannerPagerAdapter;
import com.eldero.android.product.base.infoList.adapter.InfoListAdapter2;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoListLoader;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressLint({ "NewApi", "HandlerLeak" })
@ContentView(R.layout.infolist)
public class InfoListFragment extends BaseFragment implements
		TopPromptMessage.OnPromptRightClickListener, ProductTitleBar.OnTopMessageClickListener,
		ProductTitleBar.OnTopSearchClickListener, ProductTitleBar.OnTopBackClickListener {

	// Set once the bound service connects, so onDestroy can clear the listener that would
	// otherwise keep calling into this fragment.
	private NetworkStateService networkService;
	// Holds the return value of bindService, which is what onDestroy checks before unbinding.
	private boolean serviceBound = false;
	@ViewInject(R.id.list_topmessage)
	private TopPromptMessage topPromptMessage;
	
	private String topBarStyle;//导航栏样式：111、222、333，其他值隐藏导航栏
	
	@ViewInject(com.eldero.platform.R.id.titlebar)
	private ProductTitleBar titleBar;
	
	protected View headerView;
	protected AutoScrollViewPager bannerPager;
	protected TextView bannerText;
	protected RelativeLayout bannerLayout;
	protected LinearLayout indicatorLayout;
	protected RelativeLayout bannerOverlay;
	protected InfoListAdapter2 adapter;
	protected BannerPagerAdapter bannerAdapter;
	@ViewInject(R.id.list)
	private SingleLayoutListView listView;
	// Created in setupList and handed to the loader, so it must exist before refresh() runs;
	// onPause also clears its queue.
	public Handler handler;// 加载异步请求

	protected InfoListLoader loader;
	protected String title;
	protected int selectedPosition;
	protected List<InfoListEntity> entities = new ArrayList<InfoListEntity>();
	protected List<InfoListEntity> bannerEntities = new ArrayList<InfoListEntity>();
	// isRefresh and isLoadMore are always set as an opposite pair by the two list listeners;
	// loadData and updateList read them to choose between the first page and the next page.
	protected boolean isRefresh = true;
	protected boolean isLoadMore = false;
	protected boolean initialLoad = false;
	// Paging cursor sent to the loader; loadData and refreshList clear it before every request,
	// and only a load-more fills it from the last entity.
	protected String topId = "", orderId = "", extraId = "";
	// Request mode passed to the loader: loadData sets 1 for a refresh and 2 for a load-more.
	protected int loadMode = 1;
	// Raw pager position, which can be far larger than the banner count, so readers reduce it
	// modulo bannerEntities.size().
	protected int bannerIndex = 0;
	protected String resourceId = "", bannerId = "";

	// Set by the first loadData; the handler's failure branch only judges the empty-state view
	// after a request has been made.
	private boolean requested = false;
	// Set when the first MODE_REFRESH message arrives; until then updateList leaves the
	// empty-state view alone.
	private boolean loaded = false;

	@ViewInject(R.id.list_nodata_layout)
	private LinearLayout noDataLayout;
	@ViewInject(R.id.list_search)
	private View searchView;
	
	private int searchFlag = 0;//0表示不显示搜索，1表示显示
	private int commentFlag = 1;//是否可评论，默认为1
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
		// The order matters: readArguments fills the ids and flags that setupViews and refresh
		// read, and setupList creates the handler and loader that refresh uses.
		super.onActivityCreated(savedInstanceState);// 调用父类的onActivityCreated

		readArguments();
		setupViews();
		setupList();
		refresh();
		checkNetworkAndBind();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops queued loader results and any pending prompt-hide message, so none of them is
		// handled while the fragment is paused.
		handler.removeCallbacksAndMessages(null);
		// 关闭轮播
		if (AppConfig.enableCache) {
			bannerPager.stopAutoScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppConfig.enableCache) {
			bannerPager.startAutoScroll();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (AppConfig.enableCache) {
			bannerPager.stopAutoScroll();
		}
		// Stops any playback the adapter started, so audio does not continue once the screen is no
		// longer visible.
		adapter.pauseAudio();
	}

	private void setupViews() {
		listView.setCanLoadMore(true);// 设置支持加载更多
		listView.setAutoLoadMore(true);// 设置自动加载更多
		listView.setCanRefresh(true);// 设置支持下拉刷新
		listView.setMoveToFirstItemAfterRefresh(false);// 刷新后不滚动到顶部
		listView.setDoRefreshOnUIChanged(false);// 界面变化时不自动刷新
		
		// searchFlag comes from the "issearch" argument; any value other than 1 leaves the search
		// view as the layout defines it.
		if(searchFlag==1){
			searchView.setVisibility(View.VISIBLE);
		}

		initBanner();
		// The banner becomes a leading row of the list, which is why itemClickListener shifts
		// positions before indexing entities.
		listView.addHeaderView(headerView);
		
		topPromptMessage.setRightImgClickListener(this);
		titleBar.setOnTopBackImgClickListener(this);
		titleBar.setOnTopMessageImgClickListener(this);
		titleBar.setOnTopSearchImgClickListener(this);
		
		// Each of the three styles passes its own set of flags to initTitleBar; a missing
		// "showtopbar" argument leaves topBarStyle null, which falls through to GONE.
		if("111".equals(topBarStyle)){
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, false, true, true, true, false, title, R.color.white);
		}else if("222".equals(topBarStyle)){
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, false, true, false, true, true, title, R.color.white);
		}else if("333".equals(topBarStyle)){
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, true, false, false, false, true, title, R.color.white);
		}else{
			titleBar.setVisibility(View.GONE);
		}
	}

	private void initBanner() {
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.infolist_item_viewpager, null);
		bannerPager = (AutoScrollViewPager) headerView
				.findViewById(R.id.infolist_banner_viewpager);
		bannerText = (TextView) headerView
				.findViewById(R.id.infolist_banner_text);
		bannerLayout = (RelativeLayout) headerView
				.findViewById(R.id.infolist_banner_rl);
		bannerOverlay = (RelativeLayout) headerView
				.findViewById(R.id.item_relative1);
		// Drawable alpha runs from 0 to 255, so 100 gives the overlay about 39% opacity.
		bannerOverlay.getBackground().setAlpha(100);
		indicatorLayout = (LinearLayout) headerView.findViewById(R.id.dian);
		int width = DisplayUtils.getScreenWidth(getActivity());
		// Integer 16:9 height, e.g. a width of 1080 gives 1080*9/16 = 607.
		int height = width*9/16;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		bannerLayout.setLayoutParams(params);

		bannerPager.setOnPageChangeListener(pageChangeListener);
		bannerPager.setInterval(AppConfig.splashDelay);// 轮播时间
		bannerPager.setSlideBorderMode(1);// 边界滑动模式
	}

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Maps the raw page onto a banner entry, e.g. with 4 banners page 2002 shows the title
			// of entry 2.
			bannerIndex = position;
			updateIndicator();
			bannerText.setText(bannerEntities.get(bannerIndex
					% bannerEntities.size()).getInfotitle());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@SuppressLint("HandlerLeak")
	public void setupList() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Banner results arrive under the "infolist" key; a missing or empty list keeps
				// whatever banner is already shown.
				if (msg.what == InfoListLoader.MODE_NEW_PAGE) {// 获取广告图成功
					Bundle bundle = msg.getData();
					@SuppressWarnings("unchecked")
					ArrayList<InfoListEntity> thList = (ArrayList<InfoListEntity>) bundle
							.getSerializable("infolist");
					if (thList != null && thList.size() > 0) {
						updateBanner(thList);
					}
				} else if (msg.what == InfoListLoader.MODE_REFRESH) {// 获取列表成功
					// Ends whichever gesture started the request; a load-more also clears its
					// failed state so the footer can load again.
					loaded = true;
					if (isLoadMore) {
						listView.setLoadFailed(false);// 设置为加载到数据
						listView.onLoadMoreComplete();
					} else {
						listView.onRefreshComplete();
					}
					// 得到传过来的数据
					Bundle bundle = msg.getData();
					String newNum = bundle.getString("infonewnum");// 判断有新的资讯信息
					String isNull = bundle.getString("infoisnull");// 判断是否为空
					@SuppressWarnings("unchecked")
					ArrayList<InfoListEntity> list = (ArrayList<InfoListEntity>) bundle
							.getSerializable("infolist");
					// Example: newNum "5", isNull "0" and a refresh in progress show "有5条数据更新"; a
					// load-more or a count of "0" shows nothing.
					if (!StringUtils.isEmpty(newNum) && !"0".equals(newNum)
							&& "0".equals(isNull) && isRefresh == true) {
						topPromptMessage.setVisibility(View.VISIBLE);
						topPromptMessage.showPrompt(R.color.prompt_text_color1, 0, "有"
								+ newNum + "条数据更新", R.color.prompt_text_color2, 0);
						// The TimerTask runs off the main thread, so it posts 666 to the handler
						// rather than touching the view; after 2000 ms the prompt is hidden and
						// the timer cancels itself.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = 666;
								msg.obj = "hideview";
								handler.sendMessage(msg);
								timer.cancel();
							}
						}, 2000);

					}
					updateList(list);
				} else if (msg.what == 123) {// 获取列表信息
					@SuppressWarnings("unchecked")
					List<InfoListEntity> list = (List<InfoListEntity>) msg.obj;
					updateList(list);
				} else if (msg.what == 456) {// 获取导航广告图成功
					@SuppressWarnings("unchecked")
					List<InfoListEntity> thList = (List<InfoListEntity>) msg.obj;
					if (thList != null && thList.size() > 0) {
						updateBanner(thList);
					}
				} else if (msg.what == 666) {
					topPromptMessage.setVisibility(View.GONE);
				} else {
					if (isLoadMore) {
						listView.setLoadFailed(true);
						listView.onLoadMoreComplete();
					} else {
						listView.onRefreshComplete();
					}
					if (requested) {
						if (entities.size() > 0
								|| bannerEntities.size() > 0) {
							noDataLayout.setVisibility(View.GONE);
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				super.handleMessage(msg);
			}
		};
		// The loader gets this handler, so every result below comes back to the main thread as a
		// Message.
		loader = new InfoListLoader(getActivity(), handler);
		adapter = new InfoListAdapter2(entities, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// loadMode is reset to 1 before refreshList, because refreshList sends the current
				// loadMode and an earlier load-more will have left it at 2.
				initialLoad = false;
				isRefresh = true;
				isLoadMore = false;
				loadMode = 1;
				refreshList();
				loadData();
			}
		});
		listView.setOnLoadListener(new SingleLayoutListView.OnLoadListener() {
			@Override
			public void onLoadMore() {
				// loadData reads these flags to build the next-page cursor from the last loaded
				// entity.
				isLoadMore = true;
				isRefresh = false;
				loadData();
			}
		});
		//跳到搜索界面
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks can arrive while the fragment is detached, when getActivity() is null.
				if(getActivity()!=null&&InfoListFragment.this.isAdded()){
					Intent intent = new Intent();
			    	intent.setClass(getActivity(), SearchInfoActivity.class);	
			    	intent.putExtra("type", 8);
			    	Bundle bundle = new Bundle();
			    	bundle.putInt("backType", 2);
			    	bundle.putString("resourceid", resourceId);
			    	intent.putExtra("bundle",bundle);
			    	startActivity(intent);
				}
			}
		});
	}

	// Cached banner and list data are requested first, then both network requests; initialLoad is
	// true only for this path, and pull-to-refresh clears it.
	public void refresh() {
		initialLoad = true;
		isRefresh = true;
		isLoadMore = false;

		// Banner data is keyed by bannerId and the entry list by resourceId, both read from the
		// arguments.
		loader.loadCachedListOrEmpty(bannerId);// 获取广告缓存
		loader.loadCachedList(resourceId);// 获取列表缓存
		refreshList();// 获取广告列表
		loadData();// 获取最新列表
	}

	// 点击提示条右侧按钮隐藏提示
	@Override
	public void onPromptRightClick(String msg) {
		if ("hide".equals(msg)) {
			topPromptMessage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTopBackClick(String msg) {
		// Closes the hosting activity rather than popping this fragment.
		getActivity().finish();
	}

	@Override
	public void onTopMessageClick(String msg) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), WrapFragmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("backType", 2);
		intent.putExtra("bundle", bundle);
		intent.putExtra("showtopbar", "333");
		intent.putExtra("type", 7);
		getActivity().startActivity(intent);
	}
	
	@Override
	public void onTopSearchClick(String msg) {
		Intent intent = new Intent();
    	intent.setClass(getActivity(), SearchInfoActivity.class);
    	getActivity().startActivity(intent);
	}

	// 判断是否有网络
	public void checkNetworkAndBind() {
		// 无网络时显示提示
		if (!NetworkUtils.isConnected(getActivity())) {
			topPromptMessage.setVisibility(View.VISIBLE);
			topPromptMessage.showPrompt(R.color.prompt_bg_color2,
					com.eldero.platform.R.drawable.prompt_gantanhao, "当前无网络连接，请检查网络设置",
					R.color.prompt_text_color2, com.eldero.platform.R.drawable.prompt_chahao);
		} else {
			topPromptMessage.setVisibility(View.GONE);
		}
		// 绑定监听网络的Service
		Intent i = new Intent(getActivity(), NetworkStateService.class);
		// The bindService result is kept so that onDestroy unbinds only a connection that was
		// actually made.
		if (serviceConnection != null) {
			serviceBound = getActivity().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the service runs in this process and returns its LocalBinder.
			networkService = ((NetworkStateService.LocalBinder) service)
					.getService();
			if (networkService != null) {
				networkService.setListener(new NetworkStateService.NetworkStateListener() {
					@Override
					public void onStateChanged(boolean connected) {
						// After binding, every connectivity change overrides the prompt state set
						// by the startup check above.
						if (connected) {
							topPromptMessage.setVisibility(View.GONE);
						} else {
							topPromptMessage.setVisibility(View.VISIBLE);
							topPromptMessage
									.showPrompt(R.color.prompt_bg_color2,
											com.eldero.platform.R.drawable.prompt_gantanhao,
											"当前无网络连接，请检查网络设置",
											R.color.prompt_text_color2,
											com.eldero.platform.R.drawable.prompt_chahao);
						}
					}
				});
			}
		}
	};

	public void loadData() {
		requested = true;
		topId = "";
		orderId = "";
		extraId = "";
		// If neither flag is set, loadMode and the empty cursor stay as they are.
		if (isRefresh) {
			loadMode = 1;
		} else if (isLoadMore) {
			// 对infolistid赋值,分页加载的时候需要的
			if (entities.size() > 0) {
				// 取最后一条的置顶Id和排序Id
				topId = entities.get(entities.size() - 1).getTopId() + "";
				orderId = entities.get(entities.size() - 1).getOrderId() + "";
			}
			loadMode = 2;
		}
		// The final false marks a list request; refreshList sends the same call with bannerId and
		// true for the banner.
		loader.requestList(resourceId, topId, orderId, extraId, loadMode, false);
	}

	public void refreshList() {
		topId = "";
		orderId = "";
		extraId = "";
		// Always requests from an empty cursor, using whatever loadMode the caller left set.
		loader.requestList(bannerId, topId, orderId, extraId, loadMode, true);
	}

	// 获取列表的item点击监听
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 and 1 are not entries; position 2 maps to entities index 0, and lower
			// positions are ignored.
			selectedPosition = position - 2;
			if (selectedPosition >= 0) {
				Intent intent = InfoListNavigator.createIntent(getActivity(),
						entities.get(selectedPosition), "", "",commentFlag);
				if (intent != null) {
					// 嵌套时也由本Fragment发起，结果才能回到本Fragment的onActivityResult
					InfoListFragment.this.startActivityForResult(intent, 3);
				}
			}
		}
	};

	protected void updateList(List<InfoListEntity> newEntities) {
		if (isRefresh) {
			// A refresh replaces the list reference, so updateData must hand the new list to the
			// adapter that was built with the old one.
			this.entities = newEntities;
		} else if (isLoadMore) {
			this.entities.addAll(newEntities);
			// An empty next page is reported with a toast while the existing entries stay.
			if(isLoadMore && newEntities.size()==0){
				ToastHelper.getInstance().showToast("没有更多内容了！", getActivity());
			}
		}
		// Before the first MODE_REFRESH response, cached results never switch the empty-state
		// view.
		if (loaded) {
			if (this.entities.size() <= 0
					&& bannerEntities.size() <= 0) {
				noDataLayout.setVisibility(View.VISIBLE);
			} else {
				noDataLayout.setVisibility(View.GONE);
			}
		}
		adapter.updateData(this.entities);
	}

	protected void updateBanner(List<InfoListEntity> newEntities) {
		if (AppConfig.enableCache) {
			bannerPager.startAutoScroll();
		}
		bannerEntities = newEntities;
		bannerAdapter = new BannerPagerAdapter(getActivity(), bannerEntities);
		bannerPager.setAdapter(bannerAdapter);
		// Starting at a multiple of the count, e.g. 4 banners give page 2000, lets the user swipe
		// back, and 2000 % 4 = 0 matches bannerIndex 0.
		if (bannerEntities.size() > 1) {
			bannerPager.setCurrentItem(bannerEntities.size() * 500);
		}
		bannerIndex = 0;
		// Callers pass only non-empty lists, so index 0 exists.
		bannerText.setText(bannerEntities.get(bannerIndex).getInfotitle());
		updateIndicator();
	}

	public void updateIndicator() {
		indicatorLayout.removeAllViews();
		// Rebuilds one bar per banner; with w from dip2px(…, 2.0F), each bar is 4w by w with a
		// right margin of 2w, e.g. w = 6 gives 24 by 6 with a 12 margin.
		TextView[] textViews = new TextView[bannerEntities.size()];
		for (int i = 0; i < bannerEntities.size(); i++) {
			// Stops building if the fragment has been detached partway through the loop.
			if(getActivity()==null) return;
			int width = DisplayUtils.dip2px(getActivity(), 2.0F);
			TextView indicator = new TextView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * 4, width);
			params.setMargins(0, 0, width * 2, 0);
			indicator.setLayoutParams(params);
			textViews[i] = indicator;
			// 选中当前页对应的指示点
			if (i == bannerIndex % bannerEntities.size()) {
				textViews[i]
						.setBackgroundResource(R.drawable.infolist_banner_select);
			} else {
				textViews[i]
						.setBackgroundResource(R.drawable.infolist_banner_normal);
			}
			indicatorLayout.addView(textViews[i]);
		}
	}

	@SuppressLint("ResourceAsColor")
	public void readArguments() {
		Bundle bg = getArguments();
		if (bg != null) {
			// Missing ids default to "", and "iscomment" defaults to 1; that flag is later passed
			// to InfoListNavigator for each opened entry.
			resourceId = bg.getString("resourceid", "");
			title = bg.getString("title", "");
			bannerId = bg.getString("bannerid", "");
			topBarStyle = bg.getString("showtopbar");
			commentFlag = bg.getInt("iscomment",1);
			searchFlag = bg.getInt("issearch", 0);
		}
	}

	public void updateReadItem(Intent intent) {
		InfoListEntity entity = (InfoListEntity) intent
				.getSerializableExtra("listEntity");
		// Only an entity that comes back marked read is stored, and it replaces the entry at the
		// index set by the last tap.
		if (entity.isRead()) {
			loader.markRead(entity.getInfoId());
			if (selectedPosition >= 0) {
				// Remove then add at the same index swaps the entry in place, leaving the order of
				// the other entries unchanged.
				entities.remove(selectedPosition);
				entities.add(selectedPosition, entity);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {//销毁时解绑网络
		// Unbinding happens whenever bindService succeeded, even if no connection was made yet.
		if(networkService != null){
			networkService.setListener(null);
		}
		if(serviceBound){
			getActivity().unbindService(serviceConnection);
			serviceBound = false;
		}
		adapter.pauseAudio();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result codes 33 and 44 with result "readok" are the only ones that update the list; any
		// other result is ignored.
		if ((resultCode == 33 || resultCode == 44) && intent != null
				&& "readok".equals(intent.getStringExtra("result"))) {
			updateReadItem(intent);
		}
	}

}
