/*
 * Shows one category's columns as a single pull-to-refresh list, with each column's name row
 * followed by that column's articles, under an optional auto-scrolling banner header. Setup runs
 * in onActivityCreated: first the arguments, then the list and title bar, then the Handler and the
 * two loaders. refreshData reads the cached columns, rebuilds the banner and the comma-joined
 * resource ids, and asks both loaders for data. Their replies come back as messages on the shared
 * handler, whose branches load banners, reload columns or merge articles under their columns. A
 * click opens the entry and marks the list for a refresh on the next resume.
 */
package com.eldero.android.product.base.columnlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.widget.AutoScrollViewPager;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.column.model.ColumnRepository;
import com.eldero.android.product.base.infoList.adapter.BannerPagerAdapter;
import com.eldero.android.product.base.infoList.adapter.InfoListAdapter;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoListLoader;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 栏目，文章列表
 */
@ContentView(R.layout.columnwithinfolist)
public class ColumnListFragment extends BaseFragment implements
		ProductTitleBar.OnTopBackClickListener {

	@ViewInject(com.eldero.platform.R.id.titlebar)
	private ProductTitleBar titleBar;
	@ViewInject(R.id.list_nodata_layout)
	private LinearLayout noDataLayout;
	@ViewInject(R.id.columnindex_list)
	private SingleLayoutListView listView;
	@ViewInject(R.id.classify_level_grid)
	private GridView gridView;

	/**
	 * Built once in initData; onResume refreshes only when this exists and needRefresh is set.
	 */
	private InfoListAdapter listAdapter;
	/**
	 * Shared by both loaders for their replies; onPause clears its queue, so messages still
	 * pending at that moment are dropped.
	 */
	private Handler handler;
	private ColumnRepository columnModel;
	/**
	 * columnList and infoList are the lists handed to the adapter at construction; they are
	 * cleared and refilled in place, never replaced.
	 */
	private ArrayList<ColumnEntity> columnList = new ArrayList<ColumnEntity>();
	private ArrayList<InfoListEntity> infoList = new ArrayList<InfoListEntity>();

	private String cateId;
	private String title;
	/**
	 * Last result of findColumns; when it is empty, a column reload or an unmatched message ends
	 * the refresh spinner instead of waiting for articles.
	 */
	private List<ColumnEntity> columnEntities = new ArrayList<>();

	protected List<InfoListEntity> infoListData = new ArrayList<>();
	/**
	 * Flattened rows that the adapter displays, rebuilt on each merge; click positions index into
	 * this list.
	 */
	ArrayList<InfoListEntity> infoListWithColumns = new ArrayList<>();

	/**
	 * Set by every item click, even one that opens nothing, so that coming back from a launched
	 * screen reloads the list in onResume.
	 */
	boolean needRefresh = false;
	private String showTopBar;
	/**
	 * Comma-separated resource ids of the current columns, such as "7,9"; loadColumns builds it
	 * with a leading comma and loadInfoLists trims that comma.
	 */
	private String resourceIds = "";

	protected InfoListLoader infoListModel;
	protected View headerView;
	protected AutoScrollViewPager bannerPager;
	protected TextView bannerText;
	protected RelativeLayout bannerLayout;
	protected RelativeLayout itemRelative;
	protected LinearLayout dotLayout;
	protected List<InfoListEntity> bannerList = new ArrayList<InfoListEntity>();
	protected BannerPagerAdapter bannerAdapter;
	/**
	 * Raw pager position, not a list index; everything that reads it reduces it modulo
	 * bannerList.size().
	 */
	protected int bannerIndex = 0;
	/**
	 * Banner source id taken from the first column; an empty value means the banner header is
	 * removed.
	 */
	private String bannerId;

	public ColumnListFragment() {
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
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
		if (listAdapter != null && needRefresh) {
			refreshData();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(AppConfig.enableCache){
			bannerPager.stopAutoScroll();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View layoutView = super.onCreateView(inflater, container, savedInstanceState);
		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initListView needs the title and showTopBar read here, and it creates
		// headerView and the listeners before initData starts loading.
		loadArguments();
		initListView();
		initData();
	}

	public void loadArguments() {
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			title = mBundle.getString("title", "");
			cateId = mBundle.getString("cateId");
			showTopBar = mBundle.getString("showtopbar");
		}
	}
	
	private void initListView() {

		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		listView.setCanRefresh(true);
		listView.setMoveToFirstItemAfterRefresh(false);
		listView.setDoRefreshOnUIChanged(false);

		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);

		titleBar.setOnTopBackImgClickListener(this);

		gridView.setVisibility(View.GONE);

		// Each recognised showTopBar value sets up the title bar with a different flag set; any
		// other value, including a missing argument, hides the bar.
		if ("111".equals(showTopBar)) {
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, false, true, true, true, false, title, R.color.white);
		} else if ("222".equals(showTopBar)) {
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, false, true, false, true, true, title, R.color.white);
		} else if ("333".equals(showTopBar)) {
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, true, false, false, false, true, title, R.color.white);
		} else {
			titleBar.setVisibility(View.GONE);
		}

		// Must run before addHeaderView, because initBanner is what creates headerView.
		this.initBanner();
		listView.addHeaderView(headerView);
	}

	@SuppressLint("HandlerLeak")
	public void initData() {
		// Dispatches on message.what; every branch except the last returns, so only unmatched
		// codes reach the no-data check and super.handleMessage.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Banner reply: the list arrives as a Serializable under "infolist" in the message
				// data, and an empty or missing list leaves the current banner unchanged.
				if (message.what == InfoListLoader.MODE_NEW_PAGE) {
					@SuppressWarnings("unchecked")
					ArrayList<InfoListEntity> data = (ArrayList<InfoListEntity>) message
							.getData().getSerializable("infolist");
					if (data != null && data.size() > 0)
						showBanner(data);
					return;
				}
				// With no columns, loadColumns requests no articles, so the refresh spinner is
				// stopped here instead.
				if (message.what == ColumnRepository.TYPE_DEFAULT) {
					loadColumns();
					if (columnEntities.isEmpty()) {
						listView.onRefreshComplete();
					}
					return;
				}
				if (message.what == InfoListLoader.MODE_APPEND) {
					infoListModel.loadCachedLists(resourceIds);
					return;
				}
				// Article reply: the list carried in message.obj replaces infoListData and is
				// merged under the columns.
				if (message.what == 123) {
					listView.onRefreshComplete();
					@SuppressWarnings("unchecked")
					ArrayList<InfoListEntity> data = (ArrayList<InfoListEntity>) message.obj;
					infoListData.clear();
					infoListData = data;
					refreshList();
					return;
				}
				// Any other code shows the no-data view and removes the banner header, but only
				// when there are no columns.
				if (columnEntities.size() > 0) {
					noDataLayout.setVisibility(View.GONE);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.onRefreshComplete();
					listView.removeHeaderView(headerView);
				}
				super.handleMessage(message);
			}
		};
		listAdapter = new InfoListAdapter(getActivity(), columnList, infoList);
		listView.setAdapter(listAdapter);
		// Both loaders report through this one handler, which is why its branches are told apart
		// by what.
		columnModel = new ColumnRepository(getActivity(), handler);
		infoListModel = new InfoListLoader(getActivity(), handler);

		refreshData();
	}

	/**
	 * Shows the cached columns at once, then asks the repository to refresh them; the handler's
	 * TYPE_DEFAULT branch then reloads the columns.
	 */
	private void refreshData() {
		noDataLayout.setVisibility(View.GONE);
		loadColumns();
		columnModel.refreshColumns(cateId);
	}

	/**
	 * With no columns this does nothing further, so the header, banner and article lists keep
	 * their previous state.
	 */
	protected void loadColumns() {
		List<ColumnEntity> columnEs = new ArrayList<>();
		columnEntities = columnModel.findColumns(cateId, cateId);
		columnList.clear();
		columnList.addAll(columnEntities);

		if (columnList.size() > 0) {
			// Only the first column decides the banner: an empty bannerid removes the header, any
			// other value puts it back exactly once.
			bannerId = columnEntities.get(0).getBannerid();
			if (StringUtils.isEmpty(bannerId)) {
				listView.removeHeaderView(headerView);
			} else {
				// Puts the header back if an earlier refresh removed it, without adding it twice.
				listView.removeHeaderView(headerView);
				listView.addHeaderView(headerView);
			}
			loadBanner();
			// Columns with resource ids 7 and 9 give ",7,9"; loadInfoLists then strips the leading
			// comma.
			resourceIds = "";
			for (ColumnEntity column : columnList) {
				resourceIds += "," + column.getResourceId();
			}
			loadInfoLists();
		}
	}

	private void loadInfoLists() {
		// Relies on the leading comma added in loadColumns, which calls this only after at least
		// one id was appended.
		resourceIds = resourceIds.substring(1);
		// Cached lists are loaded first, then page 1 of the same ids is requested from the
		// network.
		infoListModel.loadCachedLists(resourceIds);
		infoListModel.requestResourceList(resourceIds, "", "", "", 1, false);
	}

	protected void refreshList() {
		// An empty reply leaves the previous articles in place instead of blanking the list.
		if (infoListData.size() > 0) {
			infoList.clear();
			infoList.addAll(infoListData);
		}
		mergeInfoLists(columnList, infoList);
	}

	public void mergeInfoLists(ArrayList<ColumnEntity> columnList, ArrayList<InfoListEntity> infoList) {
		// For each column in order, adds a title row holding the column name and resource id, then
		// every article with that resource id in its existing order. For example, columns 7 and 9
		// with articles x(9), y(7) and z(7) give [title 7, y, z, title 9, x]; articles that match
		// no column are left out.
		infoListWithColumns = new ArrayList<>();
		for (ColumnEntity column : columnList) {
			String resourceId = column.getResourceId();
			InfoListEntity columnInfo = new InfoListEntity();
			columnInfo.setSubTilte(column.getResourceName());
			columnInfo.setResourceId(resourceId);
			infoListWithColumns.add(columnInfo);

			for (InfoListEntity info : infoList) {
				if (info.getResourceId().equals(resourceId)) {
					infoListWithColumns.add(info);
				}
			}
		}
		listAdapter.setData(columnList, infoListWithColumns);
	}

	/**
	 * Inflates the banner header once and sizes it to the screen width at a 16:9 ratio.
	 */
	private void initBanner() {
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.infolist_item_viewpager, null);
		bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.infolist_banner_viewpager);
		bannerText = (TextView) headerView.findViewById(R.id.infolist_banner_text);
		bannerLayout = (RelativeLayout) headerView.findViewById(R.id.infolist_banner_rl);
		itemRelative = (RelativeLayout) headerView.findViewById(R.id.item_relative1);
		itemRelative.getBackground().setAlpha(100);
		dotLayout = (LinearLayout) headerView.findViewById(R.id.dian);
		int screenWidth = DisplayUtils.getScreenWidth(getActivity());
		// On a screen 1080 px wide: 9 * 1080 / 16 = 607 after integer division.
		int height = 9 * screenWidth / 16;
		RelativeLayout.LayoutParams paramsParent = new RelativeLayout.LayoutParams(screenWidth, height);
		bannerLayout.setLayoutParams(paramsParent);
		bannerPager.setOnPageChangeListener(pageChangeListener);
		bannerPager.setInterval(AppConfig.splashDelay);
		bannerPager.setSlideBorderMode(1);
	}

	public void loadBanner() {
		infoListModel.requestList(bannerId, "", "", "", 1, true);
	}

	/**
	 * Each call replaces the adapter and resets the title and dots to the first banner.
	 */
	protected void showBanner(List<InfoListEntity> bannerList2) {
		if (AppConfig.enableCache) {
			bannerPager.startAutoScroll();
		}
		bannerList = bannerList2;
		if (getActivity() != null) {
			bannerAdapter = new BannerPagerAdapter(getActivity(), bannerList);
			bannerPager.setAdapter(bannerAdapter);
			if (bannerList2.size() > 1) {
				// Positions are reduced modulo the list size, so with 3 banners item 1500 maps to
				// banner 0, the same banner that bannerIndex 0 marks below.
				bannerPager.setCurrentItem(bannerList2.size() * 500);
			}
			bannerIndex = 0;
			bannerText.setText(bannerList.get(bannerIndex).getInfotitle());
			updateBannerDots();
		}
	}

	/**
	 * Rebuilds every dot on each call: 8 dp wide, 2 dp tall, 4 dp apart, with the dot at
	 * bannerIndex % size selected.
	 */
	public void updateBannerDots() {
		dotLayout.removeAllViews();
		TextView[] dots = new TextView[bannerList.size()];
		for (int i = 0; i < bannerList.size(); i++) {
			if (getActivity() != null) {
				int dotSize = DisplayUtils.dp2px(getActivity(), 2.0F);
				dots[i] = new TextView(getActivity());
				LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
						dotSize * 4, dotSize);
				dotParams.setMargins(0, 0, dotSize * 2, 0);
				dots[i].setLayoutParams(dotParams);
				if (i == bannerIndex % bannerList.size()) {
					dots[i].setBackgroundResource(R.drawable.infolist_banner_select);
				} else {
					dots[i].setBackgroundResource(R.drawable.infolist_banner_normal);
				}

				dotLayout.addView(dots[i]);
			}
		}
	}

	@Override
	public void onTopBackClick(String title) {
		getActivity().finish();
	}

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			// Stores the raw position; the dots and the title both reduce it modulo the banner
			// count, so position 1502 with 3 banners selects banner 2.
			bannerIndex = index;
			updateBannerDots();
			bannerText.setText(bannerList.get(bannerIndex % bannerList.size()).getInfotitle());

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int index) {
		}
	};

	/**
	 * Pull-to-refresh reruns the same loading path as the first load.
	 */
	public SingleLayoutListView.OnRefreshListener refreshListener = new SingleLayoutListView.OnRefreshListener() {
		public void onRefresh() {
			refreshData();
		}
	};

	/**
	 * Finishes each load-more at once without fetching anything.
	 */
	public SingleLayoutListView.OnLoadListener loadMoreListener = new SingleLayoutListView.OnLoadListener() {
		public void onLoadMore() {
			listView.onLoadMoreComplete();
		}
	};

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {

				// The click position is shifted back by the header rows (refresh header, and the
				// banner unless it was removed) to index infoListWithColumns. Entries with an
				// empty list type open nothing.
				int index = position - listView.getHeaderViewsCount();
				if(index >= 0 && infoListWithColumns.size()>0 && !StringUtils.isEmpty(infoListWithColumns.get(index).getListType())){
					Intent intent = InfoListNavigator.createIntent(getActivity(),
						infoListWithColumns.get(index), "", "", infoListWithColumns.get(index).getIscomment());
				if (intent != null) {
					// When nested in a parent fragment, the launch goes through the parent, so the
					// parent receives the result for request code 3.
					if (getParentFragment() != null) {
						getParentFragment().startActivityForResult(intent, 3);
					} else {
						getActivity().startActivityForResult(intent, 3);
					}
				}
			}
			needRefresh = true;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
