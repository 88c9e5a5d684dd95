/*
 * Lists the columns under one category id and opens a child screen for the tapped entry, keeping a
 * stack of column lists for stepping back. readArguments runs in onViewCreated. onActivityCreated
 * then sets up the title bar, and initHandler creates the handler and ColumnRepository, loads the
 * columns and attaches the click listener. loadColumns reads the columns through findColumns at
 * once, pushes that list as the first level and asks the repository to refresh. A TYPE_DEFAULT
 * reply re-reads the columns and replaces the top level. Back pops a level while more than one
 * exists; otherwise it finishes the activity.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.control.activity.GuoshuiChaxunActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.adapter.ColumnMultiAdapter;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.column.model.ColumnRepository;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.column_multi_fragment)
public class ClassifyMultiFragment extends BaseFragment implements ProductTitleBar.OnTopBackClickListener, ProductTitleBar.OnTopSearchClickListener, ProductTitleBar.OnTopMessageClickListener {

    @ViewInject(com.eldero.platform.R.id.titlebar)
    private ProductTitleBar titleBar;
    /**
     * The last entry is the list on screen and the one that item clicks index into; the field is
     * null until initView creates it.
     */
    public List<List<ColumnEntity>> levelLists;
    @ViewInject(R.id.classify_mult_list)
    private ListView listView;
    @ViewInject(R.id.classify_progressbar)
    private ProgressBar progressBar;
    @ViewInject(R.id.classify_nodata)
    private LinearLayout noDataLayout;

    private Handler handler;
    private ColumnRepository columnModel;
    private ColumnMultiAdapter adapter;

    private String cateId;
    private String title;
    private String showTopBar;
    private List<ColumnEntity> currentList = new ArrayList<ColumnEntity>();
    /**
     * Category ids kept beside levelLists; the list starts with the cateId argument.
     */
    private List<String> cateIds = new ArrayList<String>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here, before onActivityCreated, so cateId, title and showTopBar are
        // already set when initView and initHandler run.
        readArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initHandler();
    }

    /**
     * 读参数
     */
    public void readArguments() {
        Bundle arguments = getArguments();
        // getArguments() is used without a null check, so this fragment has to be created with
        // arguments.
        cateId = arguments.getString("cateId");
        title = arguments.getString("title");
        showTopBar = arguments.getString("showtopbar");
    }

    private void initView() {
        // Created before initHandler runs, because loadColumns pushes onto it.
        levelLists = new ArrayList<List<ColumnEntity>>();
        titleBar.setOnTopBackImgClickListener(this);
        titleBar.setOnTopMessageImgClickListener(this);
        titleBar.setOnTopSearchImgClickListener(this);
        if ("111".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, false, true, true, true, false, title, R.color.white);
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
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On TYPE_DEFAULT, re-read the columns and swap them in as the top level.
                if (msg.what == ColumnRepository.TYPE_DEFAULT) {
                    progressBar.setVisibility(View.GONE);
                    refreshColumns();
                } else {
                    // Any other message hides the progress bar and shows the no-data view only
                    // when the current list is empty.
                    progressBar.setVisibility(View.GONE);
                    if (currentList.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // cateIds gets its first id before loadColumns, so both stacks start with one entry.
        cateIds.add(cateId);
        columnModel = new ColumnRepository(getActivity(), handler);
        loadColumns();
        initListClick();

    }

    private void loadColumns() {
        progressBar.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        queryColumns();
        // Rows returned by findColumns end the loading state at once; otherwise the progress bar
        // stays until a handler message.
        if (currentList.size() > 0) {
            progressBar.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        }
        // Pushed before the repository refresh is requested, so within this class the swap in
        // refreshColumns always has an entry to remove.
        levelLists.add(currentList);
        columnModel.refreshColumns(cateId);
    }

    /**
     * 查询多级列表
     */
    private void refreshColumns() {
        queryColumns();
        if (currentList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
        // Replaces rather than pushes, so a refresh never deepens the stack: with one level, the
        // size stays 1.
        levelLists.remove(levelLists.size() - 1);
        levelLists.add(currentList);
    }

    private void queryColumns() {
        // Both arguments are cateId, and each call builds a new adapter over the returned list, so
        // the list view shows the latest query.
        currentList = columnModel.findColumns(cateId, cateId);
        adapter = new ColumnMultiAdapter(getActivity(), currentList);
        listView.setAdapter(adapter);
    }

    public void initListClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps that ClickUtils.isFastDoubleClick reports as too close together are
                // ignored.
                if (!ClickUtils.isFastDoubleClick()) {
                    // Indexes the top level, which is the list the current adapter was built over
                    // by queryColumns or onTopBackClick.
                    ColumnEntity entity = levelLists.get(levelLists.size() - 1)
                            .get(position);
                    // An entry whose resource id equals AppConfig.serviceCateId opens
                    // GuoshuiChaxunActivity instead and stops here.
                    if (AppConfig.serviceCateId.equals(entity.getResourceId())) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), GuoshuiChaxunActivity.class);
                        intent.putExtra("from", "classify");
                        intent.putExtra("classifyEntity", entity);
                        getActivity().startActivity(intent);
                        return;
                    }

                    List<ColumnEntity> columnEntities = new ArrayList<ColumnEntity>();
                    columnEntities = columnModel.findColumns(cateId,
                            entity.getResourceId());
                    // Every other entry opens WrapFragmentActivity with the entity and showtopbar
                    // "333"; levelLists is left unchanged.
                    Intent intent = new Intent(getActivity(),
                            WrapFragmentActivity.class);
                    intent.putExtra("from", "classify");
                    intent.putExtra("showtopbar", "333");
                    intent.putExtra("classifyEntity", entity);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onTopBackClick(String clickType) {
        // With only the level added in loadColumns, the else branch runs and the activity
        // finishes. With more levels, the top one is dropped, cateId is reset from the last
        // remaining cateIds entry and the previous list gets a fresh adapter.
        if (levelLists.size() > 1) { // 返回上一级列表
            List<ColumnEntity> lastEntities = new ArrayList<ColumnEntity>();
            levelLists.remove(levelLists.size() - 1);
            cateIds.remove(levelLists.size() - 1);
            cateId = cateIds.get(cateIds.size() - 1);
            lastEntities = levelLists.get(levelLists.size() - 1);
            adapter = new ColumnMultiAdapter(getActivity(), lastEntities);
            listView.setAdapter(adapter);
            if (levelLists.size() == 1) {
            }
        } else {
            getActivity().finish();
        }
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
        // Search opens SearchInfoActivity with no extras.
        intent.setClass(getActivity(), SearchInfoActivity.class);
        getActivity().startActivity(intent);
    }

}
