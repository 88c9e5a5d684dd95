/*
 * Shows info entries in a staggered waterfall grid with pull-to-refresh and auto load-more, plus
 * an optional title bar and a prompt strip for network or new-item notices. onActivityCreated
 * reads the arguments, sets up the views, builds the handler, adapter and loader, requests data
 * and binds the network-state service. InfoListLoader answers through messageHandler: MODE_REFRESH
 * carries a Bundle with the page and counts, 123 a list in obj, 666 hides the prompt, and any
 * other code is handled as a failure. The refreshing and loadingMore flags decide whether results
 * replace or extend infoList and which paging keys loadData sends. Tapping an entry opens its
 * detail screen; a "readok" result swaps in the returned entry.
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
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.thirdgit.waterfall.PLA_AdapterView;
import com.eldero.android.platform.thirdgit.waterfall.WaterfallListView;
import com.eldero.android.platform.widget.TopPromptMessage;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.control.receiver.NetworkStateService;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.infoList.adapter.StaggeredAdapter;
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
 * 瀑布流资讯信息列表<br>
 * 功能：<br>
 * 1.可去掉上栏<br>
 */
@ContentView(R.layout.infolist_staggered)
@SuppressLint("NewApi")
public class StaggeredInfoListFragment extends BaseFragment implements TopPromptMessage.OnPromptRightClickListener,
    ProductTitleBar.OnTopBackClickListener, ProductTitleBar.OnTopSearchClickListener,ProductTitleBar.OnTopMessageClickListener {
  /** 列表项 */
  protected List<InfoListEntity> infoList = new ArrayList<InfoListEntity>();
  /** 新增信息列表 */
  protected List<InfoListEntity> newInfoList = new ArrayList<InfoListEntity>();
  /** 列表adapter */
  protected StaggeredAdapter adapter;
  /**
   * Built in setupList around messageHandler, so setupList must come before refresh or loadData.
   */
  protected InfoListLoader model;
  /** 是否是刷新操作 */
  protected boolean refreshing = true;
  /** 是否加载更多 */
  protected boolean loadingMore = false;
  /** 分页参数 */
  protected String topId = "";
  /**
   * Paging key read from the last entry on load-more and reset to empty on every loadData call.
   */
  protected String orderId = "";
  /**
   * Reset to empty on each loadData call and not otherwise set in this class.
   */
  protected String extraId = "";
  /**
   * 1 requests a fresh first page, 2 the page after the last loaded entry.
   */
  protected int loadMode = 1;
  /**
   * infoList index of the tapped entry: the view position minus one, so position 1 is index 0.
   */
  protected int clickedPosition;
  protected String title;

  @ViewInject(R.id.list_nodata_layout)
  private LinearLayout noDataLayout;
  @ViewInject(R.id.list)
  private WaterfallListView waterfallList;
  @ViewInject(R.id.list_topmessage)
  private TopPromptMessage topPromptMessage;
  @ViewInject(com.eldero.platform.R.id.titlebar)
  private ProductTitleBar titleBar;
  /** 公共头部显示风格：111、222、333，其余不显示 */
  private String topBarStyle;
  /** 资源ID */
  protected String resourceId = "";
  /** 是否显示搜索 */
  private int isSearch = 0;
  /** 消息处理器 */
  public Handler messageHandler;
  /**
   * False until the first MODE_REFRESH message, so refreshList leaves noDataLayout untouched for
   * earlier lists.
   */
  private boolean listLoaded = false;
  private NetworkStateService networkService;
  /**
   * Becomes true right after bindService is called, whatever bindService returned.
   */
  private boolean serviceBound = false;
  /** 是否显示评论功能，默认1 */
  private int isComment = 1;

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
    // readArguments must run first, since setupViews reads topBarStyle and title; setupList
    // creates the model that refresh calls.
    super.onActivityCreated(savedInstanceState);
    // 初始化
    readArguments();
    setupViews();
    setupList();
    refresh();
    checkNetworkAndBind();
  }

  private void setupViews() {
    // A transparent selector means a pressed tile gets no highlight.
    waterfallList.setSelector(R.color.transparent);
    waterfallList.setCanLoadMore(true);
    waterfallList.setAutoLoadMore(true);
    waterfallList.setCanRefresh(true);
    waterfallList.setMoveToFirstItemAfterRefresh(false);
    waterfallList.setDoRefreshOnUIChanged(false);
    topPromptMessage.setRightImgClickListener(this);
    titleBar.setOnTopBackImgClickListener(this);
    titleBar.setOnTopMessageImgClickListener(this);
    titleBar.setOnTopSearchImgClickListener(this);
    // Comparing the literal first means a null style, from a missing argument, falls through to
    // the last branch and hides the bar.
    if ("111".equals(topBarStyle)) {
      titleBar.setVisibility(View.VISIBLE);
      titleBar.initTitleBar(R.color.app_theme_color, false, true, true, true, false, title,
          R.color.white);
    } else if ("222".equals(topBarStyle)) {
      titleBar.setVisibility(View.VISIBLE);
      titleBar.initTitleBar(R.color.app_theme_color, false, true, false, true,
          true, title, R.color.white);
    } else if ("333".equals(topBarStyle)) {
      titleBar.setVisibility(View.VISIBLE);
      titleBar.initTitleBar(R.color.app_theme_color, true, false, false, false,
          true, title, R.color.white);
    } else {
      titleBar.setVisibility(View.GONE);
    }
  }

  /**
   * 初始化列表
   */
  @SuppressLint( "HandlerLeak")
  public void setupList() {
    // Built on the thread that runs onActivityCreated, so its messages are handled there. The
    // loader and the hide timer both post to it.
    messageHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // The refresh or load-more indicator is finished first, chosen by loadingMore.
        if (msg.what == InfoListLoader.MODE_REFRESH) {// 更新数据
          if (loadingMore) {
            waterfallList.setLoadFailed(false);
            waterfallList.onLoadMoreComplete();
          } else {
            waterfallList.onRefreshComplete();
          }
          listLoaded = true;
          Bundle b = msg.getData();
          String newnum = b.getString("infonewnum");
          String isnull = b.getString("infoisnull");
          newInfoList = (ArrayList<InfoListEntity>) b.getSerializable("infolist");
          // The prompt shows only for a refresh where newnum is non-empty and not "0" and isnull
          // is "0"; newnum "3" gives "有3条数据更新".
          if (!StringUtils.isEmpty(newnum) && !"0".equals(newnum) && "0".equals(isnull)
              && refreshing) {
            topPromptMessage.setVisibility(View.VISIBLE);
            topPromptMessage.showPrompt(R.color.prompt_text_color1, 0, "有" + newnum + "条数据更新",
                R.color.prompt_text_color2, 0);
            /** 2秒后告诉主线程关闭 */
            final Timer t = new Timer();
            // The timer thread posts 666 rather than changing the view itself, then cancels so the
            // timer thread ends.
            t.schedule(new TimerTask() {
              @Override
              public void run() {
                Message ms = new Message();
                ms.what = 666;
                ms.obj = "hideview";
                messageHandler.sendMessage(ms);
                t.cancel();
              }
            }, 2000);

          }
          refreshList();
        } else if (msg.what == 123) {// 更新视图
          // List delivered in obj; indicators and listLoaded are left as they are.
          newInfoList = (List<InfoListEntity>) msg.obj;
          refreshList();
        } else if (msg.what == 666) {// 隐藏topPromptMessage
          topPromptMessage.setVisibility(View.GONE);
        } else {// 加载出错
          // Failure path: a failed load-more footer is flagged, and the no-data view follows the
          // current size of infoList.
          if (loadingMore) {
            waterfallList.setLoadFailed(true);
            waterfallList.onLoadMoreComplete();
          } else {
            waterfallList.onRefreshComplete();
          }
          if (infoList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
          } else {
            noDataLayout.setVisibility(View.VISIBLE);
          }
        }
        super.handleMessage(msg);

      }
    };
    // The adapter starts with infoList; refreshList passes it again through setEntities after each
    // merge.
    adapter = new StaggeredAdapter(infoList, getActivity());
    waterfallList.setAdapter(adapter);
    model = new InfoListLoader(getActivity(), messageHandler);
    waterfallList.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // Subtracting one maps the view position to infoList, so tapping position 1 opens entry 0.
        clickedPosition = position -1 ;
        Intent intent = InfoListNavigator.createIntent(getActivity(),
            infoList.get(clickedPosition),"","",isComment);
        // createIntent may give null, in which case nothing is opened.
        if (intent != null) {
          // Started from this fragment even when nested, so this fragment receives the result.
          startActivityForResult(intent, 3);
        }
      }
    });
    // 下拉刷新
    waterfallList.setOnRefreshListener(new WaterfallListView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Pull-to-refresh sets refresh mode, so the next result replaces the grid contents.
        refreshing = true;
        loadingMore = false;
        loadData();
      }
    });
    // 加载更多
    waterfallList.setOnLoadListener(new WaterfallListView.OnLoadListener() {
      @Override
      public void onLoadMore() {
        // Load-more switches mode, so the next page is appended and paged from the last entry.
        loadingMore = true;
        refreshing = false;
        loadData();
      }
    });


  }

  /**
   * 刷新列表
   */
  public void refresh() {
    // Requests the cached list and then fresh data; while refreshing is true, any result delivered
    // replaces infoList.
    refreshing = true;
    loadingMore = false;
    model.loadCachedList(resourceId);
    loadData();
  }

  /**
   * 加载数据
   */
  public void loadData() {
    // Keys are cleared on every call, so a refresh always sends them empty.
    topId = "";
    orderId = "";
    extraId = "";
    if (refreshing) {
      // 刷新操作
      loadMode = 1;
    } else if (loadingMore) {
      // 加载更多
      if (infoList.size() > 0) {
        // The cursor is the last entry's ids turned into strings. With an empty infoList,
        // load-more still goes out with empty keys and mode 2.
        topId = infoList.get(infoList.size() - 1).getTopId() + "";
        orderId = infoList.get(infoList.size() - 1).getOrderId() + "";
      }
      loadMode = 2;
    }
    model.requestList(resourceId, topId, orderId, extraId, loadMode,false);
  }

  /**
   * 刷新列表
   */
  protected void refreshList() {
    // Refresh empties the list before the page is added; load-more appends, so 20 tiles plus 10
    // new gives 30.
    if (refreshing) {
      infoList.clear();
    }
    // An empty page during load-more shows the end-of-content toast; the check runs before the
    // merge.
    if (loadingMore && newInfoList.size() == 0) {
      ToastHelper.getInstance().showToast("没有更多内容了！", getActivity());
    }
    infoList.addAll(newInfoList);
    if (listLoaded) {
      if (infoList.size() > 0) {
        noDataLayout.setVisibility(View.GONE);
      } else {
        noDataLayout.setVisibility(View.VISIBLE);
      }
    }
    // Hands the merged list to the adapter rather than relying on a shared reference alone.
    adapter.setEntities(infoList);
  }


  public void readArguments() {
    // Missing arguments leave the defaults; an absent showtopbar yields null.
    Bundle bundle = getArguments();
    if (bundle != null) {
      resourceId = bundle.getString("resourceid", "");
      title = bundle.getString("title", "");
      isSearch = bundle.getInt("issearch", 0);
      topBarStyle = bundle.getString("showtopbar");
      isComment = bundle.getInt("iscomment",1);
    }
  }

  /** 更新已读的列表项 */
  public void updateReadItem(Intent data) {
    InfoListEntity entity = (InfoListEntity) data.getSerializableExtra("listEntity");
    // Only an entry returned as read is applied. Its infoId is recorded by the loader, and it
    // replaces the entry at clickedPosition with the order kept.
    if (entity.isRead()) {
      model.markRead(entity.getInfoId());
      infoList.remove(clickedPosition);
      infoList.add(clickedPosition, entity);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onDestroy() {
    // serviceBound is set once bindService has been called, so unbinding is skipped if no bind
    // was ever requested.
    if (serviceBound)
      getActivity().unbindService(connection);
    super.onDestroy();
  }

  /** 关闭topPromptMessage */
  @Override
  public void onPromptRightClick(String action) {
    // Only the "hide" action closes the prompt.
    if ("hide".equals(action)) {
      topPromptMessage.setVisibility(View.GONE);
    }
  }

  /** 公共头部点击返回事件的处理 */
  @Override
  public void onTopBackClick(String action) {
    getActivity().finish();
  }

  /** 公共头部点击消息事件的处理 */
  @Override
  public void onTopMessageClick(String action) {
    // Opens WrapFragmentActivity with type 7, a nested bundle with backType 2, and title-bar style
    // "333".
    Intent intent = new Intent();
    intent.setClass(getActivity(), WrapFragmentActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("backType", 2);
    intent.putExtra("bundle", bundle);
    // showtopbar代表公共头部的显示风格
    intent.putExtra("showtopbar", "333");
    intent.putExtra("type", 7);
    getActivity().startActivity(intent);
  }

  /** 公共头部点击搜索事件的处理 */
  @Override
  public void onTopSearchClick(String action) {
    Intent intent = new Intent();
    intent.setClass(getActivity(), SearchInfoActivity.class);
    getActivity().startActivity(intent);
  }

  /**
   * 检查当前网络情况，若无网络则显示提示信息
   */
  public void checkNetworkAndBind() {
    // Sets the prompt from the network state at creation; the service listener keeps it current
    // afterwards.
    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
      topPromptMessage.setVisibility(View.VISIBLE);
      topPromptMessage.showPrompt(R.color.prompt_bg_color2, com.eldero.platform.R.drawable.prompt_gantanhao,
          "当前无网络连接，请检查网络设置", R.color.prompt_text_color2,
          com.eldero.platform.R.drawable.prompt_chahao);
    } else {
      topPromptMessage.setVisibility(View.GONE);
    }
    Intent connectionIntent = new Intent(getActivity(), NetworkStateService.class);
    if (connection != null) {
      // BIND_AUTO_CREATE starts NetworkStateService if needed.
      getActivity().bindService(connectionIntent, connection, Context.BIND_AUTO_CREATE);
      serviceBound = true;
    }
  }

  /**
   * 网络状态service
   */
  private ServiceConnection connection = new ServiceConnection() {

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // Expects the service's in-process LocalBinder, from which it takes the service and attaches
      // a listener.
      networkService = ((NetworkStateService.LocalBinder) service).getService();
      if (networkService != null) {
        networkService.setListener(new NetworkStateService.NetworkStateListener() {

          @Override
          public void onStateChanged(boolean isNetworkAvailable) {
            // Each state change either hides the prompt or shows the no-network notice again.
            if (isNetworkAvailable) {
              // 当前有网络连接，隐藏提示布局
              topPromptMessage.setVisibility(View.GONE);
            } else {
              // 无网络连接，显示提示布局
              topPromptMessage.setVisibility(View.VISIBLE);
              topPromptMessage.showPrompt(R.color.prompt_bg_color2,
                  com.eldero.platform.R.drawable.prompt_gantanhao, "当前无网络连接，请检查网络设置",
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
    // requestCode is not checked; result code 33 or 44 plus a "result" extra of "readok" triggers
    // the update.
    if ((33 == resultCode || 44 == resultCode) && data != null
        && "readok".equals(data.getStringExtra("result"))) {
      updateReadItem(data);
    }
  }

}
