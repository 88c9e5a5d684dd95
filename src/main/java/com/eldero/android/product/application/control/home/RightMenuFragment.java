/*
 * Right-hand menu that shows the login state and avatar and sends taps to login, subscriptions,
 * favorites, offline downloads, message settings, feedback, settings and sharing. refreshUserState
 * reads the login type from the "config_info" preferences and the current user from
 * UserRepository, then sets the name, the avatar and whether the logout button shows. It runs when
 * the view is created, and on resume only while UserRepository.enabled is set. The avatar comes
 * from the user's remote head URL or from a local image path saved under "productheadurl", and the
 * local path wins. showPhotoDialog starts a camera or album pick, and onActivityResult stores and
 * shows the result.
 */
package com.eldero.android.product.application.control.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.config.PlatformConfig;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.util.DrawableLoader;
import com.eldero.android.platform.util.BitmapUtils;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.control.activity.Opinion;
import com.eldero.android.product.application.control.activity.SettingActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.favorite.activity.FavoriteListActivity;
import com.eldero.android.product.base.offlineDownLoad.activity.OfflineMyList;
import com.eldero.android.product.base.subscribe.activity.SubscribeMyListActivity;
import com.eldero.android.product.base.subscribe.model.SubscribeManager;
import com.eldero.android.product.base.user.activity.UserCommonLogin;
import com.eldero.android.product.base.user.activity.UserGroupLogin;
import com.eldero.android.product.base.user.activity.UserPhoneLogin;
import com.eldero.android.product.base.user.activity.UserSocialLogin;
import com.eldero.android.product.base.user.model.UserInfoEntity;
import com.eldero.android.product.base.user.model.UserRepository;
import com.eldero.android.product.config.AppConfig;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.product_right_fragment)
public class RightMenuFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Static, and reassigned on every refreshUserState call.
	 */
	public static SharedPreferences preferences;
	/**
	 * onActivityResult tells album results from camera results by these codes; login screens are
	 * started with code 3, which it does not handle.
	 */
	public static int albumRequestCode = 0;
	public static int cameraRequestCode = 1;
	//===============================================
	//=================   用户登录注册注销组件   =============
	@ViewInject(R.id.home_right_logout)
	private Button logoutButton;
	@ViewInject(R.id.home_right_user_avatar)
	private ImageView avatarView;
	@ViewInject(R.id.user_avatar_default)
	private ImageView defaultAvatarView;
	@ViewInject(R.id.user_avatar_linear)
	private LinearLayout avatarLayout;
	@ViewInject(R.id.home_right_user_name)
	private TextView userNameView;
	/**
	 * Null while signed out. Logout reads its type, which relies on loggedIn being true only when
	 * this was non-null.
	 */
	private UserInfoEntity userInfo;
	private UserRepository userModel;
	private boolean loggedIn;
	/**
	 * Picks the login screen: "1" phone, "2" common, "3" social, "4" group.
	 */
	private String loginType;
	//=================   app内容业务组件   ===================
	//我的订阅  消息设置  我的收藏  离线下载
	@ViewInject(R.id.home_right_subscribe)
	private RelativeLayout subscribeLayout;
	@ViewInject(R.id.home_right_message)
	private RelativeLayout messageLayout;
	@ViewInject(R.id.home_right_myfavor)
	private RelativeLayout favorLayout;
	@ViewInject(R.id.home_right_offlinedownload)
	private RelativeLayout offlineLayout;
	//设置 分享 反馈
	@ViewInject(R.id.home_right_feedback)
	private RelativeLayout feedbackLayout;

	@ViewInject(R.id.home_right_seeting)
	private RelativeLayout settingLayout;

	@ViewInject(R.id.home_right_share)
	private RelativeLayout shareLayout;

	/**
	 * Set in prepareShareImage before share() builds the image path from it.
	 */
	private String shareImageDir;

	// 获取头像
	private String headUrl;
	/**
	 * Last chosen avatar file; its path is the value stored under "productheadurl".
	 */
	private File imageFile;
	private Bitmap avatarBitmap;
	private AlertDialog pickerDialog;
	private LinearLayout imageLinear;
	private TextView takePhotoView;
	private TextView albumView;
	private TextView cancelView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		refreshUserState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view refreshes once each time the static flag is raised, and the flag is then
		// lowered, so ordinary resumes keep the current state.
		if (UserRepository.enabled){
			refreshUserState();
			UserRepository.enabled = false;
		}
	}
	/**
	 * 注册需要响应的点击事件
	 */
	private void initViews() {
		//初始化控件点击事件
		logoutButton.setOnClickListener(this);

		avatarLayout.setOnClickListener(this);
		subscribeLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		favorLayout.setOnClickListener(this);
		offlineLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);

		// Built here because refreshUserState, called right after initViews in onViewCreated,
		// needs it.
		userModel = new UserRepository(getActivity(),null);

		//特殊加载项
		initExtras();
	}
	//继承者无特殊变化则不管
	public void initExtras(){}
	/**
	 * 更新登录状态和对应页面
	 */
	public void refreshUserState() {
		// With no stored type, "4" sends signed-out users to UserGroupLogin.
		preferences = getActivity().getSharedPreferences("config_info", Activity.MODE_PRIVATE);
		loginType = preferences.getString("login_type", "4");
		//获取用户头像地址
		headUrl = (String) PreferenceUtils.getParam(getActivity(), "productheadurl", "");
		//获取当前登录的用户信息


		userInfo = userModel.getCurrentUser();

		//初始化用户名和注销按钮等组件

		if(null != userInfo){//用户信息不为空，已登录状态
			loggedIn = true;
			userNameView.setText(userInfo.getUserName());
			// The placeholder shows first and is replaced by the remote or local image below.
			avatarView.setImageResource(R.drawable.product_right_user_avatar);

			// The remote head image loads into defaultAvatarView. On success it is copied to
			// avatarView only if no local path is stored at that moment, so a photo the user
			// picked keeps priority even when the download finishes later.
			DrawableLoader.loadDrawable(userInfo.getHeadUrl(), defaultAvatarView, new Callback.CommonCallback<Drawable>() {
				@Override
				public void onSuccess(Drawable result) {
					if (StringUtils.isEmpty((String) PreferenceUtils.getParam(avatarView.getContext(), "productheadurl", ""))) {
						avatarView.setImageBitmap(DrawableLoader.drawableToBitmap(result));
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {

				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});

			logoutButton.setVisibility(View.VISIBLE);
			//如果缓存不为空,更新头像
			if (!StringUtils.isEmpty(headUrl)) {
				// A stored local path replaces the placeholder at once, decoded with options from
				// ClickUtils for that file.
				BitmapFactory.Options options = ClickUtils.getBitmapOptions(headUrl);
				avatarBitmap = BitmapFactory.decodeFile(headUrl, options);
				avatarView.setImageBitmap(avatarBitmap);
			}
		}else{//用户信息为空，用户未登录


			// Signed out: the name shows the login prompt, and the logout button is removed from
			// the layout.
			loggedIn = false;
			avatarView.setImageResource(R.drawable.product_right_user_avatar);
			userNameView.setText("登录/注册");
			logoutButton.setVisibility(View.GONE);
		}
	}


	/**
	 * 根据控件响应点击事件
	 */
	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before any Intent is built.
		if(ClickUtils.isFastDoubleClick()) {
			return;
		}

		//声明组件跳转Intent
		Intent intent = new Intent();

		switch (v.getId()) {
			case R.id.user_avatar_linear://跳转登录或更新头像
				// A signed-out tap on the avatar row opens the login screen for loginType. A
				// signed-in tap here does nothing, while the avatar image below opens the photo
				// picker.
				if (!loggedIn) {

					if("2".equals(loginType)){
						intent.setClass(getActivity(), UserCommonLogin.class);
					}else if("1".equals(loginType)){
						intent.setClass(getActivity(), UserPhoneLogin.class);
					}else if("3".equals(loginType)){
						intent.setClass(getActivity(), UserSocialLogin.class);
					}else if("4".equals(loginType)){
						intent.setClass(getActivity(), UserGroupLogin.class);
					}

					// Code 3 matches neither picker code, so onActivityResult ignores this result;
					// the menu picks up the login through the enabled check in onResume.
					startActivityForResult(intent, 3);
				}

				break;

			case R.id.home_right_user_avatar://跳转登录或更新头像
				if (!loggedIn) {
					if("2".equals(loginType)){
						intent.setClass(getActivity(), UserCommonLogin.class);
					}else if("1".equals(loginType)){
						intent.setClass(getActivity(), UserPhoneLogin.class);
					}else if("3".equals(loginType)){
						intent.setClass(getActivity(), UserSocialLogin.class);
					}else if("4".equals(loginType)){
						intent.setClass(getActivity(), UserGroupLogin.class);
					}

					startActivityForResult(intent, 3);
				}else{
					showPhotoDialog();
				}
				break;

			case R.id.home_right_logout://注销

				// Logout happens only after the user confirms in this dialog.
				new MaterialDialog.Builder(getActivity())
						.theme(Theme.LIGHT)
						.title("退出登录")
						.content("是否退出登录？")
						.typeface(Typeface.DEFAULT, Typeface.DEFAULT)
						.positiveText(R.string.sure)
						.negativeText(R.string.cancle)
						.positiveColor(Color.parseColor("#444344"))
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog materialDialog) {
								materialDialog.dismiss();
								//注销时一并清除订阅
								SubscribeManager subscribeManager = new SubscribeManager(getActivity(), null);
								subscribeManager.clearMySubscribes();

								//移除用户信息（关键）
								userModel.deleteUserInfo(userInfo.getType());
								avatarView.setImageResource(R.drawable.product_right_user_avatar);
								userNameView.setText("登录/注册");
								logoutButton.setVisibility(View.GONE);
								loggedIn = false;
								//清空头像地址缓存
								PreferenceUtils.setParam(getActivity(),"productheadurl","");
							}
							@Override
							public void onNegative(MaterialDialog materialDialog) {
								materialDialog.dismiss();
							}
						}).show();
				break;

			case R.id.home_right_subscribe://我的订阅
				// A signed-out user goes to login with "tragetName" naming the subscription list
				// class, started without a request code.
				if (loggedIn) {
					intent.setClass(getActivity(), SubscribeMyListActivity.class);
					startActivity(intent);
				}else{
					if("2".equals(loginType)){
						intent.setClass(getActivity(), UserCommonLogin.class);
					}else if("1".equals(loginType)){
						intent.setClass(getActivity(), UserPhoneLogin.class);
					}else if("3".equals(loginType)){
						intent.setClass(getActivity(), UserSocialLogin.class);
					}else if("4".equals(loginType)){
						intent.setClass(getActivity(), UserGroupLogin.class);
					}
					intent.putExtra("tragetName", "com.eldero.android.product.base.subscribe.activity.SubscribeMyListActivity");
					startActivity(intent);
				}

				break;

			//===================跳转设置项===========================
			case R.id.home_right_myfavor://我的收藏
				intent.setClass(getActivity(), FavoriteListActivity.class);
				startActivity(intent);
				break;

			case R.id.home_right_message://消息设置
				// WrapFragmentActivity gets a nested bundle with backType 2, plus the showtopbar
				// and type extras, passed as given.
				intent.setClass(getActivity(), WrapFragmentActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("backType", 2);
				intent.putExtra("bundle",bundle2);
				intent.putExtra("showtopbar", "333");
				intent.putExtra("type", 7);
				startActivity(intent);
				break;

			case R.id.home_right_offlinedownload://离线下载
				intent.setClass(getActivity(), OfflineMyList.class);
				startActivity(intent);
				break;

			case R.id.home_right_feedback://用户反馈
				intent.setClass(getActivity(), Opinion.class);
				startActivity(intent);
				break;

			case R.id.home_right_share://分享设置
				// the tap has passed the double-click check at the top already
				share();
				break;

			case R.id.home_right_seeting://设置
				intent.setClass(getActivity(), SettingActivity.class);
				getActivity().startActivity(intent);
				break;

			default: break;
		}
	}

	// 分享
	public void share() {
		// The image is prepared first because setImagePath below builds its path from
		// shareImageDir.
		prepareShareImage();

		// One URL serves as the title link and the page URL, and it is appended to the text.
		String appUrl = AppConfig.testUrl;

		String appText = buildShareText(AppConfig.shareText, appUrl);
		OnekeyShare oks = new OnekeyShare();
		// title 标题，QQ和QQ空间使用   titleUrl  是标题的网络链接，QQ和QQ空间使用
		oks.setTitle(AppConfig.appTitle);
		oks.setTitleUrl(appUrl);
		oks.setText(appText);  // imagePath 是本地的图片路径，除Linked-In以外的平台都支持此参数
		oks.setImagePath(shareImageDir + "default.png");
		// url 仅在WeChat（Wechat moments）中使用，否则可不提供
		oks.setUrl(appUrl);
		// 是否直接分享
		oks.setSilent(false);
		// 启动分享GUI
		oks.show(getActivity());
	}

	// cache share image
	private void prepareShareImage() {
		try{
			// The icon is saved only when the directory does not exist yet. Any exception is
			// ignored and sharing goes on.
			shareImageDir = PlatformConfig.infoPicDir + "default/";
			if(!new File(shareImageDir).exists()) {
				BitmapUtils.saveBitmap(
						BitmapFactory
								.decodeResource(getResources(), R.drawable.icon),
						shareImageDir, "default");
			}
		}catch(Exception e){
		}
	}

	// take care of the constraint of share text
	private String buildShareText(String originText,String appUrl){
		// Text plus URL is kept to 140 characters. Example: a 30-character URL leaves 110, so a
		// 150-character text is cut to 110. If it does not end in 。 . or !, its last 3 characters
		// become "...", still 110, and the result is 140 long. Text within the limit is left
		// whole.
		int allowed = 140 - appUrl.length();
		String appText = originText;
		if(appText.length() > allowed){
			appText = appText.substring(0, allowed);
			if(!(appText.endsWith("。") || appText.endsWith(".") || appText.endsWith("!"))){
				appText = appText.substring(0, appText.length() - 3) + "...";
			}
		}
		appText = appText + appUrl;
		return appText;
	}

    /**  更新头像  */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// Cancelled picks are ignored, and any exception in either branch is only logged.
			if(resultCode == Activity.RESULT_OK){
				if(requestCode == albumRequestCode){
					// The album Uri is resolved to a file by FileUtils. Its path is stored under
					// "productheadurl" so later refreshes and the remote-load callback keep this
					// image.
					Uri uri = data.getData();
					if(uri != null){
						imageFile = FileUtils.getFileFromCursor(getActivity(), uri);
						BitmapFactory.Options options = ClickUtils.getBitmapOptions(imageFile.getPath());
						avatarBitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
						// 存储头像地址
						PreferenceUtils.setParam(getActivity(),"productheadurl",imageFile.getPath());
						avatarView.setImageBitmap(avatarBitmap);
					}
				}else if(requestCode == cameraRequestCode && resultCode == -1){
					String path = android.os.Environment.getExternalStorageDirectory()+"/pic.jpg";
					imageFile = new File(path);
					if(imageFile.exists()){
						BitmapFactory.Options options = ClickUtils.getBitmapOptions(imageFile.getPath());
						avatarBitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
						// 存储头像地址
						PreferenceUtils.setParam(getActivity(),"productheadurl",imageFile.getPath());
						avatarView.setImageBitmap(avatarBitmap);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 弹出选择框方法
	 */
	public void showPhotoDialog() {
		pickerDialog = new AlertDialog.Builder(getActivity()).create();
		pickerDialog.setCanceledOnTouchOutside(true);
		Window window = pickerDialog.getWindow();
		// show() comes before setContentView, so the bottom layout replaces the content
		// AlertDialog installs when shown.
		pickerDialog.show();
		window.setContentView(R.layout.submit_choose_bottom_dialog);
		window.setGravity(Gravity.BOTTOM);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 设置显示动画
		WindowManager m = getActivity().getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes();
		// The dialog spans the full display width and sits at the bottom.
		p.width = m.getDefaultDisplay().getWidth();
		p.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.GeneralDialogAnimation);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setAttributes(p);
		// This id comes from the platform library's R, unlike the other three, and the row is
		// forced visible.
		imageLinear = (LinearLayout) window.findViewById(com.eldero.platform.R.id.image_linear);
		takePhotoView = (TextView) window.findViewById(R.id.takephoto);
		albumView = (TextView) window.findViewById(R.id.album);
		cancelView = (TextView) window.findViewById(R.id.cancle);
		imageLinear.setVisibility(View.VISIBLE);

		// 拍照
		takePhotoView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				pickerDialog.dismiss();
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The photo goes to pic.jpg at the external storage root, the same path
				// onActivityResult reads for cameraRequestCode.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(android.os.Environment.getExternalStorageDirectory(), "pic.jpg")));
				startActivityForResult(intent, cameraRequestCode);
			} });
		// 通过相册
		albumView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			pickerDialog.dismiss();
			// Picks from the shared images collection; the chosen item comes back as the result
			// Intent's data Uri.
			Intent intent = new Intent("android.intent.action.PICK",
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, albumRequestCode);
		} });

		// 取消
		cancelView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			pickerDialog.dismiss();
		} });
	}
}
