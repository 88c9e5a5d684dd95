/*
 * Phone-number login screen. It reads an optional target activity name and bundle from the
 * launching Intent. The login button is enabled only while the account field holds exactly 11
 * characters and the password is non-empty. UserRepository sends its reply to handler11; on a
 * "true" result the user info is saved, the repository's enabled flag is set, any target activity
 * is started, and the screen finishes. The static instance4 lets UserPhoneRegisterSecond close
 * this screen after a successful sign-up. onCreate must run initHandler before initListeners,
 * because the repository is built with the handler.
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

@SuppressLint("HandlerLeak")
@ContentView(R.layout.user_phone_login)
public class UserPhoneLogin extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so an
     * older instance's teardown cannot wipe a newer one. UserPhoneRegisterSecond reads it to
     * finish this screen.
     */
    public static UserPhoneLogin instance4 = null;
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
    @ViewInject(R.id.user_login_account)
    private EditTextWithDelete accountInput;
    @ViewInject(R.id.user_login_password)
    private EditTextWithDelete passwordInput;
    @ViewInject(R.id.user_login_btn)
    private Button loginButton;
    private UserRepository model;
    private UserInfoEntity userInfo = new UserInfoEntity();

    /**
     * Written by the two watchers; the login button is enabled only while both are true.
     */
    private boolean accountValid = false;
    private boolean passwordValid = false;

    /**
     * Passed as the class name of a ComponentName in this app's package. Null or empty means the
     * screen simply finishes after login.
     */
    private String targetName;//只登录，回调跳转activity
    private Bundle targetBundle;
    public ProgressDialog progressDialog;// 等待progressDialog
    public Handler handler11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance4 = UserPhoneLogin.this;
        initView();
        initViews();
        initHandler();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending repository reply so that handleMessage, which dismisses the dialog and
        // may start activities, does not run after the screen is gone.
        handler11.removeCallbacksAndMessages(null);
        if (instance4 == this) {
            instance4 = null;
        }
    }

    /**
     * 读取 Intent 传入的参数
     */
    @Override
    public void initView() {
        // These keys must match the ones other screens put, including the register screens
        // launched below, which forward them again.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                targetName = intent.getStringExtra("tragetName");
                targetBundle = intent.getBundleExtra("tragetBundle");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        titleView.setText(R.string.user_login_title);
        titleView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        backLayout.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化消息处理器
     */
    public void initHandler() {
        handler11 = new Handler() {
            public void handleMessage(Message msg) {
                // Dismissed first for every message, so any reply ends the waiting state, not only
                // a login reply.
                progressDialog.dismiss();
                // 登录
                if (msg.what == UserRepository.loginRequest) {
                    // A login reply carries a Bundle with "result", "message" and
                    // "userInfoEntity". The server message is toasted whether or not the login
                    // succeeded.
                    Bundle bundle = (Bundle) msg.obj;
                    String result = bundle.getString("result");
                    String message = bundle.getString("message");
                    userInfo = (UserInfoEntity) bundle.getSerializable("userInfoEntity");

                    if (message != null && !"".equals(message)) {
                        ToastHelper.getInstance().showToast(message, UserPhoneLogin.this);
                    }
                    // Only the exact string "true" counts as success. Any other or missing result
                    // leaves the user on this screen with the fields intact.
                    if ("true".equals(result)) {
                        model.saveUserInfo(userInfo);
                        UserRepository.enabled = true;
                        new ClickUtils().hideSoftInput(UserPhoneLogin.this);
                        //回调
                        if (targetName != null && !"".equals(targetName)) {
                            Intent intent = new Intent();
                            // Starts the named activity and passes the same bundle on under
                            // "tragetBundle", so the destination receives what was handed to this
                            // screen.
                            intent.setComponent(new ComponentName(getPackageName(), new String(targetName)));
                            intent.putExtra("tragetBundle", targetBundle);
                            startActivity(intent);
                        }
                        // Finishes even when no target was given, which returns to the previous
                        // screen.
                        UserPhoneLogin.this.finish();
                    }
                }
            }
        };
    }


    private void initListeners() {
        // The repository posts its results to handler11, so the handler must already exist; this
        // is why initHandler runs first in onCreate.
        model = new UserRepository(UserPhoneLogin.this, handler11);
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    @Event(R.id.top_back_rl)
    private void top_back_rlClick(View view) {
        new ClickUtils().hideSoftInput(UserPhoneLogin.this);
        onBackPressed();
    }

    /**
     * 输入框监听
     */
    public TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Exactly 11 characters counts as a valid account. For example, typing the eleventh
            // digit sets accountValid to true and, if a password is present, enables login; a
            // twelfth character disables the button again.
            if (s.length() == 11) {
                accountValid = true;
            } else {
                accountValid = false;
            }

            // passwordWatcher applies the same rule, so whichever field changed last sets the
            // button state.
            if (accountValid && passwordValid) {
                loginButton.setBackgroundResource(R.drawable.general_btn_selector);
                loginButton.setEnabled(true);
            } else {
                loginButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
                loginButton.setEnabled(false);
            }
        }
    };
    /**
     * 输入框监听
     */
    public TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty password counts; there is no length or content rule here.
            if (s.length() > 0) {
                passwordValid = true;
            } else {
                passwordValid = false;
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

    @Event(R.id.user_login_btn)
    private void user_login_btnClick(View view) {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        // The dialog stays up until handler11 receives a message.
        progressDialog.show();
        // The same "1" is used by UserPhoneRegisterSecond, both for its follow-up login and as the
        // registration type.
        model.login(account, password, "1");
    }

    @Event(R.id.user_register_txt)
    private void user_register_txtClick(View view) {
        // An empty "accountnum" tells UserPhoneRegisterOne to run registration rather than
        // password reset.
        Intent intent = new Intent(UserPhoneLogin.this, UserPhoneRegisterOne.class);
        intent.putExtra("tragetName", targetName);
        intent.putExtra("tragetBundle", targetBundle);
        intent.putExtra("accountnum", "");
        startActivity(intent);
    }

    @Event(R.id.user_updatepass_txt)
    private void user_updatepass_txtClick(View view) {
        String accountnum = accountInput.getText().toString();
        // Checks the typed number before opening the code screen in reset mode. A non-empty
        // 11-character value is passed as "accountnum", and UserPhoneRegisterOne locks it into its
        // phone field.
        if ("".equals(accountnum) || accountnum == null) {
            ToastHelper.getInstance().showToast("请输入手机号！", instance);
        } else if (accountnum.length() != 11) {
            ToastHelper.getInstance().showToast("手机号长度应为11位！", instance);
        } else {
            Intent intent = new Intent(UserPhoneLogin.this, UserPhoneRegisterOne.class);
            intent.putExtra("tragetName", targetName);
            intent.putExtra("tragetBundle", targetBundle);
            intent.putExtra("accountnum", accountnum);
            startActivity(intent);
        }
    }

}
