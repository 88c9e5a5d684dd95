/*
 * Resets the password of the phone number handed in through the intent, then logs straight in with
 * the new password. The user asks for an SMS code, types a 6-character code and a non-empty
 * password, and submits; every server reply comes back to updateHandler as a Message whose what
 * selects the branch. A successful update triggers login(phone, password, "1"). A successful login
 * saves the user, optionally opens the target activity and closes this screen and the other login
 * screens through their static instance fields. The resend countdown is held in a static field,
 * started once in initModel and again after each successful code send.
 */
package com.eldero.android.product.base.user.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.widget.EditTextWithDelete;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.user.model.UserInfoEntity;
import com.eldero.android.product.base.user.model.UserRepository;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述： 手机用户中心 --密码找回
 */
@ContentView(R.layout.user_phone_update_pass)
public class UserPhoneUpdatePass extends BaseActivity{

	//UI变量
	public ProgressDialog progressDialog;
	@ViewInject(R.id.user_register_code)
	public EditTextWithDelete codeInput;
	@ViewInject(R.id.user_register_password)
	public EditTextWithDelete passwordInput;
	@ViewInject(R.id.user_register_submit)
	public Button submitButton;
	@ViewInject(R.id.sendcode_btn)
	public Button sendCodeButton;
	@ViewInject(R.id.top_left_real_back)
	private RelativeLayout backLayout;
	@ViewInject(R.id.top_left_real_message)
	private RelativeLayout messageLayout;
	@ViewInject(R.id.top_search_rl)
	private RelativeLayout searchLayout;
	@ViewInject(R.id.iv_icon)
	private ImageView iconView;
	@ViewInject(R.id.top_title_text)
	private TextView titleView;

	public Handler updateHandler;
	/**
	 * Static, but as an inner-class instance it drives the sendCodeButton of the activity that
	 * created it, which is why onDestroy only clears it for the current instance.
	 */
	public static CodeResendTimer resendTimer;

	//变量
	private String phone = "";
	private String code = "";
	private String password = "";
	private String targetName;
	private boolean codeFilled = false;
	private boolean passwordFilled = false;
	private UserRepository userModel;
	public static UserPhoneUpdatePass instance6 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance6 = this;
		// initHandler must run before initModel, because UserRepository is built with updateHandler and
		// would otherwise receive null.
		initView();
		initViews();
		initHandler();
		initModel();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued server replies so the handler cannot touch this activity's views after
		// it is destroyed.
		updateHandler.removeCallbacksAndMessages(null);
		// A newer instance may already have replaced instance6 and resendTimer, so only the owner
		// clears them and stops the countdown.
		if (instance6 == this) {
			instance6 = null;
			if (resendTimer != null) {
				resendTimer.cancel();
				resendTimer = null;
			}
		}
	}
	@Override
	public void initView() {
		// 获取顶级页面跳转进来的参数
		try {
			Intent intent = getIntent();
			if (intent != null) {
				// Replaces the "" default; if the extra is absent, phone becomes null and is
				// passed as null to sendSmsCode and to the entity.
				phone = intent.getStringExtra("phone");
				// Must be the class name of an activity inside this app's package, because it is
				// later combined with getPackageName() into a ComponentName.
				targetName = intent.getStringExtra("tragetName");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViews(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.please_wait));
		
		titleView.setText(R.string.user_phone_updatepass);
		
		titleView.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.GONE);
		backLayout.setVisibility(View.VISIBLE);
		messageLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
	}
	
	@SuppressLint("HandlerLeak")
	public void initHandler(){
		//初始化异步消息机制
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Reply to updateUserInfo; on success the progress dialog stays up until the
				// follow-up login reply dismisses it.
				if (msg.what == UserRepository.updateInfoRequest) {//修改找登录密码的返回
					Bundle bundle = (Bundle) msg.obj;//通过msg传递过来Bundle
					if (bundle!=null) {//bundle不为空
						//获取bundle中的值
						String result = bundle.getString("result");
						String strMsg = bundle.getString("message");
						if ("true".equals(result)) {//说明修改找登录密码成功
							ToastHelper.getInstance().showToast("修改密码成功", instance);
							// Reuses the phone and password captured at submit time, so the login
							// uses exactly what was just sent; its reply arrives as loginRequest.
							userModel.login(phone,password,"1");
						}else {
							 progressDialog.dismiss();
							 if (strMsg!=null&&!"".equals(strMsg)) {
								 ToastHelper.getInstance().showToast(strMsg, UserPhoneUpdatePass.this);
							}
						}
					}
				}else if (msg.what == UserRepository.sendCodeRequest) {
					// For this request the payload is a plain String, not a Bundle, and only
					// "true" counts as success.
					String integer = (String) msg.obj;
					progressDialog.dismiss();
					if ("true".equals(integer)) {
						// Greys out and locks the button; only CodeResendTimer.onFinish re-enables
						// it.
						sendCodeButton.setTextColor(Color.parseColor("#C8CED4"));
						sendCodeButton.setEnabled(false);
						sendCodeButton.setBackgroundResource(R.drawable.user_sendcode_btn_unclickable_selector);
						resendTimer.start();
					}else {//获取验证码失败
						// Undoes the disable done in sendcode_btnClick so the user can retry at
						// once.
						sendCodeButton.setEnabled(true);
						ToastHelper.getInstance().showToast(UserPhoneUpdatePass.this.getString(R.string.user_gain_code_fail),UserPhoneUpdatePass.this);
					}
				}else if (msg.what == UserRepository.loginRequest) {//服务器验证界面跳转
					progressDialog.dismiss();
					Bundle bundle = (Bundle) msg.obj;//通过msg传递过来Bundle
					String result = bundle.getString("result");//获取result
					String strMsg = bundle.getString("message");//获取strMsg
					 UserInfoEntity userInfoEntity = new UserInfoEntity();//本地用户信息
					 userInfoEntity = (UserInfoEntity) bundle.getSerializable("userInfoEntity");//通过bundle 传过来的本地用户信息
					//如果验证成功
					if ("true".equals(result)) {
						 userModel.saveUserInfo(userInfoEntity);//保存用户信息
						 UserRepository.enabled = true;
						// Any target activity is started without extras, unlike the social login
						// screen.
						new ClickUtils().afterLogin(UserPhoneUpdatePass.this);
						if (targetName!=null&&!"".equals(targetName)) {
							 Intent intent = new Intent();
							 intent.setComponent(new ComponentName(getPackageName(), new String(targetName)));
							 startActivity(intent);
						}
						// finish() only schedules closing, so the lines below still run and close
						// the other login screens that may sit under this one.
						finish();
						 //关闭手机注册页面
						 if (UserPhoneRegisterOne.instance5!=null) {
							 UserPhoneRegisterOne.instance5.finish();
						}
						 //关闭登陆页面
						 if(UserPhoneLogin.instance4!=null){
							 UserPhoneLogin.instance4.finish();
						 }
						 //关闭USERGROUP登陆的页面
						 if (UserGroupLogin.instance3!=null) {
							 UserGroupLogin.instance3.finish();
						}
					}else {//验证失败，弹出原因
						if (strMsg!=null&&!"".equals(strMsg)) {
							 ToastHelper.getInstance().showToast(strMsg, UserPhoneUpdatePass.this);
						}
					}
				}else {
					// Any other message type only clears the waiting dialog.
					progressDialog.dismiss();
				}
			}
		};
	}
	public void initModel() {
		// 初始化登录模型类
		userModel = new UserRepository(this,updateHandler);
		// 完成初始化后，即启动
		resendTimer = new CodeResendTimer(60000, 1000);
		resendTimer.start();
		//文本监听器
		codeInput.addTextChangedListener(codeWatcher);
		passwordInput.addTextChangedListener(passwordWatcher);
	}
	@Event(value = { R.id.top_left_real_back }, type = View.OnClickListener.class)
	private void top_back_rlClick(View view) {
		this.onBackPressed();
	}
	
	@Event(value = { R.id.sendcode_btn }, type = View.OnClickListener.class)
	private void sendcode_btnClick(View view) {
		// Ignores rapid repeat taps so only one code request goes out.
		if (!ClickUtils.isFastDoubleClick()) {
			progressDialog.show();//界面展示出等待提示
			// Disabled before the request so a second tap cannot fire while waiting; the
			// sendCodeRequest reply decides the next state.
			sendCodeButton.setEnabled(false);
			userModel.sendSmsCode(phone);
		}
	}
	
	/**
	 * 类描述：验证码重发倒计时，60秒
	 */
	class CodeResendTimer extends CountDownTimer
	{	
		public CodeResendTimer(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			// Restores the enabled text colours from the XML selector; the parser is closed in
			// finally even when parsing throws.
			XmlResourceParser xrp = getResources().getXml(R.drawable.user_sendcode_text_selector);
			try 
			{
				ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
				sendCodeButton.setTextColor(csl);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				xrp.close();
			}
			sendCodeButton.setText(R.string.user_phone_register_regain_code);
			sendCodeButton.setEnabled(true);
			sendCodeButton.setBackgroundResource(R.drawable.user_sendcode_btn_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			// Integer division truncates, e.g. 59400 ms left shows "59 秒后重发".
			sendCodeButton.setText((millisUntilFinished / 1000) + " 秒后重发");
		}
	}
	
	@Event(value = { R.id.user_register_submit }, type = View.OnClickListener.class)
	private void user_register_submitClick(View view) {
		if (!ClickUtils.isFastDoubleClick()) {
			// Stored in fields rather than locals because the handler's login step reads password
			// later.
			code = codeInput.getText().toString();
			password = passwordInput.getText().toString();
			progressDialog.show();
			UserInfoEntity userInfoEntity = new UserInfoEntity();//然后创建一个UserinfoEntity对象
			// "1" is the same login type later passed to login().
			userInfoEntity.setType("1");//登录类型
			userInfoEntity.setUserId(phone);//用户id就是手机号
			userInfoEntity.setPassword(password);
			userInfoEntity.setCode(code);//验证码
			userInfoEntity.setPhone(phone);
			userModel.updateUserInfo(userInfoEntity);//调用修改密码
		}
		
	}
	
	/**
	 * 设置确定按钮不可用监听器
	 */
	public TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Exactly 6 characters counts as filled; 5 or 7 disables submit.
			if (s.length() == 6) {
				codeFilled = true;
			} else {
				codeFilled = false;
			}
			// 如果编辑框中的字符数满足条件，激活登录按钮
			if (codeFilled && passwordFilled) {
				submitButton.setBackgroundResource(R.drawable.general_btn_selector);
				submitButton.setEnabled(true);
			} else {
				submitButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
				submitButton.setEnabled(false);
			}
		}
	};
	
	/**
	 * 设置确定按钮不可用监听器
	 */
	public TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty password is accepted; no length rule is applied here.
			if (s.length() > 0) {
				passwordFilled = true;
			} else {
				passwordFilled = false;
			}
			// 如果编辑框中的字符数满足条件，激活登录按钮
			if (codeFilled && passwordFilled) {
				submitButton.setBackgroundResource(R.drawable.general_btn_selector);
				submitButton.setEnabled(true);
			} else {
				submitButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
				submitButton.setEnabled(false);
			}
		}
	};
}
