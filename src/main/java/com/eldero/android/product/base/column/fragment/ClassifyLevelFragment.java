/*
 * Shows a channel's columns in a grid and opens a child screen for the tapped column.
 * onActivityCreated reads the arguments and sets up the title bar from showtopbar. initView then
 * creates the handler, adapter and ColumnRepository before loadData queries the columns. The
 * repository is built with this handler: message 123 carries the column list, which refreshList
 * copies into the adapter's dataList, and TYPE_DEFAULT sets loaded and queries again. The no-data
 * view only appears once loaded is set.
 */
package com.eldero.android.product.base.column.fragment;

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
import android.widget.ProgressBar;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.adapter.ColumnGridAdapter;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.column.model.ColumnRepository;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.column_level_fragment)
public class ClassifyLevelFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ProductTitleBar.OnTopBackClickListener, ProductTitleBar.OnTopSearchClickListener, ProductTitleBar.OnTopMessageClickListener {

    @ViewInject(R.id.classify_progressbar)
    private ProgressBar progressBar;
    @ViewInject(R.id.classify_nodata)
    private LinearLayout noDataLayout;
    @ViewInject(R.id.classify_level_grid)
    private GridView levelGrid;
    @ViewInject(com.eldero.platform.R.id.titlebar)
    private ProductTitleBar titleBar;

    private ColumnGridAdapter adapter;

    private Handler handler;

    private ColumnRepository columnModel;

    private String channelId;
    private String title;
    private String showTopBar;
    /**
     * The list that the adapter holds; refreshList clears and refills it rather than replacing it.
     */
    private List<ColumnEntity> dataList = new ArrayList<ColumnEntity>();
    /**
     * The latest list from message 123, replaced by reference on each message.
     */
    private List<ColumnEntity> resultList = new ArrayList<ColumnEntity>();
    /**
     * Until the first TYPE_DEFAULT message, an empty result does not reveal the no-data view.
     */
    private boolean loaded = false;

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
        // readArguments runs first because updateTitleBar reads title and showTopBar and loadData
        // passes channelId.
        readArguments();
        updateTitleBar();
        initView();
    }

    private void updateTitleBar() {
        // Any showtopbar value other than these three, including null, hides the bar.
        if ("111".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, false, true, true, true, false, title, R.color.white);
        } else if ("222".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, false, true, false, true, true,
                    title, R.color.white);
        } else if ("333".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, true, false, false, false, true, title, R.color.white);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    private void initView() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ColumnRepository.TYPE_DEFAULT) {
                    progressBar.setVisibility(View.GONE);
                    loaded = true;
                    // Repeats the load so the columns are delivered again now that loaded is true.
                    columnModel.loadAllColumns(channelId);
                } else if (msg.what == 123) {
                    resultList = (List<ColumnEntity>) msg.obj;
                    // Only a non-empty result hides the progress bar here; an empty one leaves it
                    // showing until another message type arrives.
                    if (resultList.size() > 0) {
                        progressBar.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                    }
                    refreshList();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        adapter = new ColumnGridAdapter(getActivity(), dataList);
        levelGrid.setAdapter(adapter);
        // The repository receives the handler at construction, so the handler has to exist before
        // loadData runs.
        columnModel = new ColumnRepository(getActivity(), handler);
        loadData();
        levelGrid.setOnItemClickListener(this);
        titleBar.setOnTopBackImgClickListener(this);
        titleBar.setOnTopMessageImgClickListener(this);
        titleBar.setOnTopSearchImgClickListener(this);
    }

    /**
     * readArguments(读取传递过来的参数)
     */
    public void readArguments() {
        Bundle arguments = getArguments();
        // Without arguments channelId, title and showTopBar stay null, and the title bar then
        // hides.
        if (arguments != null) {
            channelId = arguments.getString("channelId");
            title = arguments.getString("title");
            showTopBar = arguments.getString("showtopbar");
        }
    }

    /**
     * 初始化加载列表
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        columnModel.loadAllColumns(channelId);
        columnModel.syncColumns(channelId);
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        dataList.clear();
        dataList.addAll(resultList);
        // Example: with loaded still false, an empty result leaves the no-data view as it was.
        if (loaded) {
            if (dataList.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes dataList directly, with no offset.
        ColumnEntity entity = dataList.get(position);
        Intent intent = new Intent(getActivity(), WrapFragmentActivity.class);
        intent.putExtra("from", "classify");
        intent.putExtra("classifyEntity", entity);
        intent.putExtra("showtopbar", "333");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTopBackClick(String clickType) {
        // Back finishes the host activity.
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
