/*
 * Runs an advanced document search from the conditions passed in the fragment arguments and shows
 * the results page by page, in a list that loads more on scrolling and has no pull-to-refresh.
 * onActivityCreated reads the arguments, configures the list, then builds the handler, adapter and
 * SearchRequester and requests page 1. Each response reaches the handler, which updates the
 * progress, empty and load-more views and merges the page into listItems through updateList. The
 * load listener and the handler share refreshMode, loadingMore and pageIndex, and these decide
 * whether a result replaces the list or extends it.
 */
package com.eldero.android.product.base.search.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.widget.DefaultImageText;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.infoList.adapter.InfoListAdapter2;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.search.control.SearchRequester;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索条件
 */
@ContentView(R.layout.chaxuntiaojian_infolist)
@SuppressLint("NewApi")
public class SearchConditionListFragment extends BaseFragment {

    @ViewInject(R.id.list)
    public SingleLayoutListView listView;

    protected InfoListAdapter2 adapter;

    public android.os.Handler handler;

    protected SearchRequester searchRequest;

    protected int clickedPosition;

    @ViewInject(R.id.proRelLayout)
    private LinearLayout progressLayout;
    @ViewInject(R.id.nodata_layout)
    private DefaultImageText noDataView;
    /**
     * This is the backing list given to the adapter; updateList changes this same instance in
     * place.
     */
    protected ArrayList<InfoListEntity> listItems = new ArrayList();

    protected ArrayList<InfoListEntity> loadedItems = new ArrayList();

    /**
     * Starts true for the first request; the load-more listener sets it false and nothing sets it
     * back, so after the first load-more every result is appended.
     */
    protected boolean refreshMode = true;
    protected boolean loadingMore = false;

    /**
     * A one-based page number sent with each request; it is raised before a load-more and lowered
     * again when that load fails.
     */
    protected int pageIndex = 1;

    private String resourceId = "";
    private String fawenzihao = "";
    private String start = "";
    private String end = "";
    private String fawendanwei = "";
    private String biaoti = "";
    private String zhengwen = "";

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // Subtracts one so that list position 1 opens listItems[0]; the last argument is that
            // item's getIscomment value.
            SearchConditionListFragment.this.clickedPosition = (pos - 1);
            Intent intent = InfoListNavigator.createIntent(SearchConditionListFragment.this.getActivity(),
                    SearchConditionListFragment.this.listItems.get(SearchConditionListFragment.this.clickedPosition),
                    "", "", listItems.get(SearchConditionListFragment.this.clickedPosition).getIscomment());
            // No activity is started when createIntent returns null.
            if (intent != null) {
                startActivity(intent);
            }
        }
    };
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
        super.onActivityCreated(savedInstanceState);
        // The arguments must be read before initList, whose first loadData sends them with the
        // request.
        readArguments();
        setupListView();
        initList();
    }

    private void setupListView() {
        this.listView.setCanLoadMore(true);
        this.listView.setAutoLoadMore(true);
        this.listView.setCanRefresh(false);
        this.listView.setMoveToFirstItemAfterRefresh(true);
        this.listView.setDoRefreshOnUIChanged(false);
    }

    @SuppressLint("HandlerLeak")
    public void initList() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A success message carries the page as an ArrayList in obj; any other what value
                // is treated as a failure.
                if (msg.what ==  SearchRequester.resultWhat) {
                    SearchConditionListFragment.this.loadedItems = ((ArrayList) msg.obj);
                    if (SearchConditionListFragment.this.refreshMode) {
                        SearchConditionListFragment.this.listView.onRefreshComplete();
                        SearchConditionListFragment.this.progressLayout.setVisibility(View.GONE);
                        // An empty first page shows the no-data view, and a non-empty one hides
                        // it.
                        if (SearchConditionListFragment.this.loadedItems.size() <= 0) {
                            Log.i("fpp123","123123123");
                            SearchConditionListFragment.this.noDataView.show(
                                    R.drawable.searchbigicon, "暂无查询列表", "", false);
                        } else {
                            SearchConditionListFragment.this.noDataView.hide();
                        }
                    } else if (SearchConditionListFragment.this.loadingMore) {
                        SearchConditionListFragment.this.listView.setLoadFailed(false);
                        SearchConditionListFragment.this.listView.onLoadMoreComplete();
                    }
                    // This also runs for load-more, appending the page after the loading footer is
                    // reset.
                    SearchConditionListFragment.this.updateList();
                } else {
                    Log.i("fpp123", "msg.what" + msg.what);
                    if (SearchConditionListFragment.this.refreshMode) {
                        SearchConditionListFragment.this.progressLayout.setVisibility(View.GONE);
                        Log.i("fpp123", "345678987654567");
                        SearchConditionListFragment.this.noDataView.show(
                                R.drawable.searchbigicon, "暂无查询列表", "", false);
                        SearchConditionListFragment.this.listView.onRefreshComplete();
                    } else if (SearchConditionListFragment.this.loadingMore) {
                        // Undoes the increment from onLoadMore so the next attempt asks for the
                        // same page: a failed load of page 3 leaves pageIndex at 2, and the next
                        // load-more requests 3 again.
                        SearchConditionListFragment.this.pageIndex--;
                        SearchConditionListFragment.this.listView.setLoadFailed(true);
                        SearchConditionListFragment.this.listView.onLoadMoreComplete();
                    }
                }
                super.handleMessage(msg);
            }
        };
        this.adapter = new InfoListAdapter2(this.listItems, getActivity());

        this.listView.setAdapter(this.adapter);

        // The handler has to be created first, because the requester is given it to deliver
        // results.
        this.searchRequest = new SearchRequester(getActivity(), this.handler);

        this.listView.setOnItemClickListener(this.itemClickListener);

        this.listView.setOnLoadListener(new SingleLayoutListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                SearchConditionListFragment.this.loadingMore = true;
                SearchConditionListFragment.this.refreshMode = false;
                SearchConditionListFragment.this.pageIndex += 1;
                SearchConditionListFragment.this.loadData();
            }
        });

        loadData();
        // The progress view is shown and the empty view hidden for the first request; the handler
        // hides the progress when the result or failure arrives in refresh mode.
        this.progressLayout.setVisibility(View.VISIBLE);
        this.noDataView.hide();
    }

    public void loadData() {
        this.searchRequest.searchAdvanced(fawenzihao, start, end, fawendanwei, biaoti, zhengwen, resourceId, pageIndex);
    }

    /**
     * Refresh mode replaces the list, so 10 loaded items give 10 rows; otherwise the 10 are added
     * after the existing rows, giving 20 after a second page.
     */
    protected void updateList() {
        if (this.refreshMode) {
            this.listItems.clear();
        }
        this.listItems.addAll(this.loadedItems);

        this.adapter.updateData(this.listItems);
    }

    @SuppressLint("ResourceAsColor")
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys become empty strings, and kaishishijian and jiezhishijian fill start
            // and end; with no arguments at all, every condition stays empty.
            this.resourceId = args.getString("resourceid", "");
            this.fawenzihao = args.getString("fawenzihao", "");
            this.start = args.getString("kaishishijian", "");
            this.end = args.getString("jiezhishijian", "");
            this.fawendanwei = args.getString("fawendanwei", "");
            this.biaoti = args.getString("biaoti", "");
            this.zhengwen = args.getString("zhengwen", "");
        }
    }
    /**
     * Bound by xUtils to clicks on top_back_rl; it runs ClickUtils.onBackClick and then always
     * finishes the host activity, without going through the activity's back handler.
     */
    @Event(R.id.top_back_rl)
    private void top_back_rlClick(View v) {
        new ClickUtils().onBackClick(getActivity());
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
