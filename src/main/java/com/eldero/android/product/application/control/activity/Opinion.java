/*
 * Shows a feedback form with a character counter and a paged list of earlier feedback for the
 * current user name, both served through OpinionRequest. Results come back as Handler messages. A
 * submit result clears the form and reloads from the start. A list result replaces or extends the
 * adapter data depending on loadMode, and failure codes show a toast and stop the pull indicator.
 * loadMode is the state shared by refresh, load-more and the handler, so it is set before each
 * loadOpinions call. A TextWatcher rejects newly typed emoji by restoring the previous text.
 */
package com.eldero.android.product.application.control.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.application.request.OpinionRequest;
import com.eldero.android.product.application.opinion.OpinionEntity;
import com.eldero.android.product.application.control.adapter.OpinionListAdapter;
import com.eldero.android.product.base.user.model.UserRepository;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.base.user.model.UserInfoEntity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 意见反馈
 */
@ContentView(R.layout.product_opinion)
public class Opinion extends Activity{

    /**
     * Injected in onCreate; it supports pull-to-refresh at the top and load-more at the bottom.
     */
    @ViewInject(R.id.infolist)
	private SingleLayoutListView infoList;
    
	private ArrayList<OpinionEntity> opinionList = new ArrayList<OpinionEntity>();
	private OpinionRequest opinionService;
	private OpinionListAdapter opinionAdapter;
	
	/**
	 * Paging cursor sent with each list request: empty for a refresh, or the feedback time of the
	 * last loaded item for load-more.
	 */
	private String lastOpinionId = "";
	
	private Handler handler;
	/**
	 * Snapshot of the text before each edit that is not under emoji rejection; it is restored when
	 * an emoji is detected.
	 */
	private String lastText;
	// 加载模式：1-刷新   2-加载更多
	private int loadMode = 1;
	/**
	 * Non-cancelable progress dialog shown during a submit and dismissed at the start of every
	 * handler message.
	 */
	private MaterialDialog waitDialog;
	
	private String userName = "";
	
	@ViewInject(R.id.et_opinion)
	private EditText opinionEdit;
	
	@ViewInject(R.id.et_contact)
	private EditText contactEdit;
	
	@ViewInject(R.id.tv_opinionsize)
	private TextView opinionCountView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		// The order matters: loadUserName sets the name sent with requests, initListeners creates
		// opinionService, and only then can loadOpinions run.
		initViews();
		loadUserName();
		initListeners();
		loadOpinions();
	}
	
	private void initViews() {
        waitDialog = new MaterialDialog.Builder(Opinion.this)
		.theme(Theme.LIGHT)
		.content(R.string.please_wait_opinion)
		.progress(true, 0)
		.cancelable(false)
		.build();
        
        //设置焦点
        opinionEdit.setFocusable(true);
        opinionEdit.setFocusableInTouchMode(true);
        opinionEdit.requestFocus();

        
        // Paging starts enabled; the handler switches load-more off once a page comes back short.
        infoList.setCanLoadMore(true);
        infoList.setAutoLoadMore(true);
        infoList.setCanRefresh(true);
        infoList.setMoveToFirstItemAfterRefresh(true);
        infoList.setDoRefreshOnUIChanged(false);
	}
	
	public void loadUserName() {
		// With no current user, requests go out with an empty name.
		UserRepository userRepo = new UserRepository(this, null);
		UserInfoEntity userEntity = userRepo.getCurrentUser();
		if(userEntity != null){
			userName = userEntity.getUserName();
		}else{
			userName = "";
		}
	}
	
	/**
	 * Set in onTextChanged and read by the other two watcher callbacks during the same edit.
	 */
	private boolean containsEmoji = false;
	
	@SuppressLint("HandlerLeak")
	private void initListeners() {
		opinionEdit.addTextChangedListener(textWatcher);
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Dismissed for every message, including list loads where it was never shown.
				waitDialog.dismiss();
				if (message.what == OpinionRequest.SUBMIT_CODE) {
					contactEdit.setText("");
					opinionEdit.setText("");
					// Switching back to refresh clears the cursor, so the list reloads from the
					// top and includes the new entry.
					loadMode = 1;
					loadOpinions();
				}else if (message.what == OpinionRequest.LIST_CODE) {
					if(loadMode == 1){
						infoList.onRefreshComplete();
						// A refresh discards the old items before adding the new page; load-more
						// appends.
						opinionList.clear();
					} else if(loadMode == 2){
						infoList.onLoadMoreComplete();
					}
					
					@SuppressWarnings("unchecked")
					ArrayList<OpinionEntity> opinionListTmp = (ArrayList<OpinionEntity>) message.obj;
					opinionList.addAll(opinionListTmp);
					opinionAdapter.setOpinions(opinionList);
					
					// A full page of at least AppConfig.pageSize items means more may exist; any
					// shorter page turns load-more off.
					if(opinionListTmp != null && opinionListTmp.size() >= AppConfig.pageSize){
						infoList.setCanLoadMore(true);
										infoList.setAutoLoadMore(true);
					} else {
						infoList.setCanLoadMore(false);
										infoList.setAutoLoadMore(false);
					}
					
				} else if(message.what == 444){
					// Code 444 is treated as a list fetch failure: indicators stop and the loaded
					// items stay.
					ToastHelper.getInstance().showToast("反馈列表获取失败，请检查网络设置！", Opinion.this);
					if(loadMode == 1){
						infoList.onRefreshComplete();
					} else if(loadMode == 2){
						infoList.onLoadMoreComplete();
					}
				} else if(message.what == AppConfig.limit){
					// Submit failure: the form text is kept so the user can retry.
					ToastHelper.getInstance().showToast("反馈失败，请检查网络设置！", Opinion.this);
				} else {
					// Any other code only stops whichever indicator matches loadMode.
					if(loadMode == 1){
						infoList.onRefreshComplete();
					} else if(loadMode == 2){
						infoList.onLoadMoreComplete();
					}
					
				}
				super.handleMessage(message);
			}
		};
		
		// The request object posts its results to this handler, and the adapter shares opinionList
		// with this activity.
		opinionService = new OpinionRequest(this, handler);
		opinionAdapter = new OpinionListAdapter(this, opinionList);
		infoList.setAdapter(opinionAdapter);
		
		infoList.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadMode = 1;
				loadOpinions();
			}
		});
		
		infoList.setOnLoadListener(new SingleLayoutListView.OnLoadListener() {
			
			@Override
			public void onLoadMore() {
				loadMode = 2;
				loadOpinions();
			}
		});
	}
	
	
	/**
	 * Description:返回按钮监听事件<br>
	 * @param v
	 */
	@Event(R.id.back_rl)  
	private void back_rlClick(View v){
		finish();
		new ClickUtils().hideKeyboard(Opinion.this);
	}
	
	/**
	 * Description:反馈按钮监听事件<br>
	 * @param v
	 */
	@Event(R.id.top_btn_rl)  
	private void top_btn_rlClick(View v){
		// Only the feedback text is trimmed; the contact text is sent as typed.
		String fankuiStr = opinionEdit.getText().toString().trim();
		String lianxifngshi = contactEdit.getText().toString();
		//防止重复点击
		if (!ClickUtils.isFastDoubleClick()) {
			// Whitespace-only feedback is rejected here, before the dialog or any request.
			if ("".equals(fankuiStr)) {
				Toast.makeText(Opinion.this, "您还没有输入内容", Toast.LENGTH_SHORT).show();
				return;
			} else {
				new ClickUtils().hideKeyboard(Opinion.this);
				waitDialog.show();
				opinionService.submitOpinion(fankuiStr, lianxifngshi, userName);
			}
		}
	}
	
	/**
	 * For load-more on an empty list, the previous cursor is reused unchanged.
	 */
	private void loadOpinions() {
		if(loadMode == 1){
			lastOpinionId = "";
		} else if(loadMode == 2){
			if(opinionList != null && opinionList.size() > 0){
				lastOpinionId = opinionList.get(opinionList.size() - 1).getFeedbackTime();
			}
		}
		opinionService.fetchOpinionList(lastOpinionId, loadMode, userName);
	}
	
	/**
	 * Callbacks run in the order before, on, after: the snapshot is taken, the inserted text is
	 * checked, then the edit is reverted or the counter is updated.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// setText re-enters this watcher. On that pass the replaced length is non-zero, so
			// containsEmoji resets to false and the counter refreshes for the restored text.
			if(containsEmoji){
				opinionEdit.setText(lastText);
				opinionEdit.setSelection(lastText.length());
				opinionEdit.invalidate();
				
				ToastHelper.getInstance().showToast("不支持表情输入", Opinion.this);
				return;
			}
			String text = s.toString();
			int tempSize = text.length();
			// Above 140 the counter is left as it was. Example: 100 characters shows 40 remaining.
			if (tempSize <= 140){
				opinionCountView.setText("还可以输入"+(140-tempSize)+"字");
				opinionCountView.setTextColor(Color.BLACK);
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if(!containsEmoji){
				lastText = s.toString();
			}
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// before == 0 means a pure insertion. The checked text runs from the insertion point
			// to the end, so it includes text after the cursor; replacements are never flagged.
			if(before == 0){
				//获取改变后新增的文本内容
				CharSequence text = s.subSequence(start, s.length());
				containsEmoji = StringUtils.containsEmoji(text.toString());	
			} else {
				containsEmoji = false;
			}
		}
	};
	
}
