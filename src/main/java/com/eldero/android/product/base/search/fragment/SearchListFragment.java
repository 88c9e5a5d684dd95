/*
 * Search screen: shows hot words and recent history until a search is made, then a paged result
 * list. onActivityCreated configures the injected views and then builds one Handler, shared by
 * SearchDataManager, SearchRequester and both word adapters, through which every asynchronous
 * result arrives. Pressing search saves the keyword to history, resets paging and requests page 1.
 * Reaching the list end increments pageNo and requests the next page with the same keyword. The
 * firstPage and loadingMore flags tell the handler whether to replace or append results and which
 * list indicator to finish. An optional "resourceid" argument scopes every search.
 */
package com.eldero.android.product.base.search.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.widget.DefaultImageText;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.indexFrame.slidingMenu.SlideMenuActivity;
import com.eldero.android.product.base.infoList.adapter.InfoListAdapter2;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.search.adapter.HotSearchAdapter;
import com.eldero.android.product.base.search.adapter.SearchHistoryAdapter;
import com.eldero.android.product.base.search.control.SearchDataManager;
import com.eldero.android.product.base.search.control.SearchRequester;
import com.eldero.android.product.base.search.model.HotSearchEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.search_infolist)
@SuppressLint("NewApi")
public class SearchListFragment extends BaseFragment {
    @ViewInject(R.id.top_title_text)
    public TextView titleText;
    @ViewInject(R.id.top_left_real_back)
    private RelativeLayout backButton;
    @ViewInject(R.id.top_left_real_message)
    private RelativeLayout messageButton;
    @ViewInject(R.id.iv_icon)
    private ImageView iconImage;
    @ViewInject(R.id.iv_search)
    private ImageView searchImage;
    @ViewInject(R.id.content_search)
    private RelativeLayout contentSearchLayout;
    @ViewInject(R.id.proRelLayout)
    private LinearLayout progressLayout;
    @ViewInject(R.id.please_message)
    private LinearLayout pleaseMessageLayout;
    @ViewInject(R.id.nodata_layout)
    private DefaultImageText noDataLayout;
    @ViewInject(R.id.history_lin)
    private LinearLayout historyLayout;
    @ViewInject(R.id.history_list)
    private ListView historyListView;
    @ViewInject(R.id.history_gridview)
    private GridView historyGridView;
    @ViewInject(R.id.list)
    public SingleLayoutListView listView;
    @ViewInject(R.id.write_txt)
    protected EditText searchEditText;
    @ViewInject(R.id.tv_search)
    protected TextView searchButton;
    /**
     * Backing list of resultAdapter. It is only cleared and appended in place, so the adapter
     * keeps seeing the same list object.
     */
    protected ArrayList<InfoListEntity> results = new ArrayList<InfoListEntity>();
    protected InfoListAdapter2 resultAdapter;
    /**
     * Holds the most recent page delivered to the handler. refreshList copies it into results.
     */
    protected ArrayList<InfoListEntity> newResults = new ArrayList<InfoListEntity>();
    /**
     * A new search sets this true with loadingMore false, and onLoadMore flips both. The handler
     * reads them to decide between first-page and load-more handling.
     */
    protected boolean firstPage = true;
    protected boolean loadingMore = false;
    /**
     * Page requested by loadPage. It is reset to 1 per search, incremented by load-more, and
     * decremented when a load-more fails, so a retry asks for the same page.
     */
    protected int pageNo = 1;
    protected int clickedPosition;
    /**
     * Chooses the back-button behaviour: open the slide menu or finish the activity.
     */
    protected boolean inSlideMenu = true;
    protected SearchRequester requester;
    @ViewInject(R.id.clearhistory)
    private TextView clearHistoryText;
    @ViewInject(R.id.searchhistory_txt)
    private TextView historyTitleText;
    public Handler handler;
    private SearchHistoryAdapter historyAdapter;
    private HotSearchAdapter hotAdapter;
    private List<HotSearchEntity> hotItems = new ArrayList<HotSearchEntity>();
    private List<HotSearchEntity> historyItems = new ArrayList<HotSearchEntity>();
    private SearchDataManager dataManager;
    /**
     * Stays "" unless the fragment arguments supply "resourceid".
     */
    private String resourceId = "";
    /**
     * Last submitted keyword. Load-more reuses it even if the edit text has changed since.
     */
    private String keyword = "";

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
        inSlideMenu = getActivity() instanceof SlideMenuActivity;
        // The injected views must be configured before setupComponents attaches adapters and
        // listeners to them.
        initViews();
        setupComponents();
    }

    private void initViews() {
        titleText.setVisibility(View.GONE);
        iconImage.setVisibility(View.GONE);
        searchImage.setVisibility(View.GONE);
        messageButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        contentSearchLayout.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        pleaseMessageLayout.setVisibility(View.VISIBLE);
        // The result list pages automatically on scroll and offers no pull-to-refresh.
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setCanRefresh(false);
        listView.setMoveToFirstItemAfterRefresh(true);
        listView.setDoRefreshOnUIChanged(false);
    }

    @SuppressLint("HandlerLeak")
    public void setupComponents() {
                // Every async result comes back through this handler. It is created on the main
                // thread, so handleMessage runs there. Codes: resultWhat is a search
                // page, 11111 is hot words, 333 is history, 444 means history was cleared, and any
                // other code is treated as a failed search.
                handler = new Handler() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == SearchRequester.resultWhat) {
                            pleaseMessageLayout.setVisibility(View.GONE);
                            // The parser never returns null, so the size check below is safe for
                            // search pages.
                            newResults = (ArrayList<InfoListEntity>) msg.obj;
                            if (firstPage) {
                                listView.onRefreshComplete();
                                progressLayout.setVisibility(View.GONE);
                                if (newResults.size() <= 0) {
                                    // A first page with zero items shows the empty placeholder.
                                    // Otherwise the placeholder is hidden.
                                    noDataLayout.show(R.drawable.searchbigicon,
                                            "暂无检索列表", "", false);
                                } else {
                                    noDataLayout.hide();
                                }
                            } else if (loadingMore) {
                                listView.setLoadFailed(false);
                                listView.onLoadMoreComplete();
                            }
                            // Runs for both first pages and load-more pages. refreshList uses
                            // firstPage to replace or append.
                            refreshList();
                        } else if (msg.what == 11111) {
                            // 显示热词
                            hotItems = (List<HotSearchEntity>) msg.obj;
                            hotAdapter.setItems(hotItems);
                        } else if (msg.what == 333) {
                            // 显示历史记录
                            historyItems = (List<HotSearchEntity>) msg.obj;
                            // Trims the list to five entries, the same way
                            // SearchDataManager.loadHistory does.
                            for (int i = 0; i < historyItems.size(); i++) {
                                if (i > 4) {
                                    historyItems.remove(i);
                                    i--;
                                }
                            }
                            historyAdapter.setItems(historyItems);
                            // 当历史记录中没有内容时 历史记录字样就隐藏掉
                            if (historyItems.size() > 0) {
                                clearHistoryText.setVisibility(View.VISIBLE);
                                historyTitleText.setVisibility(View.VISIBLE);
                            } else {
                                clearHistoryText.setVisibility(View.GONE);
                                historyTitleText.setVisibility(View.GONE);
                            }
                        } else if (msg.what == 444) {
                            // 清空历史记录
                            clearHistoryText.setVisibility(View.GONE);
                        } else {
                            pleaseMessageLayout.setVisibility(View.GONE);
                            if (firstPage) {
                                progressLayout.setVisibility(View.GONE);
                                noDataLayout.show(R.drawable.searchbigicon,
                                        "暂无检索列表", "", false);
                                listView.onRefreshComplete();
                            } else if (loadingMore) {
                                // Rolls back the increment from onLoadMore. If page 3 fails,
                                // pageNo returns to 2, and the next load-more asks for 3 again.
                                pageNo--;
                                listView.setLoadFailed(true);
                                listView.onLoadMoreComplete();
                            }
                        }
                    }
                };


        // 为数据管理器设置监听
        dataManager = new SearchDataManager(getActivity(), handler);
        // 读取历史记录
        dataManager.loadHistory();
        resultAdapter = new InfoListAdapter2(results, getActivity());
        listView.setAdapter(resultAdapter);

        // 初始化 热词的adapter
        hotAdapter = new HotSearchAdapter(hotItems, getActivity(), handler);
        // 初始化 热词的gridview
        historyGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        historyGridView.setAdapter(hotAdapter);
        // 初始化 历史词的adapter
        historyAdapter = new SearchHistoryAdapter(getActivity(), handler, historyItems);
        // 初始化listview
        historyListView.setAdapter(historyAdapter);
        requester = new SearchRequester(getActivity(), handler);

        // 获取热词数据
        requester.loadHotWords();

        // Reads resourceId before any search can be started.
        readResourceId();

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnLoadListener(new SingleLayoutListView.OnLoadListener() {

            @Override
            public void onLoadMore() {
                // Marks the request as a continuation, so the handler appends the page and
                // finishes the load-more footer.
                loadingMore = true;
                firstPage = false;
                pageNo++;
                loadPage();
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean isimple = false;
                // The keyboard's search action reuses the search button's click path. Returning
                // true consumes that action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchButton.performClick();
                    isimple = true;
                }
                return isimple;
            }
        });

        historyGridView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Tapping a hot word only fills the input. The user still has to press
                        // search.
                        searchEditText.setText(hotItems.get(position)
                                .getName());
                    }
                });

        historyListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Indexes historyItems, which holds the list most recently given to
                        // historyAdapter.
                        searchEditText.setText(historyItems.get(position)
                                .getName());
                    }
                });
        // 清空历史记录
        clearHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The UI list is emptied before the database delete. The handler's 444 reply
                    // then hides the clear link.
                    historyItems.clear();
                    historyAdapter.setItems(historyItems);
                    dataManager.clearHistory();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载分页
     */
    public void loadPage() {
        // Uses the stored keyword, resourceId and pageNo. The reply arrives as resultWhat or the
        // failure code.
        requester.searchByKeyword(keyword, resourceId, pageNo);
    }

    /**
     * 刷新列表
     */
    protected void refreshList() {
        // A first page replaces the list and later pages append. With 10 shown and a 10-item
        // second page, results grows to 20.
        if (firstPage)
            results.clear();
        results.addAll(newResults);
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * OnItemClickListener
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // The clicked position is shifted down by one before indexing results, so position 1
            // opens results[0].
            clickedPosition = arg2 - 1;
            Intent intent = InfoListNavigator.createIntent(getActivity(), results.get(clickedPosition), "", "",results.get(clickedPosition).getIscomment());
            // InfoListNavigator may return no intent, in which case the click does nothing.
            if (intent != null)
                startActivity(intent);
        }
    };

    @SuppressLint("ResourceAsColor")
    public void readResourceId() {

        Bundle b = getArguments();
        if (b != null) {
            // A missing key yields "", the same value as having no arguments.
            resourceId = b.getString("resourceid", "");
        }

    }

    /**
     * 检索点击
     *
     * @param view
     */
    @Event(value = R.id.tv_search)
    private void search_txtClick(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // Resets paging state so the coming reply is handled as a first page.
        firstPage = true;
        loadingMore = false;
        keyword = searchEditText.getText().toString().trim();
        pleaseMessageLayout.setVisibility(View.GONE);
        // An empty or all-whitespace input only shows a toast. No request is made and the history
        // is unchanged.
        if (keyword == null || "".equals(keyword)) {
            ToastHelper.getInstance().showToast(getActivity().getString(R.string.search_toast_one), getActivity());
        } else {
            keyword = keyword.trim();
            if (!"".equals(keyword)) {
                HotSearchEntity history = new HotSearchEntity();
                history.setName(keyword);
                // Saved synchronously on the main thread before the request is sent.
                dataManager.saveHistory(history);
                historyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                pageNo = 1;
                // Empties the shown list right away, so old results are not visible while the
                // spinner is up.
                results.clear();
                resultAdapter.notifyDataSetChanged();
                noDataLayout.hide();
                progressLayout.setVisibility(View.VISIBLE);
                loadPage();
            } else {
                ToastHelper.getInstance().showToast(getActivity().getString(R.string.search_toast_two), getActivity());
            }
        }
    }

    /**
     * 返回键 点击
     *
     * @param view
     */
    @Event(value = R.id.top_left_real_back)
    private void top_back_rlClick(View view) {
        new ClickUtils().onBackClick(getActivity());
        // Inside the slide-menu activity, back reveals the menu. Elsewhere it closes the activity.
        if (inSlideMenu) {
            ((SlideMenuActivity) getActivity()).showMenu();
        } else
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
