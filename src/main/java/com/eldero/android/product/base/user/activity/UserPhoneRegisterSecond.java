/*
 * Second registration step: the user enters the SMS code, a password and its confirmation, and the
 * screen registers and then logs in with the phone passed from UserPhoneRegisterOne. handler13
 * handles three replies from UserRepository. A successful register reply triggers a login with the
 * same phone and password. A successful login reply saves the user info and closes the earlier
 * login and registration screens through their static instances. A successful send-code reply
 * restarts the resend countdown. The countdown also starts as soon as the screen is created,
 * because the previous screen has just sent a code.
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

@SuppressLint("HandlerLeak")
@ContentView(R.layout.user_phone_register_writepass)
public class UserPhoneRegisterSecond extends BaseActivity {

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
    @ViewInject(R.id.user_register_code)
    private EditTextWithDelete codeInput;
    @ViewInject(R.id.user_register_password)
    private EditTextWithDelete passwordInput;
    @ViewInject(R.id.user_register_confirm_password)
    private EditTextWithDelete confirmPasswordInput;
    @ViewInject(R.id.sendcode_btn)
    private Button sendCodeButton;
    @ViewInject(R.id.user_register_submit)
    private Button submitButton;

    private UserRepository model;
    public ProgressDialog progressDialog;// 等待progressDialog

    /**
     * phone comes from the Intent. password is stored at submit time because the follow-up login
     * inside handler13 reuses it.
     */
    private String phone = "";
    private String code = "";
    private String password = "";
    private String confirmPassword = "";

    /**
     * Updated by the three watchers; submit is enabled only while all three are true.
     */
    private boolean codeValid = false;
    private boolean passwordValid = false;
    private boolean confirmValid = false;

    /**
     * Unlike in UserPhoneLogin, no bundle is read or forwarded with the target.
     */
    private String targetName;//只登录，回调跳转activity
    public Handler handler13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initViews();
        initHandler();
        initListeners();
    }

    /**
     * 读取 Intent 传入的参数
     */
    @Override
    public void initView() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // If the extra is absent, phone becomes null and replaces the "" default.
                phone = intent.getStringExtra("phone");
                targetName = intent.getStringExtra("tragetName");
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

    @SuppressLint("HandlerLeak")
    public void initHandler() {
        handler13 = new Handler() {
            public void handleMessage(Message msg) {
                // On a successful register reply the dialog stays up; the login started next
                // dismisses it when its own reply arrives.
                if (msg.what == UserRepository.registerRequest) {
                    Bundle bundle = (Bundle) msg.obj;
                    // With a null Bundle nothing happens in this branch.
                    if (bundle != null) {
                        String result = bundle.getString("result");
                        String message = bundle.getString("message");
                        if ("true".equals(result)) {
                            // Logs in with the phone from the Intent and the password saved at
                            // submit.
                            model.login(phone, password, "1");
                        } else {
                            progressDialog.dismiss();
                            if (message != null && !"".equals(message)) {
                                ToastHelper.getInstance().showToast(message, UserPhoneRegisterSecond.this);
                            }
                        }
                    }
                } else if (msg.what == UserRepository.sendCodeRequest) {
                    // On success the button is disabled and greyed out until
                    // SendCodeTimer.onFinish enables it again.
                    String result = (String) msg.obj;
                    progressDialog.dismiss();
                    if ("true".equals(result)) {
                        sendCodeButton.setTextColor(Color.parseColor("#C8CED4"));
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setBackgroundResource(R.drawable.user_sendcode_btn_unclickable_selector);
                        // The timer field is null after onDestroy, so a late reply does not touch
                        // it.
                        if (countDownTimer != null) {
                            countDownTimer.start();
                        }
                    } else {
                        // On failure the button is enabled again at once, so the user can retry
                        // without waiting for the countdown.
                        sendCodeButton.setEnabled(true);
                        ToastHelper.getInstance().showToast(getString(R.string.user_gain_code_fail), UserPhoneRegisterSecond.this);
                    }
                } else if (msg.what == UserRepository.loginRequest) {
                    progressDialog.dismiss();
                    Bundle bundle = (Bundle) msg.obj;
                    String result = bundle.getString("result");
                    String message = bundle.getString("message");
                    UserInfoEntity userInfo = new UserInfoEntity();
                    userInfo = (UserInfoEntity) bundle.getSerializable("userInfoEntity");
                    if ("true".equals(result)) {
                        model.saveUserInfo(userInfo);
                        UserRepository.enabled = true;
                        new ClickUtils().hideSoftInput(UserPhoneRegisterSecond.this);
                        // The target is started without any bundle.
                        if (targetName != null && !"".equals(targetName)) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(getPackageName(), new String(targetName)));
                            startActivity(intent);
                        }
                        // Closes this screen and then, through the static instance fields, any
                        // earlier screens of the flow that are still alive, so going back does not
                        // return to login or registration.
                        finish();
                        if (UserPhoneRegisterOne.instance5 != null) {
                            UserPhoneRegisterOne.instance5.finish();
                        }
                        if (UserPhoneLogin.instance4 != null) {
                            UserPhoneLogin.instance4.finish();
                        }
                        if (UserGroupLogin.instance3 != null) {
                            UserGroupLogin.instance3.finish();
                        }
                    } else {
                        // Here the dialog is already dismissed and registration has already
                        // succeeded; only the server message is shown.
                        if (message != null && !"".equals(message)) {
                            ToastHelper.getInstance().showToast(message, UserPhoneRegisterSecond.this);
                        }
                    }
                } else {
                    // Any other message type only dismisses the dialog.
                    progressDialog.dismiss();
                }

            }
        };
    }

    public void initListeners() {
        // Repository replies go to handler13, which initHandler has just created.
        model = new UserRepository(UserPhoneRegisterSecond.this, handler13);
        // 60000 ms in total with a tick every 1000 ms. The timer starts immediately because the
        // code was requested on the previous screen.
        countDownTimer = new SendCodeTimer(60000, 1000);
        countDownTimer.start();
        codeInput.addTextChangedListener(codeWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        confirmPasswordInput.addTextChangedListener(confirmWatcher);
    }

    @Override
    protected void onDestroy() {
        // The timer is held in a static field, so it is cancelled and cleared here; otherwise its
        // callbacks would keep updating this destroyed screen's button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Event(R.id.top_back_rl)
    private void top_back_rlClick(View view) {
        onBackPressed();
    }

    @Event(R.id.sendcode_btn)
    private void sendcode_btnClick(View view) {
        if (!ClickUtils.isFastDoubleClick()) {
            progressDialog.show();
            // Disabled right away to block repeat sends while waiting. handler13 enables it again
            // on failure; on success the timer does.
            sendCodeButton.setEnabled(false);

            model.sendSmsCode(phone);
        }
    }

    /**
     * 输入框监听
     */
    public TextWatcher codeWatcher = new TextWatcher() {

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
            // Codes must be exactly 6 characters long; 5 or 7 keeps submit disabled.
            if (s.length() == 6) {
                codeValid = true;
            } else {
                codeValid = false;
            }
            if (codeValid && passwordValid && confirmValid) {
                submitButton.setBackgroundResource(R.drawable.general_btn_selector);
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
                submitButton.setEnabled(false);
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
            // Any non-empty password counts; there is no length rule.
            if (s.length() > 0) {
                passwordValid = true;
            } else {
                passwordValid = false;
            }
            if (codeValid && passwordValid && confirmValid) {
                submitButton.setBackgroundResource(R.drawable.general_btn_selector);
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
                submitButton.setEnabled(false);
            }
        }
    };

    /**
     * 输入框监听
     */
    public TextWatcher confirmWatcher = new TextWatcher() {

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
            // Only emptiness is checked here; equality with the password is checked on submit.
            if (s.length() > 0) {
                confirmValid = true;
            } else {
                confirmValid = false;
            }
            if (codeValid && passwordValid && confirmValid) {
                submitButton.setBackgroundResource(R.drawable.general_btn_selector);
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
                submitButton.setEnabled(false);
            }
        }
    };

    @Event(R.id.user_register_submit)
    private void user_register_submitClick(View view) {
        if (!ClickUtils.isFastDoubleClick()) {
            code = codeInput.getText().toString();
            password = passwordInput.getText().toString();
            confirmPassword = confirmPasswordInput.getText().toString();
            // A mismatch shows a toast and sends nothing; the fields stay as typed.
            if (!password.equals(confirmPassword)) {
                ToastHelper.getInstance().showToast(getString(R.string.user_confirm_password_fail), UserPhoneRegisterSecond.this);
            } else {
                progressDialog.show();
                // The phone number serves as both user id and phone. Type "1" matches the value
                // the follow-up login sends.
                UserInfoEntity userInfo = new UserInfoEntity();
                userInfo.setType("1");
                userInfo.setUserId(phone);
                userInfo.setPassword(password);
                userInfo.setCode(code);
                userInfo.setPhone(phone);
                model.register(userInfo);
            }
        }
    }

    /**
     * 定时器，获取验证码
     */
    public static SendCodeTimer countDownTimer;

    /**
     * An inner class, so its callbacks use this activity's resources and sendCodeButton directly.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Loads a colour selector from an XML resource to restore the button's state-dependent
            // text colour, which the send-code success path replaced with a fixed colour.
            XmlResourceParser xml = getResources().getXml(R.drawable.user_sendcode_text_selector);// 得到XmlPullParser对象
            ColorStateList csl = null;
            try {
                csl = ColorStateList.createFromXml(getResources(), xml);
                sendCodeButton.setTextColor(csl);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The parser is closed whether or not parsing succeeded.
                xml.close();
            }
            // The button is enabled again even if the colour could not be loaded.
            sendCodeButton.setText(R.string.user_phone_register_regain_code);
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.user_sendcode_btn_selector);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59999 ms left shows 59 and 1500 ms shows 1.
            sendCodeButton.setText((millisUntilFinished / 1000) + " 秒后重发");
        }
    }

}
