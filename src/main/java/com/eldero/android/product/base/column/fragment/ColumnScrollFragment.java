/*
 * Shows a channel's subscribed columns as ViewPager pages with matching TabLayout tabs, and adds a
 * drop-down panel that hosts ColumnEditFragment for changing the subscription. initAdapters
 * creates the handler, pager adapter and ColumnRepository, then requestColumns asks for the
 * visible columns and for a sync. The handler reacts to each reply. A TYPE_DEFAULT reply requests
 * the visible columns again. Message 123 carries the column list that refreshTabs copies into
 * subscribedColumns. Any other message only adjusts the loading indicators. dropToggle opens and
 * hides the edit panel. editToggle switches its edit mode, and leaving edit mode pulls the edited
 * list into the pager and the tabs. Back closes the panel first.
 */
package com.eldero.android.product.base.column.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.adapter.ColumnPagerAdapter;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.column.model.ColumnRepository;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动的栏目
 */
public class ColumnScrollFragment extends BackHandledFragment implements
		ProductTitleBar.OnTopMessageClickListener,
		ProductTitleBar.OnTopSearchClickListener,
		ProductTitleBar.OnTopBackClickListener {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private ProgressBar loadingProgressBar;
	private ColumnPagerAdapter pagerAdapter;
	private ToggleButton dropToggle, editToggle;

	private RelativeLayout chooseColumnLayout;
	private TextView changeColumnText;
	private FrameLayout dragFrameLayout;
	
	/**
	 * subscribedColumns is the list given to pagerAdapter and is refilled in place. fetchedColumns
	 * is replaced by each message-123 reply.
	 */
	private List<ColumnEntity> subscribedColumns = new ArrayList<>();
	private List<ColumnEntity> fetchedColumns = new ArrayList<>();
	private int currentTab = 0;// 当前tab页
	
	/**
	 * Becomes true once a TYPE_DEFAULT reply arrives; only after that does an empty message-123
	 * reply hide the progress bar.
	 */
	private boolean dataRequested = false;

	private String channelId;// 栏目id
	private String topBarStyle;// 标题样式
	private String title;// 标题
	private FragmentManager fragmentManager;
	private Handler handler;
	private ColumnRepository dataModel;
	private ColumnEditFragment editFragment;
	private int savedTab = 0;
	private RelativeLayout topRelativeLayout;//外层layout
	private ProductTitleBar titleBar;
	
	private LinearLayout loadingLayout;
	//防止重复toggle
	private boolean showDragColumns =false;
	private View rootView;
 
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    rootView= inflater.inflate(R.layout.column_scroll_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// readArguments runs first because initViews chooses the title bar from topBarStyle;
		// initAdapters needs the views found in initViews.
		readArguments();
		initViews();
		initAdapters();
		bindListeners();

	}

	private void readArguments() {
		Bundle b = getArguments();
		if (b != null) {
			channelId = b.getString("channelId", "");
			title = b.getString("title");
			topBarStyle = b.getString("showtopbar");// 333
		}
	}

	private void initViews() {
		fragmentManager = getFragmentManager();
		chooseColumnLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_choose_column);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		loadingProgressBar = (ProgressBar) rootView
				.findViewById(R.id.content_progressbarloading);
		tabLayout = (TabLayout) rootView.findViewById(R.id.ac_tab_layout);// 滑动栏目
		loadingLayout = (LinearLayout) rootView
				.findViewById(com.eldero.platform.R.id.loading);
		dragFrameLayout = (FrameLayout) rootView.findViewById(R.id.dy_frame);
		dropToggle = (ToggleButton) rootView.findViewById(R.id.toggle_drop);
		editToggle = (ToggleButton) rootView.findViewById(R.id.toggle_edit);
		changeColumnText = (TextView) rootView.findViewById(R.id.tv_change);
		titleBar = (ProductTitleBar) rootView.findViewById(com.eldero.platform.R.id.titlebar);
		topRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.top_relative1);
		// Only "111", "222" and "333" show the title bar, each with its own set of flags; any
		// other value, including a missing argument, hides it.
		if ("111".equals(topBarStyle)) {
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, false, true,
					true, true, false,title ,R.color.white );
		} else if("222".equals(topBarStyle)){
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, false, true, false, true, true,title ,R.color.white);
		}else if ("333".equals(topBarStyle)) {
			titleBar.setVisibility(View.VISIBLE);
			titleBar.initTitleBar(R.color.app_theme_color, true, false,
					false, false, true,title , R.color.white);
		} else {
			titleBar.setVisibility(View.GONE);
		}

	}

	@SuppressLint("HandlerLeak")
	private void initAdapters() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				/**
				 * 执行栏目主页初始化时要做的事情
				 */
				if(msg.what==ColumnRepository.TYPE_DEFAULT){//初始化 第一次（默认的栏目）
					// The default reply hides the loading layout, records that data was requested,
					// and asks for the visible columns again, which come back as message 123.
					loadingLayout.setVisibility(View.GONE);//隐藏转圈
					dataRequested=true;//开始请求数据了
					//有值就显示 有默认值就立刻显示
					dataModel.loadVisibleColumns(channelId);
				}else if(msg.what==123){//有栏目内容的刷新（必须存在）
					// The message object must be a List of ColumnEntity; it replaces
					// fetchedColumns before refreshTabs copies it.
					fetchedColumns=(List<ColumnEntity>) msg.obj;
					if (fetchedColumns.size() > 0) {// 有数据
						loadingLayout.setVisibility(View.GONE);
					}else{
						if(dataRequested){
							loadingProgressBar.setVisibility(View.INVISIBLE);
						}
					};
					refreshTabs();//刷新操作
				}else{ //没发现
					// For any other message, the loading layout is hidden if columns are already
					// shown; otherwise only the progress bar is hidden.
					if (subscribedColumns.size() > 0) {// 有数据
						loadingLayout.setVisibility(View.GONE);
					} else {
						loadingProgressBar.setVisibility(View.INVISIBLE);
					}
				}
			}
		};
		
		pagerAdapter = new ColumnPagerAdapter(getChildFragmentManager(), subscribedColumns,getActivity());
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);

		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		// No auto-refresh observer: the tabs are rebuilt by refreshTabLayout and addTab, as with the
		// older design library this was written for.
		tabLayout.setupWithViewPager(viewPager, false);
		dataModel = new ColumnRepository(getActivity(),handler);
		/**
		 * 初始化开始请求数据
		 */
		requestColumns();
	}

	private void bindListeners() {
		titleBar.setOnTopBackImgClickListener(this);
		titleBar.setOnTopMessageImgClickListener(this);
		titleBar.setOnTopSearchImgClickListener(this);
		chooseColumnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the choose area behaves exactly like tapping the drop toggle, so both
				// paths run the same listener.
				dropToggle.performClick();

			}
		});
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {//列表上的
				// Keeps currentTab equal to the selected tab and moves the pager to that page.
				currentTab = tab.getPosition();
				viewPager.setCurrentItem(currentTab);// 点击了哪个就显示哪个
			}
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		
		editToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Switching edit mode does nothing until the panel has been opened once and
				// editFragment exists.
				if (editFragment != null) {
					if (isChecked) {// 编辑
						editFragment.enterEditMode();
					} else {//保存
						editFragment.exitEditMode();
						if(!showDragColumns){
							showDragColumns=false;
							// The edited grid order replaces the subscribed columns, and the tabs
							// are rebuilt from the adapter.
							ArrayList<ColumnEntity> resultList = editFragment
									.collectColumns();// 获取转化后的list
							subscribedColumns.clear();
							subscribedColumns.addAll(resultList);
							pagerAdapter.updateColumns(subscribedColumns);
							refreshTabLayout();//刷新操作
						}
					
					}
				}
			}

		});
		//下拉的图标
		dropToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reset on every toggle, so the skip set while closing the panel lasts for one
				// editToggle change only.
				showDragColumns=false;
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.fragment_up,
						R.anim.fragment_down);

				// 如果选中 弹出拖拽layout
				if (isChecked) {
					// enableLogin stays false while the panel is open and is set back to true when
					// it closes.
					AppConfig.enableLogin=false;
					hostActivity.onItemAdded(ColumnScrollFragment.this);
					/**
					 * 拖拽状态
					 */
					changeColumnText.setVisibility(View.VISIBLE);
					tabLayout.setVisibility(View.GONE);
					editToggle.setVisibility(View.VISIBLE);
					savedTab = currentTab;
					// On the first open, the edit fragment is created with channelId and added to
					// R.id.ca. On later opens it is shown again and reloads its columns. The three
					// listeners are set again on every open.
					if (editFragment == null) {
						editFragment = new ColumnEditFragment();
						Bundle b = new Bundle();
						b.putString("channelId", channelId);
						editFragment.setArguments(b);
						fragmentTransaction.add(R.id.ca,
								editFragment);
					} else {
						fragmentTransaction.show(editFragment);
						editFragment.loadColumns();
					}
					editFragment.setOnEditModeListener(new ColumnEditFragment.OnEditModeListener() {
						@Override
						public void onEditModeChanged(boolean enabled) {
							if (enabled) {
								changeColumnText.setText(getString(R.string.drag_sorting));
							} else {
								changeColumnText.setText(getString(R.string.change_column));
								// Leaving the grid's edit mode moves the pager back to the first
								// page.
								viewPager.setCurrentItem(0);// 选中栏目
							}

						}
					});

					editFragment
							.setOnGridItemClickListener(new ColumnEditFragment.OnGridItemClickListener() {
								@Override
								public void onGridItemClick(int position) {
									// Positions beyond the subscribed list are ignored. A valid
									// position closes the panel and shows that column's page.
									if (subscribedColumns == null
											|| subscribedColumns.size() <= position)
										return;
								
									dropToggle.setChecked(false);// 收起
									viewPager.setCurrentItem(position);
								}
							});
					editFragment
							.setOnColumnAddListener(new ColumnEditFragment.OnColumnAddListener() {
								@Override
								public void onColumnAdded(ColumnEntity column) {
									// The new column goes at the end: with 4 subscribed columns it
									// becomes index 4, and the tab is inserted there without being
									// selected.
									subscribedColumns.add(column);// 已订阅栏目list增加一个
									pagerAdapter.notifyDataSetChanged();// 刷新
									tabLayout.addTab(tabLayout.newTab()
											.setText(column.getResourceName()),
											subscribedColumns.size() - 1, false);
								}
							});
					hostActivity.onItemMoved(ColumnScrollFragment.this);
				} else {
					// Unchecking editToggle here fires its listener, and the flag set just before
					// stops it from collecting the columns.
					if(editToggle.isChecked()){
						//防止重复toggle  
						showDragColumns=true;
						editToggle.setChecked(false);
					}else{
						showDragColumns=false;
					
					};
					editToggle.setVisibility(View.GONE);//转为下拉图标
					hostActivity.onItemRemoved(ColumnScrollFragment.this);
					changeColumnText.setVisibility(View.GONE);
					tabLayout.setVisibility(View.VISIBLE);
					// The edit fragment is hidden, not removed, so the same instance is shown
					// again next time.
					fragmentTransaction.hide(editFragment);//关闭这页
				
					AppConfig.enableLogin=true;
				}
				fragmentTransaction.commit();
			}

		});
	}

	private void requestColumns() {
		loadingLayout.setVisibility(View.VISIBLE);//转动
		dataModel.loadVisibleColumns(channelId);
		dataModel.syncColumns(channelId);

	}

	/**
	 * The tabs stay hidden while the panel is open, and are also hidden when there is exactly one
	 * column. More than 3 columns makes them scrollable; 0, 2 or 3 make them fixed. For example, 5
	 * columns give a scrollable bar.
	 */
	private void refreshTabs() {
		subscribedColumns.clear();//首先清除以前原有的
		tabLayout.setVisibility(dropToggle.isChecked() ? View.GONE : View.VISIBLE);
		if (fetchedColumns.size() == 1) {
			tabLayout.setVisibility(View.GONE);
		} else if (fetchedColumns.size() > 3) {
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		} else {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}
		subscribedColumns.addAll(fetchedColumns);
		pagerAdapter.notifyDataSetChanged();
		refreshTabLayout();

	}

	@Override
	public boolean handleBackPressed() {
		// When the panel is open, back closes it and the press is consumed; otherwise the press is
		// left for the host.
		if (dropToggle.isChecked()) {
			dropToggle.setChecked(false);
			return true;
		}

		return false;
	}

	@Override
	public void onTopBackClick(String topName) {
		getActivity().finish();
		
	}

	@Override
	public void onTopSearchClick(String topName) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SearchInfoActivity.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void onTopMessageClick(String topName) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), WrapFragmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("backType", 2);
		intent.putExtra("bundle", bundle);
		// "333" is the same style value that readArguments reads from "showtopbar".
		intent.putExtra("showtopbar", "333");
		intent.putExtra("type", 7);
		getActivity().startActivity(intent);
	}

	private void refreshTabLayout() {
		// The tabs are rebuilt from the pager adapter, because setupWithViewPager was called with
		// auto-refresh off.
		tabLayout.setTabsFromPagerAdapter(pagerAdapter);
		tabLayout.requestLayout();
	}
	
	 
}
