/*
 * Shows a channel's sub-columns in a grid sized by its entry count and, under it, an info list for
 * the channel's last column, with pull-to-refresh and load-more. onActivityCreated reads the
 * arguments and builds the title bar and list. initHandlers then wires a ColumnRepository to
 * columnHandler and an InfoListLoader to infoHandler, and loadColumns starts the first query. A
 * column result (message 123) splits its entries: the last one supplies lastResourceId for the
 * info list, and the rest feed the grid through updateGrid. Info pages arrive on infoHandler,
 * where the refresh and loadMore flags decide whether rows replace or extend infoEntities.
 */
package com.eldero.android.product.base.column.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.adapter.ColumnLevelGridAdapter;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.column.model.ColumnRepository;
import com.eldero.android.product.base.infoList.adapter.InfoListAdapter2;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoListLoader;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Grid taps open a child screen for the tapped column, and the title bar's back, message and
 * search icons go to the three top-click callbacks at the end of the class.
 */
@ContentView(R.layout.column_level_fragment13)
public class ClassifyInfoFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, ProductTitleBar.OnTopBackClickListener,
        ProductTitleBar.OnTopSearchClickListener, ProductTitleBar.OnTopMessageClickListener {

    @ViewInject(R.id.classify_progressbar)
    private ProgressBar progressBar;
    @ViewInject(R.id.classify_nodata)
    private LinearLayout noDataLayout;
    @ViewInject(R.id.classify_level_grid)
    private GridView levelGrid;
    @ViewInject(com.eldero.platform.R.id.titlebar)
    private ProductTitleBar titleBar;
    @ViewInject(R.id.apply_mylist_view)
    private SingleLayoutListView listView;

    /**
     * Holds columnList, which is only cleared and refilled in place, so this adapter keeps seeing
     * the same list object.
     */
    private ColumnLevelGridAdapter columnAdapter;

    private Handler columnHandler;
    private Handler infoHandler;

    private ColumnRepository columnModel;
    protected InfoListLoader infoListModel;

    private String channelId;
    private String title;
    private String showTopBar;
    private InfoListAdapter2 infoAdapter;
    private List<ColumnEntity> columnList = new ArrayList<ColumnEntity>();
    /**
     * The latest list from column message 123; updateGrid removes its last entry after that
     * entry's resource id has been taken.
     */
    private List<ColumnEntity> resultList = new ArrayList<ColumnEntity>();
    /**
     * Stays empty until a non-empty column result arrives; while it is empty the refresh and
     * load-more gestures only end without a request.
     */
    private String lastResourceId = "";
    /**
     * Holds one page taken from the loader's "infolist" bundle entry until refreshInfoList merges
     * it.
     */
    private List<InfoListEntity> infoList = new ArrayList<InfoListEntity>(); // 临时存放数据
    private List<InfoListEntity> infoEntities = new ArrayList<InfoListEntity>(); // 数据集合
    /**
     * Set by the first TYPE_DEFAULT message; until then an empty column result leaves the no-data
     * view hidden.
     */
    private boolean loaded = false;
    /**
     * The gesture listeners always set one of refresh and loadMore true and the other false; the
     * start values make the first info response replace the list and end the refresh gesture.
     */
    protected boolean refresh = true;
    protected boolean loadMore = false;
    protected String topId = "";
    protected String orderId = "";
    protected String extra = "";
    /**
     * In this class it is 1 for a refresh and 2 for any load-more, and it is never incremented.
     */
    protected int pageIndex = 1;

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
        // readArguments must run first, because initListViews reads showTopBar and title and
        // initHandlers passes channelId to the repository; initHandlers follows initListViews
        // because infoHandler calls infoAdapter.
        readArguments();
        initListViews();
        initHandlers();
    }

    private void initListViews() {
        // The showtopbar argument picks one of three initTitleBar flag sets; any other value,
        // including a missing argument, hides the bar.
        if ("111".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, false, true, true, true,
                    false, title, R.color.white);
        } else if ("222".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, false, true, false, true, true,
                    title, R.color.white);
        } else if ("333".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, true, false, false, false, true,
                    title, R.color.white);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setCanRefresh(true);
        listView.setMoveToFirstItemAfterRefresh(false);
        listView.setDoRefreshOnUIChanged(false);
        // Later changes are pushed with updateData, because message 123 can replace the infoEntities
        // field with another list.
        infoAdapter = new InfoListAdapter2(infoEntities, getActivity());
        listView.setAdapter(infoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The clicked position is shifted down by one before it indexes infoEntities, so
                // position 1 opens the first entity.
                Intent intent = InfoListNavigator.createIntent(getActivity(), infoEntities.get(position - 1), "", "", 0);
                if (intent != null) {
                    getActivity().startActivity(intent);
                }
            }

        });
    }

    @SuppressLint("HandlerLeak")
    private void initHandlers() {
        columnHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Returns early when the fragment has no activity, because updateGrid below needs
                // getActivity() for the screen metrics.
                if (getActivity() == null) {
                    return;
                }
                // Sets loaded and asks the repository again, so an empty result arriving after
                // this point may show the no-data view.
                if (msg.what == ColumnRepository.TYPE_DEFAULT) {
                    progressBar.setVisibility(View.GONE);
                    loaded = true;
                    columnModel.loadAllColumns(channelId);
                } else if (msg.what == 123) {
                    // msg.obj must be a List of ColumnEntity; updateGrid later removes its last
                    // element from this same list.
                    resultList = (List<ColumnEntity>) msg.obj;
                    if (resultList.size() > 0) {
                        progressBar.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                        // Example: the entries [A, B, C] take lastResourceId from C, which loads
                        // the cached list and then requests page 1 of the info list, while A and B
                        // go to the grid.
                        lastResourceId = resultList.get(resultList.size() - 1)
                                .getResourceId();
                        infoListModel.loadCachedList(lastResourceId);
                        // Same arguments that loadInfoList sends for a refresh; because refresh
                        // starts true, this first response replaces infoEntities.
                        infoListModel.requestList(lastResourceId, "", "", "", 1, false);
                    }
                    // Runs for an empty result as well, so the no-data view and the adapter are
                    // still updated.
                    updateGrid();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

        infoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On a page result, the loadMore flag decides which gesture is ended, matching the
                // gesture that sent the request.
                if (msg.what == InfoListLoader.MODE_REFRESH) {
                    if (loadMore) {
                        listView.setLoadFailed(false);
                        listView.onLoadMoreComplete();
                    } else {
                        listView.onRefreshComplete();
                    }
                    Bundle bundle = msg.getData();
                    // The page comes in the message bundle under "infolist" and must be an
                    // ArrayList of InfoListEntity.
                    infoList = (ArrayList<InfoListEntity>) bundle
                            .getSerializable("infolist");
                    refreshInfoList();
                } else if (msg.what == 123) {
                    // After the reference is swapped, the item click, loadInfoList and
                    // refreshInfoList all work on this new list.
                    infoEntities = (List<InfoListEntity>) msg.obj;
                    infoAdapter.updateData(infoEntities);
                } else {
                    progressBar.setVisibility(View.GONE);
                    // A failed request still ends the gesture that started it.
                    if (loadMore) {
                        listView.onLoadMoreComplete();
                    } else {
                        listView.onRefreshComplete();
                    }
                }
            }
        };

        columnAdapter = new ColumnLevelGridAdapter(getActivity(), columnList);
        levelGrid.setAdapter(columnAdapter);
        // The repository and loader receive their handlers when they are built. infoListModel is
        // created before loadColumns because a column result already calls it.
        columnModel = new ColumnRepository(getActivity(), columnHandler);
        infoListModel = new InfoListLoader(getActivity(), infoHandler);
        loadColumns();

        levelGrid.setOnItemClickListener(this);
        titleBar.setOnTopBackImgClickListener(this);
        titleBar.setOnTopMessageImgClickListener(this);
        titleBar.setOnTopSearchImgClickListener(this);

        listView.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh is skipped until lastResourceId is known, and onRefreshComplete still
                // ends the gesture.
                if (!StringUtils.isEmpty(lastResourceId)) {
                    refresh = true;
                    loadMore = false;
                    loadInfoList();
                } else {
                    listView.onRefreshComplete();
                }
            }

        });
        listView.setOnLoadListener(new SingleLayoutListView.OnLoadListener() {

            @Override
            public void onLoadMore() {
                // A load-more is skipped in the same way until lastResourceId is known.
                if (!StringUtils.isEmpty(lastResourceId)) {
                    loadMore = true;
                    refresh = false;
                    loadInfoList();
                } else {
                    listView.onLoadMoreComplete();
                }
            }

        });

    }

    /**
     * 刷新或加载更多
     */
    public void loadInfoList() {
        // The cursor fields are reset on every call, so a refresh always sends empty topId,
        // orderId and extra.
        topId = "";
        orderId = "";
        extra = "";
        if (refresh) {
            pageIndex = 1;
        } else if (loadMore) {
            // Load more takes topId and orderId from the last shown entity as a cursor; with no
            // rows both stay empty while pageIndex is still 2.
            if (infoEntities.size() > 0) {
                topId = infoEntities.get(infoEntities.size() - 1).getTopId()
                        + "";
                orderId = infoEntities.get(infoEntities.size() - 1)
                        .getOrderId() + "";
            }
            // Example: a third load-more still sends 2; successive load-more requests differ only
            // in the cursor taken from the new last entity.
            pageIndex = 2;
        }
        infoListModel.requestList(lastResourceId, topId, orderId, extra,
                pageIndex, false);
    }

    /**
     * readArguments(读取传递过来的参数)
     */
    public void readArguments() {
        Bundle arguments = getArguments();
        // Without arguments all three fields stay null: the title bar hides and a null channelId
        // goes to the repository.
        if (arguments != null) {
            channelId = arguments.getString("channelId");
            title = arguments.getString("title");
            showTopBar = arguments.getString("showtopbar");
        }
    }

    private void loadColumns() {
        progressBar.setVisibility(View.VISIBLE);
        columnModel.loadAllColumns(channelId);
        columnModel.syncColumns(channelId);
    }

    /**
     * 刷新二级列表
     */
    private void updateGrid() {
        int rowNum = 4;

        columnList.clear();
        // Needs at least two entries, because the last one is the info-list column and is removed.
        // With a single entry only the else branch below runs.
        if (resultList.size() > 1) {
            resultList.remove(resultList.size() - 1);
            columnList.addAll(resultList);
            // The no-data view is only touched once loaded is set.
            if (loaded) {
                if (columnList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
            int rowlength = columnList.size();
            DisplayMetrics dm1 = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);
            float density = dm1.density;

            // Both branches give ceil(n / 2) with a minimum of 4, so the entries fill at most two
            // rows. Example: 10 entries give 5 columns, and 5 entries give 3, which is raised to
            // 4.
            if (rowlength >= 8) {
                rowNum = rowlength % 2 == 0 ? rowlength / 2 : rowlength / 2 + 1;
            } else {
                int rows = rowlength % 2 == 0 ? rowlength / 2 : rowlength / 2 + 1;
                rowNum = rows >= 4 ? rows : 4;
            }

            int spm = (int) (rowNum * 90 * density);

            int itemGride = (int) (82 * density);
            // Each column is a quarter of the screen width and the grid is as wide as all its
            // columns. Example: 5 columns on a 1080-pixel screen give a 1350-pixel grid of
            // 270-pixel columns, and NO_STRETCH keeps that width.
            int viewall = DisplayUtils.getScreenWidth(getActivity()) / 4;

            // 定义宽度 列数* itemWidth
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rowNum * viewall,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            levelGrid.setLayoutParams(params);
            levelGrid.setColumnWidth(viewall);
            levelGrid.setHorizontalSpacing(0);
            levelGrid.setStretchMode(GridView.NO_STRETCH);
            levelGrid.setNumColumns(rowNum);
            columnAdapter.notifyDataSetChanged();
        } else {
            // A single entry is only the info-list column, so the grid stays empty without showing
            // the no-data view.
            if (loaded && resultList.isEmpty()) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            columnAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 刷新列表
     */
    private void refreshInfoList() {
        // A refresh replaces the rows; a load-more appends infoList after the existing ones.
        if (refresh) {
            infoEntities.clear();
        }
        infoEntities.addAll(infoList);
        infoAdapter.updateData(infoEntities);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes columnList, the grid's own list without the trailing info-list
        // column.
        ColumnEntity entity = columnList.get(position);
        Intent intent = new Intent(getActivity(), WrapFragmentActivity.class);
        intent.putExtra("from", "classify");
        intent.putExtra("classifyEntity", entity);
        // "333" is the same value that the third title-bar branch above checks.
        intent.putExtra("showtopbar", "333");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTopBackClick(String clickType) {
        // Back finishes the host activity in every state.
        getActivity().finish();
    }

    @Override
    public void onTopMessageClick(String clickType) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WrapFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("backType", 2);
        // backType 2 travels in a nested bundle under the "bundle" key, separate from the
        // top-level showtopbar and type extras.
        intent.putExtra("bundle", bundle);
        intent.putExtra("showtopbar", "333");
        intent.putExtra("type", 7);
        getActivity().startActivity(intent);
    }

    @Override
    public void onTopSearchClick(String clickType) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchInfoActivity.class);
        getActivity().startActivity(intent);
    }
}
