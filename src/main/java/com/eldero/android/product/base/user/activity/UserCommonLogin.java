/*
 * Shows the email-and-password sign-in screen and, on a successful reply, stores the returned user
 * and opens the screen named in the incoming extras. Text watchers on the two fields keep the
 * sign-in button enabled only while both fields are non-empty. A click checks the email format,
 * shows a progress dialog and calls UserRepository.login. The repository is built with this
 * screen's Handler, so initHandler must run before initModelAndListeners. The reply is handled on
 * that Handler by matching msg.what against UserRepository.loginRequest, and the static current
 * field lets the register screen close this one.
 */
package com.eldero.android.product.base.user.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.widget.EditTextWithDelete;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.user.model.UserInfoEntity;
import com.eldero.android.product.base.user.model.UserRepository;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户登录
 *
 */
@ContentView(R.layout.user_common_login)
public class UserCommonLogin extends BaseActivity {
	@ViewInject(R.id.top_left_real_back)
	private RelativeLayout topLeftBackLayout;//返回布局
	@ViewInject(R.id.top_left_real_message)
	private RelativeLayout topLeftMessageLayout;//消息布局
	@ViewInject(R.id.top_search_rl)
	private RelativeLayout topSearchLayout;//搜索布局
	@ViewInject(R.id.iv_icon)
	private ImageView iconImage;//图标
	@ViewInject(R.id.top_title_text)
	private TextView titleText;//标题
	@ViewInject(R.id.user_login_account)
	private EditTextWithDelete accountInput;//账号输入框
	@ViewInject(R.id.user_login_password)
	private EditTextWithDelete passwordInput;//密码输入框
	@ViewInject(R.id.user_login_btn)
	private Button loginButton;//登录按钮
	
	/**
	 * Class name of the screen to open after sign-in, read from the "tragetName" extra; null or
	 * empty means the screen just closes. It and targetBundle are forwarded unchanged to the
	 * register and password screens so they can finish the same way.
	 */
	private String targetName;
	private Bundle targetBundle;
	private UserRepository userModel;
	private UserInfoEntity userInfo = new UserInfoEntity();
	public ProgressDialog progressDialog;
	/**
	 * Points at the most recently resumed instance; UserCommonRegister finishes it after a sign-up
	 * that ends in a successful login.
	 */
	public static UserCommonLogin current = null;
	public Handler handler;
	/**
	 * Shared by both watchers: each watcher updates its own flag and then recomputes the button
	 * from both, so the button state is right whichever field changes last.
	 */
	private boolean accountFilled = false;
	private boolean passwordFilled = false;
	public TextWatcher accountWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (length > 0) {
                accountFilled = true;
            } else {
                accountFilled = false;
            }
            if(accountFilled && passwordFilled) {
            	loginButton.setBackgroundResource(R.drawable.general_btn_selector);
            	loginButton.setEnabled(true);
            } else {
            	loginButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
            	loginButton.setEnabled(false);

            }
        }
    };
    public TextWatcher passwordWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        
        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (length > 0) {
                passwordFilled = true;
            } else {
            	passwordFilled = false;
            }
            if(accountFilled && passwordFilled) {
            	loginButton.setBackgroundResource(R.drawable.general_btn_selector);
            	loginButton.setEnabled(true);
            } else {
            	loginButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
            	loginButton.setEnabled(false);

            }
        }
    };
	
	@Override
	protected void onResume() {
		// Assigned on every resume so current tracks the visible instance.
		current = this;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending message and callback on this handler, so a reply that has not been
		// handled yet is not processed after destruction.
		this.handler.removeCallbacksAndMessages(null);
		// Clears the reference only if it still points here, so a newer instance that already
		// replaced it keeps its entry.
		if (current == this) {
			current = null;
		}
	}

	@Override
	public void initView() {
		 try{
			 Intent intent = getIntent();
			 if(intent != null){
				// The keys "tragetName" and "tragetBundle" must match what callers put in and what
				// this class forwards to the other screens.
				this.targetName = intent.getStringExtra("tragetName");
				this.targetBundle = intent.getBundleExtra("tragetBundle");
			 } 
		 }catch (Exception e) {
			e.printStackTrace();
		 }
		super.initView();
	}

	@Override
	public void initData() {
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(getString(R.string.please_wait));
		this.titleText.setText(R.string.user_login_title);
		this.iconImage.setVisibility(View.GONE);
		this.titleText.setVisibility(View.VISIBLE);
		this.topLeftMessageLayout.setVisibility(View.GONE);
        this.topSearchLayout.setVisibility(View.GONE);
        this.iconImage.setVisibility(View.GONE);
        this.topLeftBackLayout.setVisibility(View.VISIBLE);
		super.initData();
	}
	
	@Override
	public void initListener() {
		// Order matters: the handler is created first because initModelAndListeners passes it to
		// the UserRepository constructor.
		initHandler();
		this.initModelAndListeners();
		super.initListener();
	}

	@SuppressLint("HandlerLeak")
	public void initHandler(){
		
		this.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before msg.what is checked, so any message ends the wait state.
				progressDialog.dismiss();
				if(msg.what == UserRepository.loginRequest){
					
					Bundle bundle = (Bundle)msg.obj;
					String result = bundle.getString("result");
					String message = bundle.getString("message");
					UserCommonLogin.this.userInfo = (UserInfoEntity)bundle.getSerializable("userInfoEntity");
					if(message != null && !"".equals(message)){
						ToastHelper.getInstance().showToast(message, UserCommonLogin.this);
					}
					// Only the exact string "true" counts as success; on any other result the
					// screen stays open and the message toast is the only feedback.
					if("true".equals(result)){
						userModel.saveUserInfo(userInfo);
						UserRepository.enabled = true;
						new ClickUtils().hideSoftInput(UserCommonLogin.this);
						//登录成功后跳转到目标页面
						if("".equals(targetName) || targetName == null){
							
						}else{
							Intent intent = new Intent();
							// The target is resolved inside this app's package, with targetName as
							// the class name; targetBundle is passed on under the same
							// "tragetBundle" key.
							intent.setComponent(new ComponentName(getPackageName(), new String(targetName)));
							intent.putExtra("tragetBundle", targetBundle);
							startActivity(intent);
						}
						// Finishes whether or not a target was opened, returning to the previous
						// screen when there is none.
						UserCommonLogin.this.finish();
					}
				}
			}
		};
	}

	private void initModelAndListeners() {
		userModel = new UserRepository(this, handler);
		
		accountInput.addTextChangedListener(accountWatcher);
		passwordInput.addTextChangedListener(passwordWatcher);
	}
	
	/**
	 * 登录
	 */
	@Event(R.id.user_login_btn)
	private void user_login_btnClick(View arg0) {
		String strUserId = accountInput.getText().toString();
		String strPwd = passwordInput.getText().toString();
		// The format check happens only here; the watchers only test for non-empty text, so an
		// enabled button can still be rejected.
		if(!StringUtils.isEmail(strUserId)){
			Toast.makeText(UserCommonLogin.this, getString(R.string.user_email_error), Toast.LENGTH_SHORT).show();
		}else{
			progressDialog.show();
			userModel .login(strUserId, strPwd,"0");
		}
	}
	
	
	
	@Event(R.id.top_left_real_back)
	private void top_left_real_backClick(View v){
		new ClickUtils().hideSoftInput(this);
		onBackPressed();
	}
	
	/**
	 * 注册
	 */
	@Event(R.id.user_register_btn)
	private void user_register_btnClick(View arg0){
		Intent intent = new Intent(this, UserCommonRegister.class);
		intent.putExtra("tragetName", targetName);
		intent.putExtra("tragetBundle", targetBundle);
		startActivity(intent);

	}
	
	@Event(R.id.user_updatepass_txt)
	private void user_updatepass_txtClick(View arg0){
		String strUserId = accountInput.getText().toString();
		// Emptiness is checked first so an empty field gets its own message instead of the format
		// error; a valid address goes to the password screen as "loginid".
		if(StringUtils.isEmpty(strUserId)){
			ToastHelper.getInstance().showToast("邮箱账号不能为空！",this);
		} else if(!StringUtils.isEmail(strUserId)){
			ToastHelper.getInstance().showToast(getString(R.string.user_email_error),this);
		} else {
			Intent intent = new Intent(this, UserCommonUpdatePass.class);
			intent.putExtra("tragetName", targetName);
			intent.putExtra("tragetBundle", targetBundle);
			intent.putExtra("loginid", strUserId);
			startActivity(intent);
		}
	}
}
