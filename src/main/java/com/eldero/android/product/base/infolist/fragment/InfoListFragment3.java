/*
 * Shows one column's InfoListEntity rows in a pull-to-refresh list that can also load more pages,
 * with an optional title bar, a search entry and a network prompt. onActivityCreated reads the
 * arguments, builds the views and a Handler-driven InfoListLoader, starts a first refresh, then
 * binds a network state service. The loader reports back through the Handler: each batch lands in
 * newListData, and updateList merges it into listData, which the adapter shows. The refreshing and
 * loadingMore flags are set before each request. They decide which paging cursor is sent and
 * whether the results replace the list or extend it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.widget.TopPromptMessage;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.control.receiver.NetworkStateService;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.infoList.adapter.TwoPicAdapter;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoListLoader;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 信息列表
 */
@ContentView(R.layout.infolist)
@SuppressLint("NewApi")
public class InfoListFragment3 extends BaseFragment implements TopPromptMessage.OnPromptRightClickListener,
        ProductTitleBar.OnTopMessageClickListener, ProductTitleBar.OnTopSearchClickListener,
        ProductTitleBar.OnTopBackClickListener {

    // 无数据显示
    @ViewInject(R.id.list_nodata_layout)
    private LinearLayout noDataLayout;
    //搜索
    @ViewInject(R.id.list_search)
    protected View searchView;
    // 自定义列表
    @ViewInject(R.id.list)
    private SingleLayoutListView listView;

    //标题栏
    @ViewInject(com.eldero.platform.R.id.titlebar)
    private ProductTitleBar titleBar;
    // 提示消息
    @ViewInject(R.id.list_topmessage)
    private TopPromptMessage promptMessage;

    // 列表适配器
    protected TwoPicAdapter adapter;
    // 消息标示类
    public Handler handler;

    // 列表数据
    protected List<InfoListEntity> listData = new ArrayList<InfoListEntity>();
    /**
     * newListData holds only the latest batch from the loader; updateList copies it into listData,
     * the list the adapter was built on.
     */
    protected List<InfoListEntity> newListData = new ArrayList<InfoListEntity>();
    // 处理刷新和加载更多
    protected boolean refreshing = true;
    /**
     * The refresh and load-more paths always set refreshing and loadingMore to opposite values, so
     * together they act as one mode: refresh replaces listData, and load-more appends to it and
     * asks for the page after its last row.
     */
    protected boolean loadingMore = false;

    /**
     * requestData rebuilds topId and orderId on every call as the paging cursor: empty on refresh,
     * and the last row's getTopId and getOrderId as strings on load-more.
     */
    protected String topId = "";
    protected String orderId = "";
    /**
     * requestData resets tagId to empty on every call, and nothing here sets it to another value.
     */
    protected String tagId = "";// --标签

    // 数据加载
    protected InfoListLoader model;
    /**
     * requestData sets this from the mode flags; if neither flag is set, it keeps its previous
     * value.
     */
    protected int loadType = 1;// 1 刷新 2更多

    // 栏目参数
    protected String resourceId = "";
    /**
     * Filled from the "title" argument and passed to initTitleBar.
     */
    protected String title;

    // 当前选择项
    protected int selectedIndex;

    // 标题栏显示样式
    private String showTopBarStyle;

    /**
     * Assigned when the bound service connects; it is used only to register the network state
     * listener.
     */
    private NetworkStateService networkService;
    private boolean serviceBound = false;
    /**
     * Read from the "issearch" argument; initViews touches the search view only when this is
     * exactly 1, otherwise the layout's own visibility stays.
     */
    private int searchFlag = 0;//栏目有没有搜索,1是显示,0是不显示
    /**
     * Becomes true on the first MODE_REFRESH message and stays true; until then updateList leaves
     * the no-data layout alone, so an empty list before any reply does not show it.
     */
    private boolean dataLoaded = false;
    /**
     * Read from "iscomment" with default 1 and handed to the adapter constructor, so readArguments
     * must run before initList.
     */
    private int commentFlag = 1;//是否支持评论
    /**
     * Only defers to BaseFragment; no inflation of its own happens here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: readArguments fills the fields that initViews and initList read, and
        // initList creates the handler and model that refreshFirstPage needs. Run in another
        // order, they would see defaults or a null model.
        super.onActivityCreated(savedInstanceState);

        readArguments();

        initViews();
        initList();

        refreshFirstPage();

        checkNetworkAndBind();
    }

    /**
     * 初始化操作
     */
    private void initViews() {

        // The list refreshes and loads more on its own; it neither jumps to the first row after a
        // refresh nor refreshes when the layout changes.
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setCanRefresh(true);
        listView.setMoveToFirstItemAfterRefresh(false);
        listView.setDoRefreshOnUIChanged(false);
        if (searchFlag == 1) {
            searchView.setVisibility(View.VISIBLE);
        }


        promptMessage.setRightImgClickListener(this);
        titleBar.setOnTopBackImgClickListener(this);
        titleBar.setOnTopMessageImgClickListener(this);
        titleBar.setOnTopSearchImgClickListener(this);

        // Each of the three known style strings shows the bar with its own initTitleBar flags, the
        // theme color and the column title; any other value, including null when "showtopbar" was
        // missing, hides the bar.
        if ("111".equals(showTopBarStyle)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, false, true, true, true, false, title, R.color.white);

        } else if ("222".equals(showTopBarStyle)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, false, true, false, true, true, title, R.color.white);

        } else if ("333".equals(showTopBarStyle)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, true, false, false, false, true, title, R.color.white);

        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化列表数据
     */
    @SuppressLint("HandlerLeak")
    public void initList() {
        // 消息处理的方法
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A MODE_REFRESH message carries a loader result. It first closes whichever
                // indicator is running (the load-more footer when loadingMore, the refresh header
                // otherwise), then reads the new-item count, the empty marker and the rows from
                // the Bundle.
                if (msg.what == InfoListLoader.MODE_REFRESH) {
                    if (loadingMore) {
                        listView.setLoadFailed(false);
                        listView.onLoadMoreComplete();
                    } else {
                        listView.onRefreshComplete();
                    }
                    dataLoaded = true;
                    Bundle bundle = msg.getData();
                    String infonewnum = bundle.getString("infonewnum");
                    String infoisnull = bundle.getString("infoisnull");
                    newListData = (ArrayList<InfoListEntity>) bundle.getSerializable("infolist");
                    // The update prompt shows only on a refresh, when the new count is non-empty
                    // and not "0" and infoisnull is "0"; for example, infonewnum "5" shows
                    // "有5条数据更新".
                    if (!StringUtils.isEmpty(infonewnum) && !"0".equals(infonewnum) && "0".equals(infoisnull) && refreshing) {
                        promptMessage.setVisibility(View.VISIBLE);
                        promptMessage.showPrompt(R.color.prompt_text_color1, 0, "有" + infonewnum + "条数据更新", R.color.prompt_text_color2, 0);
                        // The Timer runs on its own thread, so it does not touch the view. After
                        // 2000 ms it posts message 666 back to this handler, which hides the
                        // prompt, and then the timer cancels itself.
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
                    updateList();
                } else if (msg.what == 123) {
                    newListData = (List<InfoListEntity>) msg.obj;
                    updateList();
                } else if (msg.what == 666) {
                    promptMessage.setVisibility(View.GONE);
                } else {
                    // Any other code is handled as a failed load: the load-more footer is marked
                    // failed, or else the refresh header is closed, and the no-data layout follows
                    // whether listData has any rows.
                    if (loadingMore) {
                        listView.setLoadFailed(true);
                        listView.onLoadMoreComplete();
                    } else {
                        listView.onRefreshComplete();
                    }
                    if (listData.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }

                super.handleMessage(msg);
            }
        };

        // The adapter is built on listData itself and later receives setData(listData), so it
        // shows the same list that updateList clears and extends.
        adapter = new TwoPicAdapter(listData, getActivity(),commentFlag);
        listView.setAdapter(adapter);

        // The loader is handed this handler, which is how its results come back into
        // handleMessage.
        model = new InfoListLoader(getActivity(), handler);

        // 刷新
        listView.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh switches to refresh mode before requesting, so requestData
                // sends empty cursors and updateList replaces the rows.
                refreshing = true;
                loadingMore = false;
                requestData();
            }
        });

        // 加载
        listView.setOnLoadListener(new SingleLayoutListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Reaching the end switches to load-more mode, so requestData sends the last row's
                // cursor and updateList appends.
                loadingMore = true;
                refreshing = false;
                requestData();
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is ignored while the fragment is detached, so no activity is started
                // without a context.
                if (getActivity() != null && isAdded()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SearchInfoActivity.class);
                    // The search screen gets type 8 and a nested bundle holding this column's
                    // resourceid and backType 2.
                    intent.putExtra("type", 8);
                    Bundle bundle = new Bundle();
                    bundle.putString("resourceid", resourceId);
                    bundle.putInt("backType", 2);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 刷新的方法
     */
    public void refreshFirstPage() {
        // Puts the fragment in refresh mode, asks the loader for the cached list of this
        // resourceId, then requests the first page; both answers come back through the handler.
        refreshing = true;
        loadingMore = false;

        // 显示缓存数据
        model.loadCachedList(resourceId);

        requestData();
    }

    public void requestData() {
        topId = "";
        orderId = "";
        tagId = "";
        // On load-more with a last row whose topId is 5 and orderId is 12, the request carries
        // "5", "12" and loadType 2; with an empty listData it still sends loadType 2, but with
        // empty cursors.
        if (refreshing) {
            loadType = 1;
        } else if (loadingMore) {
            if (listData.size() > 0) {
                topId = listData.get(listData.size() - 1).getTopId() + "";
                orderId = listData.get(listData.size() - 1).getOrderId() + "";
            }
            loadType = 2;
        }
        model.requestList(resourceId, topId, orderId, tagId, loadType, false);
    }

    /**
     * 更新列表内容
     */
    protected void updateList() {
        // On refresh the batch replaces listData; otherwise it is appended, so 20 rows plus a
        // 10-row load-more batch give 30.
        if (refreshing) {
            listData.clear();
        }
        listData.addAll(newListData);

        // An empty batch in load-more mode shows the no-more toast; the rows already shown stay.
        if(loadingMore && newListData.size() == 0){
            ToastHelper.getInstance().showToast("没有更多内容了！",getActivity());
        }

        if(dataLoaded){
            if (listData.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }

        adapter.setData(listData);
    }

    // 读取传入的参数
    public void readArguments() {
        // Missing keys fall back to "", "", 0 and 1; "showtopbar" has no default, so it becomes
        // null and hides the title bar. With no arguments at all, every field keeps its
        // initializer.
        Bundle arguments = getArguments();
        if (arguments != null) {
            resourceId = arguments.getString("resourceid", "");
            title = arguments.getString("title", "");
            searchFlag = arguments.getInt("issearch",0);
            showTopBarStyle = arguments.getString("showtopbar");
            commentFlag = arguments.getInt("iscomment",1);
        }
    }

    /**
     * 更新标题的已读未读
     *
     * @param intent
     */
    public void updateReadState(Intent intent) {
        // The returned entity replaces the row with its info id. The grid opens rows itself, so
        // selectedIndex is found here.
        InfoListEntity listEntity = (InfoListEntity) intent.getSerializableExtra("listEntity");
        if (listEntity.isRead()) {
            // The loader records the infoId as read before the visible rows are touched.
            model.markRead(listEntity.getInfoId());
            for (int i = 0; i < listData.size(); i++) {
                if (listEntity.getInfoId().equals(listData.get(i).getInfoId())) {
                    selectedIndex = i;
                    // Removing and inserting at the same index keeps the size and order; if
                    // several rows share the infoId, each one is replaced and selectedIndex ends
                    // at the last of them.
                    listData.remove(selectedIndex);
                    listData.add(selectedIndex, listEntity);
                }
            }
            // Called once after the loop, even when no row matched.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // serviceBound is set once bindService has been called, so unbinding happens even if the
        // service never connected.
        if (serviceBound) {
            serviceBound = false;
            getActivity().unbindService(networkConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onPromptRightClick(String rightPicAction) {
        // Only the "hide" action closes the prompt; any other action from its right image is
        // ignored.
        if ("hide".equals(rightPicAction)) {
            promptMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTopBackClick(String backAction) {
        // Back closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /***
     * 消息
     */
    @Override
    public void onTopMessageClick(String rightPicAction) {

        // Opens WrapFragmentActivity with type 7, title bar style "333" and backType 2 in a nested
        // bundle.
        Intent intent = new Intent();
        intent.setClass(getActivity(), WrapFragmentActivity.class);
        Bundle messageBundle = new Bundle();
        messageBundle.putInt("backType", 2);// 返回类型
        intent.putExtra("bundle", messageBundle);
        intent.putExtra("showtopbar", "333");
        intent.putExtra("type", 7);
        getActivity().startActivity(intent);
    }

    /***
     * 搜索
     */
    @Override
    public void onTopSearchClick(String rightPicAction) {
        // Unlike the search view's handler, this one starts SearchInfoActivity with no extras, so
        // no resourceid or type is passed.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchInfoActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * 检查网络是否可用，并开启服务监听网络状态
     */
    public void checkNetworkAndBind() {
        // The prompt shows the state at this moment; later changes arrive through the listener
        // registered when the service connects.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            promptMessage.setVisibility(View.VISIBLE);
            promptMessage.showPrompt(R.color.prompt_bg_color2, com.eldero.platform.R.drawable.prompt_gantanhao, "当前无网络连接，请检查网络设置", R.color.prompt_text_color2,
                    com.eldero.platform.R.drawable.prompt_chahao);
        } else {
            promptMessage.setVisibility(View.GONE);
        }

        Intent bindIntent = new Intent(getActivity(), NetworkStateService.class);
        // serviceBound is set in the same branch as bindService, so onDestroy unbinds only after a
        // bind call.
        if (networkConnection != null) {
            getActivity().bindService(bindIntent, networkConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    /**
     * The connection only registers a NetworkStateListener on the service; a disconnect does
     * nothing, so networkService keeps its last value.
     */
    private ServiceConnection networkConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            networkService = ((NetworkStateService.LocalBinder) service).getService();
            if (networkService != null) {
                networkService.setListener(new NetworkStateService.NetworkStateListener() {
                    @Override
                    public void onStateChanged(boolean on) {
                        // true hides the prompt; false shows the same no-network prompt that
                        // checkNetworkAndBind uses.
                        if (on) {
                            promptMessage.setVisibility(View.GONE);
                        } else {
                            promptMessage.setVisibility(View.VISIBLE);
                            promptMessage.showPrompt(R.color.prompt_bg_color2, com.eldero.platform.R.drawable.prompt_gantanhao, "当前无网络连接，请检查网络设置",
                                    R.color.prompt_text_color2, com.eldero.platform.R.drawable.prompt_chahao);
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // updateReadState runs only for result code 33 or 44 with a "result" extra of "readok",
        // and it then reads the "listEntity" extra.
        if (resultCode == 33 || resultCode == 44) {
            if (data != null) {
                String result = data.getStringExtra("result");
                if ("readok".equals(result)) {
                    updateReadState(data);
                }
            }
        }
    }
}
