/*
 * Logs in through a third-party account with ShareSDK and then registers that account with the
 * app's server. Each platform button calls thirdPartyLogin with a platform name and a type code
 * ("2" QQ, "3" Sina, "4" Tencent, "5" WeChat). On successful authorization the listener fills
 * userInfo and posts message 0 to the inherited handler. onHandleMessage answers that message by
 * calling register, and handles the registerRequest reply. On success it saves userInfo and opens
 * the target activity, forwarding its bundle; on failure it drops the platform authorization.
 */
package com.eldero.android.product.base.user.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.user.model.UserInfoEntity;
import com.eldero.android.product.base.user.model.UserRepository;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述： 第三方登录
 */
@ContentView(R.layout.user_social_login)
public class UserSocialLogin extends BaseActivity{
	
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

	private Platform platform;
	
	// 进度框
	private MaterialDialog loadingDialog;
	
	// 用户信息类
	private UserInfoEntity userInfo = new UserInfoEntity();
	private UserRepository userModel;
	// 传递过来参数
	private String targetName;
	/**
	 * Passed on unchanged to the target activity under the same "tragetBundle" key.
	 */
	private Bundle targetBundle;

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued messages so no authorization or register reply reaches a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void initView() {
		// 获取顶级页面跳转进来的参数
		try {
			Intent intent = getIntent();
			if (intent != null) {
				targetName = intent.getStringExtra("tragetName");
				targetBundle = intent.getBundleExtra("tragetBundle");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the extras are read, so anything the base class does next already sees
		// targetName and targetBundle.
		super.initView();
	}

	@Override
	public void initData() {
		titleView.setText(R.string.user_login_title);
		
		titleView.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.GONE);
		backLayout.setVisibility(View.VISIBLE);
		messageLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		
		loadingDialog = new MaterialDialog.Builder(this).theme(Theme.LIGHT)
				.content(R.string.please_wait).progress(true, 0).cancelable(false).build();
		// 初始化登录模型类
		userModel = new UserRepository(this, handler);
		super.initData();
	}

	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// 0 is the value posted by onComplete; the dialog appears here and is cleared by whatever
		// message comes next.
		if (msg.what == 0) {// 第三方授权成功
			loadingDialog.show();
			userModel.register(userInfo);
		}else{
			loadingDialog.dismiss();
			if (msg.what == UserRepository.registerRequest) {// register  success 获取返回值
				Bundle bundle = (Bundle) msg.obj;
				if (bundle!=null) {
					String result = bundle.getString("result");
					String message = bundle.getString("message");
					// The server message is shown before result is checked, so it appears on both
					// success and failure.
					if (message!=null&&!"".equals(message)) {
						ToastHelper.getInstance().showToast(message, this);
					}
					if ("true".equals(result)) {
						UserRepository.enabled = true;
						// Saves the entity built from the platform's data in onComplete, not data
						// returned by the server.
						userModel.saveUserInfo(userInfo);
						// 跳转到目标页面
						if (targetName != null && !"".equals(targetName)) {
							Intent intent = new Intent();
							intent.setComponent(new ComponentName(getPackageName(),targetName));
							intent.putExtra("tragetBundle", targetBundle);
							startActivity(intent);
						}
						finish();
					}else {
						//第三方数据本地与服务器端比对失败，取消授权
						if (platform.isValid()) {
							platform.removeAccount();
						}
					}
				}
			}
		}
	}

	/**
	 * 返回监听
	 */
	@Event(value = { R.id.top_left_real_back }, type = View.OnClickListener.class)
	private void backClick(View view) {
		this.onBackPressed();
	}
	
	/**
	 * 新浪
	 */
	@Event(value = { R.id.sina }, type = View.OnClickListener.class)
	private void sinaClick(View view) {
		thirdPartyLogin(SinaWeibo.NAME, "3");
	}
	
	/**
	 * 腾讯
	 */
	@Event(value = { R.id.tencent }, type = View.OnClickListener.class)
	private void tencentClick(View view) {
		thirdPartyLogin(TencentWeibo.NAME, "4");
	}
	
	/**
	 * QQ登录
	 */
	@Event(value = { R.id.qq }, type = View.OnClickListener.class)
	private void qqClick(View view) {
		thirdPartyLogin(QQ.NAME, "2");
	}
	
	/**
	 * 微信登录
	 */
	@Event(value = { R.id.wechat }, type = View.OnClickListener.class)
	private void wechatClick(View view) {
		try {
			// getPackageInfo throws when the package is absent, so the catch branch shows the same
			// "not installed" toast.
			if (getPackageManager().getPackageInfo("com.tencent.mm", 0) == null)
			{
				ToastHelper.getInstance().showToast("您当前手机暂无安装微信客户端！", this);
			}
			else
			{
				thirdPartyLogin(Wechat.NAME, "5");
			}
		} catch (Exception e) {
			ToastHelper.getInstance().showToast("您当前手机暂无安装微信客户端！", this);
		}
	}
	 
	/**
	 * 第三方登陆
	 * @param strPlatform 对应第三方的值
	 * @param type 登录类型
	 */
	private void thirdPartyLogin(String strPlatform, final String type){
		// Overwrites the field on every tap, so later failure handling works on the last platform
		// tried.
		platform = ShareSDK.getPlatform(this,strPlatform);
		if (platform.isValid()) {
			ShareSDK.removeCookieOnAuthorize(true);
		}
		platform.SSOSetting(false);
		platform.setPlatformActionListener(new PlatformActionListener(){
			// 授权失败
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// Failure is only logged; the loading dialog has not been shown yet, so nothing
				// needs dismissing.
				Log.i("fpp123", "sss");
			}
			// 授权成功
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// The listener only fills userInfo and posts a message; registering and all UI
				// work then happen in onHandleMessage on the handler's thread.
				userInfo.setUserId(platform.getDb().getUserId());
				userInfo.setUserName(platform.getDb().get("nickname"));
				Log.i("fpp123",String.valueOf(platform.getDb().getUserIcon()));
				userInfo.setHeadUrl(platform.getDb().getUserIcon());
				userInfo.setType(type);
				handler.sendEmptyMessage(0);
			}
			// 取消授权
			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		platform.authorize();
	}
}
