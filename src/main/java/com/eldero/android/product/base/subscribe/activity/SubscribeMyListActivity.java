/*
 * Lists the logged-in user's subscribed columns with pull-to-refresh, and lets the user open, pin
 * or unsubscribe one. initView takes the user id from UserRepository. initListener builds a
 * Handler, hands it to a SubscribeManager, shows the manager's current list and requests
 * categories, columns and the user's subscriptions. The handler re-reads the list and updates the
 * no-data hint when results arrive, and closes the option dialog after a subscription change. A
 * long press opens a dialog whose buttons pin, unpin or cancel the subscription through the
 * manager; the static needRefresh flag lets onResume reload the list.
 */
package com.eldero.android.product.base.subscribe.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.subscribe.adapter.MySubscribeAdapter;
import com.eldero.android.product.base.subscribe.model.SubscribeEntity;
import com.eldero.android.product.base.subscribe.model.SubscribeManager;
import com.eldero.android.product.base.user.model.UserInfoEntity;
import com.eldero.android.product.base.user.model.UserRepository;
import com.eldero.android.product.config.AppConfig;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的订阅(用户登陆时显示)
 */
@ContentView(R.layout.subscribe_my_infolist)
public class SubscribeMyListActivity extends BaseActivity {

    @ViewInject((R.id.nodata_layout))
    private LinearLayout noDataLayout;// 数据为空时显示的提示
    @ViewInject((R.id.my_subscribe_progressbar))
    private ProgressBar progressBar;// 加载进度条

    @ViewInject((R.id.my_subscribe_info_list))
    public SingleLayoutListView myInfoListView;// 我的订阅列表
    @ViewInject(R.id.top_subscribe_btn)
    public ImageView topSubscribeButton;
    @ViewInject(R.id.top_title_txt)
    public TextView titleText;
    private AlertDialog dialog;
    protected Handler handler;
    protected SubscribeManager subscribeModel;// 订阅数据管理类
    private MySubscribeAdapter subscribeAdapter;// 我的订阅列表适配器
    private int selectedIndex = 0;// 选择的item索引
    public String userId = "";
    /**
     * Replaced by the manager's list in loadSubscribeList. Click handlers index into it, so it
     * must be the same list the adapter was given.
     */
    private ArrayList<SubscribeEntity> subscribeList = new ArrayList<>();
    private SubscribeEntity selectedEntity = new SubscribeEntity();
    /**
     * Static, so it can be set without a reference to this activity. onResume reloads only when it
     * is true and then clears it.
     */
    public static boolean needRefresh = false;

    /**
     * 刷新监听
     */
    public SingleLayoutListView.OnRefreshListener refreshListener = new SingleLayoutListView.OnRefreshListener() {

        // Pull-to-refresh re-requests only the user's subscriptions. The refresh indicator is
        // closed in the handler when MSG_MY_SUBSCRIBE or AppConfig.limit arrives.
        @Override
        public void onRefresh() {
            // 刷新列表数据
            subscribeModel.loadMySubscribes(userId);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            loadSubscribeList();
            updateNoDataView();
            needRefresh = false;
        }
    }

    @Override
    public void initView() {
        // 获取当前登录用户
        UserRepository mUserRepository = new UserRepository(SubscribeMyListActivity.this, null);
        // With no current user, userId stays "". That value is then used for every subscription
        // request and passed on as "loginid".
        UserInfoEntity userInfoEntity = mUserRepository.getCurrentUser();
        if (userInfoEntity != null) {
            userId = userInfoEntity.getUserId();
        }

        super.initView();

    }

    @Override
    public void initData() {
        topSubscribeButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.subscribe_my_title);
        progressBar.setVisibility(View.VISIBLE);
        // Pull-to-refresh only: paging and automatic loading of more items are switched off.
        myInfoListView.setCanLoadMore(false);
        myInfoListView.setAutoLoadMore(false);
        myInfoListView.setCanRefresh(true);// 设置可以刷新
        myInfoListView.setMoveToFirstItemAfterRefresh(true);// 刷新完毕后，让listview滚动到头部
        myInfoListView.setDoRefreshOnUIChanged(false);
        myInfoListView.setOnRefreshListener(refreshListener);
        super.initData();
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void initListener() {
        // Three codes are handled. MSG_SUBSCRIBE_CHANGED dismisses the option dialog and calls
        // onResume, which reloads the list only if needRefresh is true.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SubscribeManager.MSG_MY_SUBSCRIBE) {// 订阅列表加载完毕
                    myInfoListView.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                    myInfoListView.setVisibility(View.VISIBLE);
                    // 刷新列表
                    loadSubscribeList();
                    updateNoDataView();
                } else if (msg.what == AppConfig.limit) {
                    myInfoListView.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                    myInfoListView.setVisibility(View.VISIBLE);
                    updateNoDataView();
                } else if (msg.what == SubscribeManager.MSG_SUBSCRIBE_CHANGED) {// 取消和添加订阅后
                    // 关闭dialog
                    dialog.dismiss();
                    //加载数据后刷新
                    onResume();
                }
            }
        };
        // 订阅数据管理类初始化
        subscribeModel = new SubscribeManager(this, handler);

        // The adapter starts with the empty field list. loadSubscribeList then hands it the
        // manager's current list, so cached subscriptions can show before requestData's responses
        // arrive.
        subscribeAdapter = new MySubscribeAdapter(this, subscribeList);
        myInfoListView.setAdapter(subscribeAdapter);
        loadSubscribeList();
        requestData();
        super.initListener();
    }

    /**
     * 刷新订阅列表
     */
    public void loadSubscribeList() {
        subscribeList = subscribeModel.getMySubscribes();
        // The progress bar is hidden only for a non-empty list. With a null or empty result the
        // loading state stays until the handler receives a code.
        if (subscribeList != null && subscribeList.size() > 0) {
            progressBar.setVisibility(View.GONE);
            myInfoListView.setVisibility(View.VISIBLE);
        }
        subscribeAdapter.setEntityList(subscribeList);
    }

    /**
     * 刷新控件显示
     */
    public void updateNoDataView() {
        // 如果数据空显示，否则隐藏
        if (subscribeList != null && subscribeList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 数据请求
     */
    public void requestData() {
        // Reloads categories and all columns as well as this user's subscriptions.
        subscribeModel.loadClassifies();
        // 刷新所有栏目和所有栏目分类
        subscribeModel.loadResources();
        // 刷新我的订阅信息
        subscribeModel.loadMySubscribes(userId);
    }

    /**
     * 顶部返回点击
     */
    @Event(R.id.top_back_btn)
    private void backClick(View view) {
        onBackPressed();
    }

    /**
     * 添加订阅点击
     */
    @Event({R.id.nodata_btn, R.id.top_subscribe_btn})
    private void subClick(View view) {
        // Repeated taps within ClickUtils' double-click window are ignored, so only one list
        // screen opens. userId is passed as "loginid", which SubscribeListActivity reads in
        // initView.
        if (!ClickUtils.isFastDoubleClick()) {
            Intent intent = new Intent(SubscribeMyListActivity.this,
                    SubscribeListActivity.class);
            intent.putExtra("loginid", userId);
            startActivity(intent);
        }
    }

    /**
     * 列表item点击
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.my_subscribe_info_list)
    private void listviewItemClick(AdapterView<?> parentview, View view,
                                   int position, long id) {
        // 取点击的栏目
        SubscribeEntity entity = subscribeList.get(position - 1);
        // List positions are one ahead of subscribeList indices, so position 1 opens
        // subscribeList.get(0). The intent built here is the same as the one in
        // SubscribeListActivity.
        ColumnEntity tempentity = new ColumnEntity();
        tempentity.setResourceId(entity.getResourceId());
        tempentity.setResourceName(entity.getResourceName());
        tempentity.setResourceType(entity.getResourceType());
        tempentity.setCommonType(entity.getCommonType());
        tempentity.setHudongType(entity.getHudongType());
        tempentity.setHudongUrl(entity.getHudongUrl());
        tempentity.setIslogin(entity.getIslogin());
        tempentity.setBannerid(entity.getBannerid());
        tempentity.setWeibotype(entity.getWeibotype());
        tempentity.setIssearch(entity.getIssearch());
        Intent intent = new Intent(this, WrapFragmentActivity.class);
        intent.putExtra("from", "classify");
        intent.putExtra("classifyEntity", tempentity);
        intent.putExtra("showtopbar", "333");
        startActivity(intent);
    }

    /**
     * 列表item长按
     */
    @Event(type = AdapterView.OnItemLongClickListener.class, value = R.id.my_subscribe_info_list)
    private boolean listviewItemLongClick(AdapterView<?> parentview,
                                          View view, int position, long id) {
        // 取点击的栏目
        selectedIndex = position - 1;
        // Uses the same minus-one offset as a tap. selectedIndex and selectedEntity are kept in
        // fields for the dialog's button listeners.
        selectedEntity = subscribeList.get(selectedIndex);
        // 显示选项对话框
        showOptionDialog();
        // Returning true consumes the long press.
        return true;
    }

    /**
     * 显示订阅选项
     */
    private void showOptionDialog() {
        // 创建对话框
        dialog = new AlertDialog.Builder(this).create();
        // 设置点击外部可取消显示
        dialog.setCanceledOnTouchOutside(true);

        // The window's layout is set only after show(), because an AlertDialog builds its own
        // content when shown and would replace a layout set earlier.
        Window window = dialog.getWindow();
        // 显示对话框
        dialog.show();
        // 设置布局
        window.setContentView(R.layout.subscribe_dialog);
        window.setGravity(Gravity.CENTER);
        // 清除FLAG_ALT_FOCUSABLE_IM标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // The dialog width is 80% of the screen width, truncated to an int; for example, 1080 px
        // gives 864 px.
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 获取窗体属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置窗体宽度为屏幕宽度的80%
        lp.width = (int) (dm.widthPixels * 0.8);
        // 应用窗体属性
        window.setAttributes(lp);

        // 订阅标题
        final TextView titleView = (TextView) window
                .findViewById(R.id.dialog_title);
        // 置顶按钮
        final TextView stickView = (TextView) window
                .findViewById(R.id.dialog_stick);
        // 取消订阅按钮
        final TextView cancleView = (TextView) window
                .findViewById(R.id.dialog_cancle);
        // 进度条
        final ProgressBar dialogProgress = (ProgressBar) window
                .findViewById(R.id.dialog_progressbar);

        // 设置订阅名称
        titleView.setText(selectedEntity.getResourceName());

        // 判断是否置顶
        if (selectedEntity.getTopid() != 0) {
            stickView.setText(R.string.subscribe_top_cancle);
        } else {
            stickView.setText(R.string.subscribe_top);
        }

        // 监听
        stickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A nonzero topid means the column is pinned. Saving 0 unpins it.
                if (selectedEntity.getTopid() != 0) {// 之前置顶，取消置顶
                    subscribeModel.saveSubscribeTop(
                            selectedEntity.getResourceId(), 0);
                } else { // 之前未置顶，进行置顶
                    // Pins the column one above the highest current topid; for example, a highest
                    // topid of 3 gives this column 4.
                    int maxtop = subscribeModel.getMaxTopId();
                    subscribeModel.saveSubscribeTop(
                            selectedEntity.getResourceId(), maxtop + 1);
                }
                // Re-reads the list right away so the new pin state shows. The dialog is already
                // dismissed at this point.
                loadSubscribeList();
            }
        });

        cancleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Outside taps can no longer close the dialog while the request runs. The dialog
                // is dismissed by the handler when MSG_SUBSCRIBE_CHANGED arrives, and its progress
                // bar and selectedIndex are passed to the manager.
                dialog.setCanceledOnTouchOutside(false);
                // 显示进度
                dialogProgress.setVisibility(View.VISIBLE);

                // 进行取消订阅
                subscribeModel.toggleSubscribe(selectedEntity.getResourceId(), userId, 2,
                        selectedIndex, null, dialogProgress);

            }
        });
    }


}
