/*
 * Comment screen that reads titleid, resourceid and ctype from the Intent, loads comment pages
 * through CommentRequester and shows them in a pull-to-refresh list. Refresh, load-more and the
 * refresh after a post all go through loadComments, which records the mode in loadType.
 * onHandleMessage then uses that field to decide whether a returned page replaces or extends
 * comments. The adapter reads comments directly, so every change to that list is followed by
 * notifyDataSetChanged.
 */
package com.eldero.android.product.base.comment.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.util.DateUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.comment.request.CommentItem;
import com.eldero.android.product.base.comment.request.CommentRequester;
import com.eldero.android.product.base.praise.PraiseManager;
import com.eldero.android.product.base.user.model.UserInfoEntity;
import com.eldero.android.product.base.user.model.UserRepository;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 评论列表：显示一条信息的评论（下拉刷新、上拉加载更多），发表评论，给评论点赞。
 * 由文章、视频、图集页面打开，参数 titleid、resourceid、ctype。
 */
@ContentView(R.layout.ar_comment_list)
public class CommentListActivity extends BaseActivity implements ProductTitleBar.OnTopBackClickListener {
    @ViewInject(com.eldero.platform.R.id.titlebar)
    private ProductTitleBar titleBar;
    @ViewInject(R.id.ar_comment_listview)
    private SingleLayoutListView listView;
    @ViewInject(R.id.ar_comment_nodata)
    private TextView noDataText;
    @ViewInject(R.id.ar_comment_edit)
    private EditText commentEdit;

    /**
     * Intent parameters, passed unchanged to every load and post request.
     */
    private String titleId, resourceId, ctype;
    private ArrayList<CommentItem> comments = new ArrayList<CommentItem>();
    private CommentAdapter adapter;
    private CommentRequester commentRequester;
    /**
     * Mode of the latest load request, read when its page arrives.
     */
    private int loadType = 1;//1：刷新 2：加载更多

    @Override
    public void initView() {
        titleId = getIntent().getStringExtra("titleid");
        resourceId = getIntent().getStringExtra("resourceid");
        ctype = getIntent().getStringExtra("ctype");
        titleBar.initTitleBar(R.color.app_theme_color, true, false, false, false, true, "评论", R.color.white);
        titleBar.setOnTopBackImgClickListener(this);
        listView.setCanRefresh(true);
        // Load-more stays off until a first page shows whether more comments exist.
        listView.setCanLoadMore(false);
        listView.setAutoLoadMore(true);
        listView.setMoveToFirstItemAfterRefresh(true);
        listView.setDoRefreshOnUIChanged(false);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void initData() {
        // The requester gets the activity's handler; its replies arrive in onHandleMessage under
        // the codes checked there.
        commentRequester = new CommentRequester(this, handler);
        loadComments(1);
    }

    @Override
    public void initListener() {
        listView.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments(1);
            }
        });
        listView.setOnLoadListener(new SingleLayoutListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                loadComments(2);
            }
        });
    }

    /**
     * 加载评论：刷新时从最新一条开始，加载更多时从已显示的最后一条之后开始
     */
    private void loadComments(int type) {
        loadType = type;
        String commentId = "";
        // The id of the last shown comment is the cursor for the next page; a refresh, or a
        // load-more on an empty list, sends an empty id.
        if (type == 2 && comments.size() > 0) {
            commentId = comments.get(comments.size() - 1).getCommentId();
        }
        commentRequester.loadComments(titleId, resourceId, commentId, ctype, type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onHandleMessage(Message msg) {
        if (msg.what == CommentRequester.LOAD_TYPE) {
            ArrayList<CommentItem> page = (ArrayList<CommentItem>) msg.obj;
            if (loadType == 1) {
                comments.clear();
            }
            comments.addAll(page);
            // A full page suggests more remain: with pageSize 10, a page of 10 keeps load-more on
            // and a page of 7 turns it off.
            listView.setCanLoadMore(page.size() >= AppConfig.pageSize);
            // Both spinners are stopped because the reply does not say which gesture started the
            // load.
            listView.onRefreshComplete();
            listView.onLoadMoreComplete();
            // The empty text follows the whole list, not the page, so an empty extra page leaves
            // earlier comments visible.
            noDataText.setVisibility(comments.size() > 0 ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else if (msg.what == CommentRequester.POST_TYPE) {
            // The input is cleared on every post reply that reaches this branch.
            commentEdit.setText("");
            // 自动审核通过的评论立即可见，刷新列表
            if (Boolean.TRUE.equals(msg.obj)) {
                loadComments(1);
            }
        } else if (msg.what == AppConfig.limit) {
            listView.onRefreshComplete();
            listView.onLoadMoreComplete();
        }
    }

    @Event(R.id.ar_comment_send)
    private void sendClick(View view) {
        String content = commentEdit.getText().toString().trim();
        // Content is trimmed first, so whitespace-only input is rejected with a toast and nothing
        // is sent.
        if ("".equals(content)) {
            ToastHelper.getInstance().showToast("请输入评论内容", this);
            return;
        }
        // loadUserName gives an empty string when no user is stored or the user has no name.
        commentRequester.postComment(titleId, resourceId, content, "", loadUserName(), ctype);
    }

    private String loadUserName() {
        UserInfoEntity user = new UserRepository(this, null).getCurrentUser();
        return user != null && user.getUserName() != null ? user.getUserName() : "";
    }

    @Override
    public void onTopBackClick(String where) {
        finish();
    }

    /**
     * Binds rows straight from the activity's comments list; rows are recycled, so every field and
     * listener is reset on each bind.
     */
    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CommentListActivity.this).inflate(R.layout.ar_comment_item, parent, false);
            }
            final CommentItem item = comments.get(position);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.ar_comment_avatar);
            TextView good = (TextView) convertView.findViewById(R.id.ar_comment_good);
            String name = item.getUserName();
            ((TextView) convertView.findViewById(R.id.ar_comment_name)).setText(name == null || "".equals(name) ? "游客" : name);
            ((TextView) convertView.findViewById(R.id.ar_comment_time)).setText(formatTime(item.getInfoTime()));
            ((TextView) convertView.findViewById(R.id.ar_comment_content)).setText(item.getContent());
            // Cleared first because a recycled row may still show another comment's avatar; rows
            // without an image URL stay blank.
            avatar.setImageDrawable(null);
            if (item.getNameImage() != null && !"".equals(item.getNameImage())) {
                x.image().bind(avatar, item.getNameImage());
            }
            good.setText("赞 " + item.getGoodNum());
            // Only an isGood of "1" shows as liked; any other value, including null, shows as not
            // liked.
            good.setSelected("1".equals(item.getIsGood()));
            // A new listener on each bind captures this row's item, so a recycled row never likes
            // the previous comment.
            good.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点赞的消息码与评论的消息码相同（111/222），所以每次点赞用单独的Handler
                    new PraiseManager(CommentListActivity.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // On success the count goes up by one locally and the row is marked
                            // liked, without reloading the page.
                            if (msg.what == PraiseManager.PRAISE_REQUEST) {
                                item.setGoodNum(item.getGoodNum() + 1);
                                item.setIsGood("1");
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }).submitPraise(item.getCommentId(), resourceId, 2);
                }
            });
            return convertView;
        }

        private String formatTime(String time) {
            try {
                // The time is expected as epoch milliseconds; anything that fails to parse,
                // including null, falls back to the raw text or an empty string.
                return DateUtils.formatTime(Long.parseLong(time));
            } catch (Exception e) {
                return time == null ? "" : time;
            }
        }
    }
}
