/*
 * Shows every subscribable column in two linked lists: categories on the left and the columns of
 * the selected category on the right. initListener creates a Handler and gives it to a
 * SubscribeManager. It fills both lists from whatever the manager returns at that moment, then
 * asks the manager to load categories and columns. Result codes arriving on that handler make the
 * activity re-read the manager's lists. currentClassId links the two lists: loadClassifyList sets
 * it to the first category, a category tap changes it, and loadInfoList fetches the columns for
 * it. Tapping a column opens it in WrapFragmentActivity.
 */
package com.eldero.android.product.base.subscribe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.subscribe.adapter.SubscribeClassifyAdapter;
import com.eldero.android.product.base.subscribe.adapter.SubscribeListAdapter;
import com.eldero.android.product.base.subscribe.model.SubscribeClassifyEntity;
import com.eldero.android.product.base.subscribe.model.SubscribeEntity;
import com.eldero.android.product.base.subscribe.model.SubscribeManager;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 所有订阅的栏目列表
 */
@ContentView(R.layout.subscribe_infolist)
public class SubscribeListActivity extends BaseActivity implements
        ProductTitleBar.OnTopBackClickListener {

    @ViewInject((com.eldero.platform.R.id.titlebar))
    private ProductTitleBar titleBar;// 标题栏
    @ViewInject((R.id.subscribe_progressbar))
    private ProgressBar progressBar;// 加载进度条
    @ViewInject((R.id.subscribe_classify_listview))
    private ListView classifyListView;// 所有订阅分类列表
    @ViewInject((R.id.subscribe_info_listview))
    private ListView infoListView;// 分类下栏目列表
    @ViewInject((R.id.subscribe_nodata))
    private LinearLayout noDataLayout;// 数据为空时显示的提示
    @ViewInject((R.id.subscribe_linear))
    private LinearLayout contentLayout;// 分类信息列表加载成功后显示的布局
    protected SubscribeManager subscribeModel;// 数据管理类
    private SubscribeClassifyAdapter classifyAdapter;// 分类列表适配器
    private SubscribeListAdapter infoAdapter;// 栏目列表适配器
    /**
     * Set to true after the category message has been handled. Until then an empty category list
     * does not show the no-data hint, so the progress bar stays visible.
     */
    private boolean dataLoaded = false;// 服务器数据成功加载
    /**
     * Static, so every instance of this activity shares one value. loadClassifyList resets it to 0
     * whenever categories are reloaded.
     */
    public static int selectedPosition = 0;// 当前被选中的分类位置
    protected Handler handler;
    protected boolean showTopBar = true;// 是否显示订阅列表标题栏，默认显示
    /**
     * Read from the "loginid" extra in initView and passed to the column adapter. Because of the
     * "" default and the null check, it is never null.
     */
    public String loginId = "";// 登录用户id

    private String currentClassId = "";// 当前选中分类id
    private List<SubscribeClassifyEntity> classifyList = new ArrayList<>();// 分类List;
    private List<SubscribeEntity> infoList = new ArrayList<>();// 栏目List;

    @Override
    public void initView() {
        try {
            loginId = getIntent().getStringExtra("loginid");
            if (loginId == null) {
                loginId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.initView();
    }

    @Override
    public void initData() {
        // The screen starts in its loading state, with only the progress bar visible. A handler
        // message, or a non-empty category list from loadClassifyList, later switches it to the
        // content or the no-data hint.
        progressBar.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        // 设置标题栏
        titleBar.setOnTopBackImgClickListener(this);
        // When showTopBar is false the bar is hidden, but its back listener is still set above.
        if (showTopBar) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(
                    R.color.app_theme_color,
                    true, false, false, false, true, "订阅", R.color.white);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        super.initData();
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void initListener() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message ends the loading state, whatever its code.
                progressBar.setVisibility(View.GONE);
                // A new category list resets currentClassId to the first category, so the column
                // list is reloaded right after it.
                if (msg.what == SubscribeManager.MSG_CLASSIFY) {// 所有分类信息加载完毕
                    // 刷新分类信息List
                    loadClassifyList();
                    // 刷新分类下的栏目列表
                    loadInfoList();
                    dataLoaded = true;
                } else if (msg.what == SubscribeManager.MSG_RESOURCE) {// 所有栏目加载完毕
                    // 刷新分类下的栏目列表
                    loadInfoList();
                } else {// 其他情况判断
                    // Any other code reloads nothing. It only chooses between content and the
                    // no-data hint, based on the categories already held.
                    if (classifyList != null && classifyList.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                }
            }

        };
        // 数据管理类初始化
        subscribeModel = new SubscribeManager(this, handler);

        // 分类适配器初始化
        classifyAdapter = new SubscribeClassifyAdapter(this, classifyList);
        classifyListView.setAdapter(classifyAdapter);
        // 栏目列表适配器初始化
        infoAdapter = new SubscribeListAdapter(this, infoList, loginId);
        infoListView.setAdapter(infoAdapter);

        // Shows whatever the manager already returns before the request below is made, so cached
        // data can appear before any response.
        loadClassifyList();
        loadInfoList();


        // 请求所有栏目和分类数据
        requestSubscribeData();
        super.initListener();
    }

    /**
     * 加载分类信息
     */
    private void loadClassifyList() {
        classifyList = subscribeModel.getClassifyList();
        // Reset to 0 because a reloaded list starts with its first category selected, matching the
        // currentClassId taken below.
        selectedPosition = 0;
        classifyAdapter.setClassifyList(classifyList);
        // An empty list before dataLoaded is true changes no visibility, which leaves the loading
        // state in place.
        if (classifyList.size() > 0) {
            // 取第一项分类id
            currentClassId = classifyList.get(0).getClassid();
            progressBar.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else if (dataLoaded) {
            noDataLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载分类下栏目信息
     */
    private void loadInfoList() {
        // Replaces the field with the manager's list. The item click handler indexes into this
        // same list, so it has to match what the adapter shows.
        infoList = subscribeModel.getResourcesByClassId(currentClassId);
        infoAdapter.setEntityList(infoList);
    }

    /**
     * 请求所有栏目和分类数据
     */
    public void requestSubscribeData() {
        subscribeModel.loadClassifies();
        subscribeModel.loadResources();
    }

    @Override
    public void onTopBackClick(String string) {
        onBackPressed();
    }

    /**
     * 左侧分类item点击
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.subscribe_classify_listview)
    private void subscribe_classify_listviewItemClick(
            AdapterView<?> parentview, View view, int position, long id) {
        // Tapping the category that is already selected does nothing, so the column list is not
        // reloaded for no change. Otherwise the adapter redraws its rows and the right-hand list
        // is rebuilt for the new category id.
        if (selectedPosition != position) {
            selectedPosition = position;
            classifyAdapter.notifyDataSetChanged();
            // 取分类id
            currentClassId = classifyList.get(position).getClassid();
            // 刷新右侧列表
            loadInfoList();
        }

    }

    /**
     * 右侧栏目item点击
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.subscribe_info_listview)
    private void subscribe_info_listviewItemClick(AdapterView<?> parentview,
                                                  View view, int position, long id) {
        // 取点击的栏目
        SubscribeEntity entity = infoList.get(position);
        // Copies ten fields of the tapped column into a ColumnEntity and passes it as the
        // "classifyEntity" extra. "from" is set to "classify" and "showtopbar" to the string
        // "333". SubscribeMyListActivity builds the same intent for its own list.
        ColumnEntity columnEntity = new ColumnEntity();
        columnEntity.setResourceId(entity.getResourceId());
        columnEntity.setResourceName(entity.getResourceName());
        columnEntity.setResourceType(entity.getResourceType());
        columnEntity.setCommonType(entity.getCommonType());
        columnEntity.setHudongType(entity.getHudongType());
        columnEntity.setHudongUrl(entity.getHudongUrl());
        columnEntity.setIslogin(entity.getIslogin());
        columnEntity.setBannerid(entity.getBannerid());
        columnEntity.setWeibotype(entity.getWeibotype());
        columnEntity.setIssearch(entity.getIssearch());
        Intent intent = new Intent(this, WrapFragmentActivity.class);
        intent.putExtra("from", "classify");
        intent.putExtra("classifyEntity", columnEntity);
        intent.putExtra("showtopbar", "333");
        startActivity(intent);
    }
}
