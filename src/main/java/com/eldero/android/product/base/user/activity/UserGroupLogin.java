/*
 * Runs the login screen, which signs in with an 11-character account and a password, or through
 * Sina Weibo, QQ or WeChat via ShareSDK. BaseActivity's handler delivers UserRepository replies
 * and an internal message 0 to onHandleMessage. The ShareSDK completion callback fills userInfo
 * and posts message 0, which starts a registration, and the registration reply saves the same
 * userInfo. A successful login or registration saves the user, opens the activity named by the
 * "tragetName" extra with "tragetBundle" forwarded, and finishes this screen. Register and
 * change-password links pass the same extras on to UserPhoneRegisterOne.
 */
package com.eldero.android.product.base.user.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.widget.EditTextWithDelete;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.user.model.UserInfoEntity;
import com.eldero.android.product.base.user.model.UserRepository;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.user_group_login)
public class UserGroupLogin extends BaseActivity {
    private String targetName;
    /**
     * Shared between the third-party callback, the registration request and its reply. A login
     * reply replaces it with the entity the repository returns.
     */
    private UserInfoEntity userInfo = new UserInfoEntity();
    /**
     * Forwarded unchanged as the "tragetBundle" extra to whichever screen this one opens.
     */
    private Bundle targetBundle;
    /**
     * Static reference that UserCommonUpdatePass uses to finish this screen after a successful
     * password reset login.
     */
    public static UserGroupLogin instance3 = null;
    @ViewInject(R.id.top_text)
    public TextView titleView;// 标题
    @ViewInject(com.eldero.platform.R.id.top_arrow_back_img)
    private ImageView backImage;// 左上尖括号
    @ViewInject(R.id.user_login_account)
    private EditTextWithDelete accountInput; // 登录账号
    @ViewInject(R.id.user_login_password)
    private EditTextWithDelete passwordInput; // 密码
    @ViewInject(R.id.user_login_btn)
    private Button loginButton; // 登录按钮
    /**
     * Set true by the password login and by both links, and set false when a third-party
     * authorization starts.
     */
    public static boolean loginPending = false;
    private MaterialDialog loadingDialog; // 等待框
    private UserRepository userModel;
    private boolean accountValid = false, passwordValid = false;// 用户名，密码是否有效
    /**
     * The platform of the most recent third-party attempt, used when a registration fails.
     */
    private Platform platform;

    /**
     * 视图销毁的时候清空handler
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending repository replies so onHandleMessage cannot run against a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        if (instance3 == this) {
            instance3 = null;
        }
    }

    /**
     * 读取跳转目标参数
     */
    @Override
    public void initView() {
        // Registered before the extras are read, so other screens can reach this one from then on.
        instance3 = this;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                targetName = intent.getStringExtra("tragetName");
                targetBundle = intent.getBundleExtra("tragetBundle");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.initView();
    }

    @Override
    public void initData() {
        titleView.setText(R.string.user_login_title);
        titleView.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        // Non-cancelable indeterminate progress dialog shown while a request is outstanding.
        loadingDialog = new MaterialDialog.Builder(this).theme(Theme.LIGHT).content(R.string.please_wait)
                .progress(true, 0).cancelable(false).build();
        userModel = new UserRepository(this, handler);
        super.initData();
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // Message 0 comes from the ShareSDK onComplete callback: it registers the third-party
        // identity held in userInfo, and the reply arrives as registerRequest.
        if (msg.what == 0) {
            loadingDialog.show();
            userModel.register(userInfo);
        } else if (msg.what == UserRepository.loginRequest) {
            // The dialog is dismissed only when the reply carries a non-empty message; on success
            // the activity finishes in any case.
            Bundle bundle = (Bundle) msg.obj;
            String result = bundle.getString("result");
            String message1 = bundle.getString("message");
            // The entity from the reply replaces userInfo before it is saved below.
            userInfo = (UserInfoEntity) bundle.getSerializable("userInfoEntity");
            if (message1 != null && !"".equals(message1)) {
                loadingDialog.dismiss();
                ToastHelper.getInstance().showToast(message1, UserGroupLogin.this);
            }
            if ("true".equals(result)) {
                userModel.saveUserInfo(userInfo);
                UserRepository.enabled = true;
                ClickUtils clickUtils = new ClickUtils();
                clickUtils.hideSoftInput(this);
                if (targetName != null && !"".equals(targetName)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(getPackageName(), new String(targetName)));
                    intent.putExtra("tragetBundle", targetBundle);
                    startActivity(intent);
                }
                finish();
            }
        } else {
            // Every remaining message closes the dialog, but only registerRequest is handled
            // further.
            loadingDialog.dismiss();
            if (msg.what == UserRepository.registerRequest) {
                Bundle result = (Bundle) msg.obj;
                if (result != null) {
                    String restr = result.getString("result");
                    String message = result.getString("message");
                    if (message != null && !"".equals(message)) {
                        ToastHelper.getInstance().showToast(message, UserGroupLogin.this);
                    }
                    if ("true".equals(restr)) {
                        UserRepository.enabled = true;
                        userModel.saveUserInfo(userInfo);// 保存登陆信息
                        if (targetName != null && !"".equals(targetName)) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(getPackageName(), targetName));
                            intent.putExtra("tragetBundle", targetBundle);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        // A failed registration removes the stored authorization from the last
                        // platform when it is still valid.
                        if (platform.isValid()) {
                            platform.removeAccount();
                        }
                    }
                }
            }
        }
    }

    public TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The account is valid only at exactly 11 characters, for example an 11-digit phone
            // number; 10 or 12 disables login.
            if (s.length() == 11) {
                accountValid = true;
            } else {
                accountValid = false;
            }
            if (accountValid && passwordValid) {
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
            if (s.length() > 0) {
                passwordValid = true;
            } else {
                passwordValid = false;
            }
            // Both watchers recompute the combined condition, so the button reflects whichever
            // field changed last.
            if (accountValid && passwordValid) {
                loginButton.setBackgroundResource(R.drawable.general_btn_selector);
                loginButton.setEnabled(true);
            } else {
                loginButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
                loginButton.setEnabled(false);
            }
        }
    };

    @Event(R.id.top_arrow_back)
    private void backClick(View view) {
        ClickUtils clickUtils = new ClickUtils();
        clickUtils.hideSoftInput(this);
        onBackPressed();
    }

    @Event(R.id.user_login_btn)
    private void userLoginClick(View view) {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        loadingDialog.show();
        loginPending = true;
        // The repository's reply returns to onHandleMessage as loginRequest.
        userModel.login(account, password, "1");
    }

    @Event(R.id.user_register_textview)
    private void registerClick(View view) {
        loginPending = true;
        ClickUtils clickUtils = new ClickUtils();
        clickUtils.hideSoftInput(this);
        Intent intent = new Intent(this, UserPhoneRegisterOne.class);
        intent.putExtra("tragetName", targetName);
        intent.putExtra("tragetBundle", targetBundle);
        startActivity(intent);
    }

    @Event(R.id.user_changepass_textview)
    private void upPassClick(View view) {
        loginPending = true;
        String phone = accountInput.getText().toString();
        // Empty input shows a prompt, and a length other than 11 shows a length warning. Otherwise
        // the first two characters must be 13, 15 or 18: for example "15012345678" gives "15",
        // which opens UserPhoneRegisterOne with the number passed as "accountnum".
        if (!"".equals(phone) && phone != null) {
            if (phone.length() != 11) {
                ToastHelper.getInstance().showToast("手机号长度应为11位！", instance);
            } else {
                String s2 = (String) phone.subSequence(0, 2);
                if ("13".equals(s2) || "15".equals(s2) || "18".equals(s2)) {
                    Intent intent = new Intent(this, UserPhoneRegisterOne.class);
                    intent.putExtra("tragetName", targetName);
                    intent.putExtra("tragetBundle", targetBundle);
                    intent.putExtra("accountnum", phone);
                    startActivity(intent);
                } else {
                    ToastHelper.getInstance().showToast(getString(R.string.user_phone_error), UserGroupLogin.this);
                }
            }
        } else {
            ToastHelper.getInstance().showToast("请输入手机号！", instance);
        }

    }

    @Event(R.id.user_sina_textview)
    private void sinaClick(View view) {
        ClickUtils clickUtils = new ClickUtils();
        clickUtils.hideSoftInput(this);
        authorizeThirdParty(SinaWeibo.NAME, "3");
    }

    @Event(R.id.user_qq_textview)
    private void qqClick(View view) {
        ClickUtils clickUtils = new ClickUtils();
        clickUtils.hideSoftInput(this);
        authorizeThirdParty(QQ.NAME, "2");
    }

    @Event(R.id.user_wechat_textview)
    private void wechatClick(View view) {
        ClickUtils clickUtils = new ClickUtils();
        clickUtils.hideSoftInput(this);
        try {
            // getPackageInfo throws when the package is absent, so the catch below shows the same
            // not-installed toast.
            PackageInfo info = getPackageManager().getPackageInfo("com.tencent.mm", 0);
            if (info == null) {
                ToastHelper.getInstance().showToast("您当前手机暂无安装微信客户端！", UserGroupLogin.this);
            } else {
                authorizeThirdParty(Wechat.NAME, "5");
            }
        } catch (Exception e) {
            ToastHelper.getInstance().showToast("您当前手机暂无安装微信客户端！", UserGroupLogin.this);
        }

    }

    /**
     * type is copied into userInfo on completion. Existing authorization cookies are cleared
     * first, and SSO is turned off before authorize. onComplete copies the id, nickname and icon
     * from the platform database into userInfo, then posts message 0 so onHandleMessage runs the
     * registration. onError and onCancel do nothing, so no dialog appears for those outcomes.
     */
    private void authorizeThirdParty(String plat, final String type) {
        loginPending = false;
        platform = ShareSDK.getPlatform(this, plat);
        if (platform.isValid()) {
            ShareSDK.removeCookieOnAuthorize(true);
        }
        platform.SSOSetting(false);
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform authorizedPlatform, int action, Throwable throwable) {

            }

            @Override
            public void onComplete(Platform authorizedPlatform, int action, HashMap<String, Object> res) {
                userInfo.setUserId(authorizedPlatform.getDb().getUserId());
                userInfo.setUserName(authorizedPlatform.getDb().get("nickname"));
                userInfo.setHeadUrl(authorizedPlatform.getDb().getUserIcon());
                userInfo.setType(type);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onCancel(Platform authorizedPlatform, int action) {

            }
        });
        platform.authorize();
    }

}
