/*
 * Shows a pull-to-refresh list of info items grouped under column header rows, with an optional
 * grid of menu columns above it. onActivityCreated reads the arguments, sets up the views, then
 * builds the handlers, adapters and loaders and starts loadData. Each ColumnRepository returns
 * cached columns at once through findColumns, and after refreshColumns its handler gets
 * TYPE_DEFAULT and reads the cache again. columnModel and infoListModel post to the same
 * columnHandler. A column result therefore triggers the info request, and the info result (what
 * 123) rebuilds the flattened rows that the click listener indexes.
 */
package com.eldero.android.product.base.columnlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.adapter.ColumnLevelGridAdapter;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.column.model.ColumnRepository;
import com.eldero.android.product.base.infoList.adapter.InfoListAdapter;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoListLoader;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.view.widget.ProductTitleBar;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.columnwithinfolist)
public class ColumnWithInfoListFragment extends BaseFragment implements ProductTitleBar.OnTopBackClickListener, ProductTitleBar.OnTopSearchClickListener, ProductTitleBar.OnTopMessageClickListener {

    @ViewInject(com.eldero.platform.R.id.titlebar)
    private ProductTitleBar titleBar;

    @ViewInject(R.id.list_nodata_layout)
    private LinearLayout noDataLayout;

    @ViewInject(R.id.columnindex_list)
    private SingleLayoutListView infoListView;

    @ViewInject(R.id.classify_level_grid)
    private GridView classifyGrid;



    //栏目列表
    private List<ColumnEntity> classifyList = new ArrayList<ColumnEntity>();
    //栏目列表adapter
    private ColumnLevelGridAdapter classifyAdapter ;
    //信息列表适配器
    private InfoListAdapter infoListAdapter;
    //handler
    private Handler columnHandler;
    /**
     * Reacts only to TYPE_DEFAULT and reloads the grid, so grid updates never touch the info list
     * state handled by columnHandler.
     */
    private Handler classifyHandler;
    //请求器
    private ColumnRepository columnModel;
    /**
     * A separate repository bound to classifyHandler, so results for the video category go to the
     * grid and not to the info list.
     */
    private ColumnRepository classifyModel;
    /**
     * Shares columnHandler with columnModel, so its MODE_APPEND and 123 messages arrive through
     * the same handleMessage as the column messages.
     */
    protected InfoListLoader infoListModel;

    //栏目id，标题和标题栏样式
    private String cateId;
    private String title;
    private String showTopBar;
    //栏目列表
    private ArrayList<ColumnEntity> columnEntities = new ArrayList<ColumnEntity>();
    /**
     * The same instance the adapter was built with; its contents are replaced only when a
     * non-empty info result arrives.
     */
    private ArrayList<InfoListEntity> infoEntities = new ArrayList<InfoListEntity>();
    /**
     * Holds the latest findColumns result. Its size decides whether the no-data layout shows for
     * messages the handler does not otherwise recognise.
     */
    private List<ColumnEntity> columnResult = new ArrayList<ColumnEntity>();
    /**
     * Reassigned to the list carried by message 123 rather than filled in place.
     */
    protected List<InfoListEntity> infoResults = new ArrayList<InfoListEntity>();
    /**
     * The flattened header and info rows shown by the list. It is replaced in buildListItems, and
     * the click listener reads it by position.
     */
    ArrayList<InfoListEntity> listItems = new ArrayList<InfoListEntity>();



    //栏目ID
    private String resourceIds = "";
    /**
     * Only the exact string "false" hides the menu grid. It stays "false" when the argument is
     * missing.
     */
    private String is47 = "false";

    @Override
    public void onPause() {
        // Pending messages on columnHandler are dropped, so queued column or info results are not
        // applied while paused. A pull-to-refresh requests them again.
        super.onPause();
        //停止未执行的任务
        columnHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Releases every JCVideoPlayer when the view is torn down.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //整体创建
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //ui创建
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be read first because initViews uses showTopBar, is47 and title, and
        // initData uses cateId.
        loadArguments();
        initViews();
        initData();
    }

    //读取传递的值
    public void loadArguments() {
        Bundle bundle = getArguments();
        // With no arguments, cateId, title and showTopBar stay null and is47 keeps "false", so the
        // title bar and grid are both hidden.
        if (bundle != null) {
            title = bundle.getString("title", "");
            cateId = bundle.getString("cateId");
            showTopBar = bundle.getString("showtopbar");
            is47 = bundle.getString("is47", "false");
        }
    }

    private void initViews(){
        // Only pull-to-refresh is enabled. Load-more stays off.
        infoListView.setCanLoadMore(false);
        infoListView.setAutoLoadMore(false);
        infoListView.setCanRefresh(true);
        infoListView.setMoveToFirstItemAfterRefresh(false);
        infoListView.setDoRefreshOnUIChanged(false);
        infoListView.setOnRefreshListener(refreshListener);
        infoListView.setOnItemClickListener(itemClickListener);

        titleBar.setOnTopBackImgClickListener(this);
        titleBar.setOnTopMessageImgClickListener(this);
        titleBar.setOnTopSearchImgClickListener(this);//搜索
        //栏目菜单跳转
        classifyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header row, so the position indexes classifyList directly.
                ColumnEntity entity = classifyList.get(position);
                Intent intent = new Intent(getActivity(), WrapFragmentActivity.class);
                intent.putExtra("from", "classify");
                intent.putExtra("classifyEntity", entity);
                // "333" selects the back-button title bar style in the opened screen, matching the
                // third branch below.
                intent.putExtra("showtopbar", "333");
                startActivity(intent);
            }
        });

        //标题栏的显隐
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
            // Any other showtopbar value, null included, hides the title bar.
            titleBar.setVisibility(View.GONE);
        }

        //栏目菜单隐藏
        if ("false".equals(is47)) {
            classifyGrid.setVisibility(View.GONE);
        } else {
            classifyGrid.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("HandlerLeak")
    public void initData() {
        //栏目model的handler回调
        columnHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Columns finished refreshing, so they are reloaded from the cache. With no
                // columns loadInfoList never runs and no info result will end the refresh, so the
                // spinner is stopped here.
                if (msg.what == ColumnRepository.TYPE_DEFAULT) {
                    loadColumns();
                    if (columnEntities.isEmpty()) {
                        infoListView.onRefreshComplete();
                    }
                } else if (msg.what == InfoListLoader.MODE_APPEND) {
                    // Reloads the cached info lists for the current comma-joined resource ids.
                    infoListModel.loadCachedLists(resourceIds);

                } else if (msg.what == 123) {
                    // Message 123 carries the info list in obj. It replaces infoResults and
                    // rebuilds the rows.
                    infoListView.onRefreshComplete();
                    ArrayList temList = (ArrayList) msg.obj;
                    infoResults.clear();
                    infoResults = temList;
                    refreshList();
                } else if (columnResult.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    infoListView.onRefreshComplete();
                }
                super.handleMessage(msg);
            }
        };
        //栏目菜单model的handler回调
        classifyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ColumnRepository.TYPE_DEFAULT) {
                    loadClassify();
                }
                super.handleMessage(msg);
            }
        };

        //列表信息
        infoListAdapter = new InfoListAdapter(getActivity(), columnEntities, infoEntities);
        infoListView.setAdapter(infoListAdapter);

        //栏目菜单
        classifyAdapter = new ColumnLevelGridAdapter(getActivity(), classifyList);
        classifyGrid.setAdapter(classifyAdapter);

        // Three loaders are created: columnModel and infoListModel report to columnHandler, and
        // classifyModel reports to classifyHandler.
        columnModel = new ColumnRepository(getActivity(), columnHandler);
        classifyModel = new ColumnRepository(getActivity(), classifyHandler);
        infoListModel = new InfoListLoader(getActivity(), columnHandler);
        loadData();
    }

    //加载数据
    private void loadData() {
        // Cached columns and grid items are shown first, then each repository refresh is started.
        // Its TYPE_DEFAULT message reloads them.
        noDataLayout.setVisibility(View.GONE);
        loadColumns();
        columnModel.refreshColumns(cateId);
        loadClassify();
        classifyModel.refreshColumns(AppConfig.videoCateId);
    }

    //加载当前栏目列表
    protected void loadColumns() {
        ArrayList<ColumnEntity> entityList = new ArrayList<ColumnEntity>();
        // cateId is passed as both arguments.
        columnResult = columnModel.findColumns(cateId, cateId);
        columnEntities.clear();
        columnEntities.addAll(columnResult);

        // With no columns, resourceIds keeps its previous value and no info request is made.
        if (columnEntities.size() > 0) {
            resourceIds = "";
            for (ColumnEntity columnEntity : columnEntities) {
                // Each id is prefixed with a comma. For ids 12 and 34 this gives ",12,34".
                resourceIds = resourceIds + "," + columnEntity.getResourceId();
            }
            loadInfoList();
        }
    }

    //加载栏目菜单列表
    protected void loadClassify() {
        ArrayList<ColumnEntity> entityArrayList = new ArrayList<ColumnEntity>();
        List<ColumnEntity> classifyResult = classifyModel.findColumns(AppConfig.videoCateId, AppConfig.videoCateId);
        classifyList.clear();
        classifyList.addAll(classifyResult);
        classifyAdapter.notifyDataSetChanged();
    }

    //栏目ID去掉第一个,
    private void loadInfoList() {
        // Drops the leading comma, so ",12,34" becomes "12,34". The string is non-empty here
        // because loadColumns only calls this with at least one column.
        resourceIds = resourceIds.substring(1);
        infoListModel.loadCachedLists(resourceIds);
        // Shows cached info first, then requests page 1 over the network. The result comes back as
        // message 123.
        infoListModel.requestResourceList(resourceIds, "", "", "", 1, false);
    }

    //刷新列表数据
    protected void refreshList() {
        // An empty result keeps the previous info entities rather than blanking the list.
        if (infoResults.size() > 0) {
            infoEntities.clear();
            infoEntities.addAll(infoResults);
        }
        buildListItems(columnEntities, infoEntities);
    }


    /**
     * 构建listView需要的数据：每个栏目一个标题项，后跟该栏目的信息
     */
    public void buildListItems(ArrayList<ColumnEntity> columnEntities, ArrayList<InfoListEntity> infoEntities) {
        // Rebuilt from scratch each time. For columns A (id 1) and B (id 2) and items x(1), y(2),
        // z(1), the rows are [A, x, z, B, y]. Items whose id matches no column are left out.
        listItems = new ArrayList<InfoListEntity>();
        for (ColumnEntity columnEntity : columnEntities) {
            String resourceId = columnEntity.getResourceId();
            // The header row gets only a subtitle and resource id, which is why the click listener
            // skips rows without a list type.
            InfoListEntity infoEntity = new InfoListEntity();
            infoEntity.setSubTilte(columnEntity.getResourceName());
            infoEntity.setResourceId(resourceId);
            listItems.add(infoEntity);
            for (InfoListEntity entity : infoEntities) {
                if (entity.getResourceId().equals(resourceId)) {
                    listItems.add(entity);
                }
            }
        }
        infoListAdapter.setData(columnEntities, listItems);
    }

    //下拉刷新
    public SingleLayoutListView.OnRefreshListener refreshListener = new SingleLayoutListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull reruns the full load, refreshing both the columns and the menu grid.
            loadData(); //调用Model获取数据
        }
    };

    public SingleLayoutListView.OnLoadListener loadMoreListener = new SingleLayoutListView.OnLoadListener() {
        @Override
        public void onLoadMore() {
            // The load-more callback does nothing but end the load-more state.
            infoListView.onLoadMoreComplete();
        }
    };


    /**
     * 处理列表点击事件
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are ignored until rows have been built.
            if (listItems.size() > 0) {
                // ListView positions run one ahead of listItems, so the clicked entry is at
                // position - 1. Header rows built in buildListItems set only a subtitle and a
                // resource id. The clicked row's iscomment value is passed on.
                if(!StringUtils.isEmpty(listItems.get(position-1).getListType())){
                    Intent intent = InfoListNavigator.createIntent(
                            getActivity(),
                            listItems.get(position - 1), "", "", listItems.get(position - 1).getIscomment());
                    if (intent != null) {
                        // Started from the host activity with request code 3, so the result goes
                        // to the activity, not this fragment.
                        getActivity().startActivityForResult(intent, 3);
                    }
                }
            }
        }
    };


    @Override
    public void onTopBackClick(String title) {//返回
        getActivity().finish();
    }

    @Override
    public void onTopMessageClick(String title) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WrapFragmentActivity.class);
        Bundle bundle = new Bundle();
        // The back type goes inside a nested bundle under "bundle", while showtopbar and type are
        // plain extras.
        bundle.putInt("backType", 2);
        intent.putExtra("bundle", bundle);
        intent.putExtra("showtopbar", "333");
        intent.putExtra("type", 7);
        getActivity().startActivity(intent);
    }

    @Override
    public void onTopSearchClick(String title) {
        Intent intent = new Intent();
        // Opens the search screen with no extras.
        intent.setClass(getActivity(), SearchInfoActivity.class);
        getActivity().startActivity(intent);
    }

}
