/*
 * Runs the email sign-up form and, once the server accepts the account, signs in with the same
 * credentials and closes the sign-up flow. Four text watchers share flags so the submit button is
 * enabled only when the email and confirmation are non-empty, the password has at least 6
 * characters and the nickname has 4 to 14. Submission checks the email pattern and that both
 * passwords match, then calls UserRepository.register. Replies arrive on one Handler: a successful
 * register reply triggers userModel.login. The login reply saves the user, opens the target screen
 * and finishes this screen together with any open UserPhoneRegisterOne and UserCommonLogin
 * instances.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.user_common_register)
public class UserCommonRegister extends BaseActivity {

    @ViewInject(R.id.top_left_real_back)
    private RelativeLayout topLeftBackLayout;//返回
    @ViewInject(R.id.top_left_real_message)
    private RelativeLayout topLeftMessageLayout;//消息
    @ViewInject(R.id.top_search_rl)
    private RelativeLayout topSearchLayout;//搜索
    @ViewInject(R.id.iv_icon)
    private ImageView iconImage;//标题图标
    @ViewInject(R.id.top_title_text)
    private TextView titleText;//标题文本
    @ViewInject(R.id.user_register_email)
    private EditTextWithDelete emailInput;//邮箱账号输入框
    @ViewInject(R.id.user_register_password)
    private EditTextWithDelete passwordInput;//密碼输入框
    @ViewInject(R.id.user_register_confirm_password)
    private EditTextWithDelete confirmPasswordInput;//确认密码输入框
    @ViewInject(R.id.user_register_nickname)
    private EditTextWithDelete nicknameInput;//昵称输入框
    @ViewInject(R.id.user_register_submit)
    private Button submitButton;//注册按钮
    private UserRepository userModel;
    /**
     * Filled on submit and kept so the login that follows a successful registration reuses the
     * exact email and password that were registered.
     */
    private String email = "";
    private String password = "";
    private String nickname = "";
    private String confirmPassword = "";
    private String targetName;
    private Bundle targetBundle;
    public Handler handler;
    public ProgressDialog progressDialog;
    /**
     * Each flag reflects one field; every watcher rewrites its own flag and recomputes the button
     * from all four, so typing order does not matter.
     */
    private boolean emailFilled = false;
    private boolean passwordLengthOk = false;
    private boolean nicknameLengthOk = false;
    private boolean confirmFilled = false;

    public TextWatcher emailWatcher = new TextWatcher() {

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
                emailFilled = true;
            } else {
                emailFilled = false;
            }
            if (emailFilled && passwordLengthOk && nicknameLengthOk && confirmFilled) {
                submitButton.setBackgroundResource(R.drawable.general_btn_selector);
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
                submitButton.setEnabled(false);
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
            // Example: 5 characters leaves the button disabled; 6 enables it once the other three
            // flags are also set.
            if (length >= 6) {
                passwordLengthOk = true;
            } else {
                passwordLengthOk = false;
            }
            if (emailFilled && passwordLengthOk && nicknameLengthOk && confirmFilled) {
                submitButton.setBackgroundResource(R.drawable.general_btn_selector);
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
                submitButton.setEnabled(false);
            }
        }
    };
    public TextWatcher nicknameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            // Inclusive range: 3 characters fails, 4 and 14 pass, 15 fails.
            if (length >= 4 && length <= 14) {
                nicknameLengthOk = true;
            } else {
                nicknameLengthOk = false;
            }
            if (emailFilled && passwordLengthOk && nicknameLengthOk && confirmFilled) {
                submitButton.setBackgroundResource(R.drawable.general_btn_selector);
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
                submitButton.setEnabled(false);
            }
        }
    };
    public TextWatcher confirmWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            // Only presence is checked here; equality with the password is tested on submit.
            if (length > 0) {
                confirmFilled = true;
            } else {
                confirmFilled = false;
            }
            if (emailFilled && passwordLengthOk && nicknameLengthOk && confirmFilled) {
                submitButton.setBackgroundResource(R.drawable.general_btn_selector);
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
                submitButton.setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the handler must exist before initModelAndListeners passes it to the
        // UserRepository constructor.
        initView();
        initViews();
        this.initHandler();
        this.initModelAndListeners();
    }

    @Override
    public void initView() {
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
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.please_wait));
        this.titleText.setText(R.string.user_register_title);
        this.titleText.setVisibility(View.VISIBLE);
        this.iconImage.setVisibility(View.GONE);
        this.topLeftMessageLayout.setVisibility(View.GONE);
        this.topSearchLayout.setVisibility(View.GONE);
        this.topLeftBackLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("HandlerLeak")
    public void initHandler() {
        this.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A successful registration leaves the progress dialog showing and chains straight
                // into login, so the user sees one wait for both requests.
                if (msg.what == UserRepository.registerRequest) {
                    Bundle bundle = (Bundle) msg.obj;
                    if (bundle != null) {
                        String result = bundle.getString("result");
                        String message = bundle.getString("message");
                        if ("true".equals(result)) {
                            // Uses the email and password captured on submit, not the current
                            // field text, so edits made while waiting do not change the
                            // credentials.
                            userModel.login(email, password, "0");
                        } else {
                            progressDialog.dismiss();
                            if (message != null && !"".equals(message)) {
                                ToastHelper.getInstance().showToast(message, UserCommonRegister.this);
                            }
                        }
                    }
                } else if (msg.what == UserRepository.loginRequest) {
                    // Dismissed here because the dialog stayed open from the register request.
                    progressDialog.dismiss();
                    Bundle bundle = (Bundle) msg.obj;
                    String result = bundle.getString("result");
                    String message = bundle.getString("message");
                    UserInfoEntity userInfoEntity = new UserInfoEntity();
                    userInfoEntity = (UserInfoEntity) bundle.getSerializable("userInfoEntity");
                    if ("true".equals(result)) {
                        // Same success handling as UserCommonLogin: save the user, set
                        // UserRepository.enabled, then open targetName inside this app's package
                        // if one was given.
                        userModel.saveUserInfo(userInfoEntity);
                        UserRepository.enabled = true;
                        //登录成功后跳转到目标页面
                        if (targetName == null || "".equals(targetName)) {

                        } else {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(getPackageName(), new String(targetName)));
                            intent.putExtra("tragetBundle", targetBundle);
                            startActivity(intent);
                        }
                        // Closes this screen and, through their static references, the phone
                        // sign-up and login screens, so back navigation does not return to them.
                        finish();
                        if (UserPhoneRegisterOne.instance5 != null) {
                            UserPhoneRegisterOne.instance5.finish();
                        }
                        if (UserCommonLogin.current != null) {
                            UserCommonLogin.current.finish();
                        }
                    } else {
                        // On login failure the screen stays open even though registration has
                        // already succeeded; only the message is shown.
                        if (message != null && !"".equals(message)) {
                            ToastHelper.getInstance().showToast(message, UserCommonRegister.this);
                        }
                    }
                } else {
                    // Any other message code only closes the dialog.
                    progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * 监听初始化
     */
    public void initModelAndListeners() {
        userModel = new UserRepository(this, handler);
        emailInput.addTextChangedListener(emailWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        nicknameInput.addTextChangedListener(nicknameWatcher);
        confirmPasswordInput.addTextChangedListener(confirmWatcher);
    }

    /**
     * 返回
     */
    @Event(R.id.top_left_real_back)
    private void top_back_rlClick(View v) {
        onBackPressed();
    }

    /**
     * 注册
     */
    @Event(R.id.user_register_submit)
    private void user_register_submitClick(View v) {
        // Clicks that ClickUtils.isFastDoubleClick reports as too quick are ignored, so a quick
        // double tap sends one registration.
        if (!ClickUtils.isFastDoubleClick()) {
            email = emailInput.getText().toString();
            password = passwordInput.getText().toString();
            nickname = nicknameInput.getText().toString();
            confirmPassword = confirmPasswordInput.getText().toString();
            // Format is checked before password equality, so a bad email is reported even when the
            // passwords also differ.
            if (!isValidEmail(email)) {
                ToastHelper.getInstance().showToast("邮箱格式不正确", UserCommonRegister.this);
            } else if (!password.equals(confirmPassword)) {
                ToastHelper.getInstance().showToast("两次输入的密码不一样", UserCommonRegister.this);
            } else {
                progressDialog.show();
                // The email doubles as the user id and the nickname is sent as the user name; the
                // type is "0", the same value passed to login.
                UserInfoEntity info = new UserInfoEntity();
                info.setType("0");
                info.setUserId(email);
                info.setPassword(password);
                info.setUserName(nickname);
                info.setEmail(email);
                userModel.register(info);
            }

        }
    }

    /**
     * 验证电子邮件格式
     */
    public boolean isValidEmail(String email) {
        boolean isValid = false;
        String expression = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
}
