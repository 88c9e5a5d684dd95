/*
 * Runs the password reset screen for the login id passed in the launching intent. The user first
 * requests a verification code, then enters a 6-character code and a non-empty password and
 * submits. After a successful update the screen logs in again with the new password and forwards
 * to an optional target activity. Clicks call UserRepository methods, and their replies come back
 * to handler10 as messages keyed by the repository's request constants. handler10 then drives the
 * progress dialog, the resend countdown and the chained login. The two text watchers share
 * validity flags that together enable the submit button.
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

@ContentView(R.layout.user_common_update_pass)
public class UserCommonUpdatePass extends BaseActivity {
    /**
     * loginId starts empty but becomes null if the intent lacks the "loginid" extra, because
     * getStringExtra returns null then. password holds the value captured at submit, so the
     * automatic login after a successful update uses exactly what was sent.
     */
    private String loginId = "", code = "", password = "", targetName;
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
    @ViewInject(R.id.user_loginname)
    private TextView loginNameView;
    @ViewInject(R.id.user_register_code)
    public EditTextWithDelete codeInput;
    @ViewInject(R.id.user_register_password)
    public EditTextWithDelete passwordInput;
    @ViewInject(R.id.sendcode_btn)
    public Button sendCodeButton;
    @ViewInject(R.id.user_register_submit)
    public Button submitButton;
    public static UserCommonUpdatePass instance2 = null;
    /**
     * Each flag is written only by its own text watcher, and both watchers read both flags, so
     * submit is enabled only while both are true.
     */
    private boolean codeValid = false, passwordValid = false;
    private UserRepository userModel;
    /**
     * Static, and replaced by every instance in initComponents. It is started only after a
     * successful code request and cancelled in onDestroy.
     */
    public static SendCodeTimer codeTimer;
    public ProgressDialog progressDialog;
    /**
     * Receives every UserRepository reply for this screen, because initComponents passes it to the
     * repository.
     */
    public Handler handler10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in a static field that onDestroy clears while it still refers to this activity.
        instance2 = this;
        // Order matters: initView reads the extras before initViews shows loginId, and initHandler
        // must create handler10 before initComponents hands it to UserRepository.
        initView();
        initViews();
        initHandler();
        initComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued replies keeps handleMessage from touching views and dialogs of a
        // destroyed activity.
        handler10.removeCallbacksAndMessages(null);
        // Only the instance still registered clears the static reference and stops the timer, so
        // destroying an older instance leaves a newer one's countdown running.
        if (instance2 == this) {
            instance2 = null;
            codeTimer.cancel();
        }
    }

    /**
     * 读取传入的参数
     */
    @Override
    public void initView() {
        // Any exception while reading extras is printed and leaves loginId and targetName at their
        // current values.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                loginId = intent.getStringExtra("loginid");
                targetName = intent.getStringExtra("tragetName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视图初始化
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        titleView.setText(R.string.user_common_updatepass);
        titleView.setVisibility(View.VISIBLE);
        loginNameView.setText(loginId);
        iconView.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        backLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 处理修改密码、获取验证码和登录的回调
     */
    @SuppressLint("HandlerLeak")
    public void initHandler() {
        handler10 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Update reply: msg.obj is a Bundle with "result" and "message". On "true" the
                // progress dialog stays up and a login is issued, and the loginRequest branch
                // dismisses it later. On any other result the dialog is dismissed and a non-empty
                // message is shown.
                if (msg.what == UserRepository.updateInfoRequest) {
                    Bundle bundle = (Bundle) msg.obj;
                    if (bundle != null) {
                        String result = bundle.getString("result");
                        String message = bundle.getString("message");
                        if ("true".equals(result)) {
                            ToastHelper.getInstance().showToast("修改密码成功", instance);
                            // Logs in with the same loginId and the password captured at submit;
                            // the reply returns here as loginRequest.
                            userModel.login(loginId, password, "0");
                        } else {
                            progressDialog.dismiss();
                            if (message != null && !"".equals(message)) {
                                ToastHelper.getInstance().showToast(message, UserCommonUpdatePass.this);
                            }
                        }
                    }
                } else if (msg.what == UserRepository.checkCodeRequest) {
                    String message = (String) msg.obj;
                    progressDialog.dismiss();
                    if ("true".equals(message)) {
                        sendCodeButton.setTextColor(Color.parseColor("#C8CED4"));
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setBackgroundResource(R.drawable.user_sendcode_btn_unclickable_selector);
                        codeTimer.start();
                    } else {
                        sendCodeButton.setEnabled(true);
                        ToastHelper.getInstance().showToast(getString(R.string.user_gain_code_fail), UserCommonUpdatePass.this);
                    }

                } else if (msg.what == UserRepository.loginRequest) {
                    progressDialog.dismiss();
                    Bundle bundle = (Bundle) msg.obj;
                    String result = bundle.getString("result");
                    String message1 = bundle.getString("message");
                    UserInfoEntity userInfoEntity = new UserInfoEntity();
                    userInfoEntity = (UserInfoEntity) bundle.getSerializable("userInfoEntity");
                    if ("true".equals(result)) {
                        userModel.saveUserInfo(userInfoEntity);
                        UserRepository.enabled = true;
                        ClickUtils clickUtils = new ClickUtils();
                        clickUtils.hideSoftInput(UserCommonUpdatePass.this);
                        if (targetName != null && !"".equals(targetName)) {
                            Intent intent = new Intent();
                            // targetName is treated as a class name inside this app's package.
                            intent.setComponent(new ComponentName(getPackageName(), new String(targetName)));
                            startActivity(intent);

                        }
                        // Besides this screen, any registration or login screen whose static
                        // instance is still set is finished, so none of them stays in the back
                        // stack.
                        finish();

                        if (UserPhoneRegisterOne.instance5 != null) {
                            UserPhoneRegisterOne.instance5.finish();
                        }
                        if (UserPhoneLogin.instance4 != null) {
                            UserPhoneLogin.instance4.finish();
                        }
                        if (UserCommonLogin.current != null) {
                            UserCommonLogin.current.finish();
                        }
                        if (UserGroupLogin.instance3 != null) {
                            UserGroupLogin.instance3.finish();
                        }
                    } else {
                        if (message1 != null && !"".equals(message1)) {
                            ToastHelper.getInstance().showToast(message1, UserCommonUpdatePass.this);
                        }
                    }
                } else {
                    // Replies of any other kind only close the progress dialog.
                    progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * 初始化组件及控件事件
     */
    public void initComponents() {
        loginNameView.setOnKeyListener(null);
        userModel = new UserRepository(this, handler10);
        // Runs 60000 ms in total with a tick every 1000 ms, which gives about 60 label updates
        // before onFinish restores the button.
        codeTimer = new SendCodeTimer(60000, 1000);
        sendCodeButton.setEnabled(true);
        sendCodeButton.setBackgroundResource(R.drawable.user_sendcode_btn_selector);
        codeInput.addTextChangedListener(codeWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    @Event(R.id.top_back_rl)
    private void top_back_rlClick(View view) {
        onBackPressed();
    }

    @Event(R.id.sendcode_btn)
    private void sendcode_btnClick(View view) {
        // Rapid repeat taps are ignored, so only one code request is sent.
        if (!ClickUtils.isFastDoubleClick()) {
            progressDialog.show();
            // The button stays disabled until the checkCodeRequest reply re-enables it on failure,
            // or until the countdown finishes after success.
            sendCodeButton.setEnabled(false);
            userModel.verifyCode(loginId);
        }
    }

    @Event(R.id.user_register_submit)
    private void user_register_submitClick(View view) {
        if (!ClickUtils.isFastDoubleClick()) {
            // Captured into fields so the handler's automatic login can reuse the password.
            code = codeInput.getText().toString();
            password = passwordInput.getText().toString();
            progressDialog.show();
            UserInfoEntity updateInfo = new UserInfoEntity();
            // Sends loginId as the user id together with the code and the new password; the reply
            // arrives as updateInfoRequest.
            updateInfo.setType("0");
            updateInfo.setUserId(loginId);
            updateInfo.setPassword(password);
            updateInfo.setCode(code);
            updateInfo.setPhone("");
            userModel.updateUserInfo(updateInfo);
        }
    }

    public TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only exactly 6 characters count as valid: 5 or 7 characters disable submit.
            if (s.length() == 6) {
                codeValid = true;
            } else {
                codeValid = false;
            }
            // Both watchers re-evaluate the combined condition, so the field edited last decides
            // the button state.
            if (codeValid && passwordValid) {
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
            // Any non-empty password is accepted; clearing the field disables submit.
            if (s.length() > 0) {
                passwordValid = true;
            } else {
                passwordValid = false;
            }
            if (codeValid && passwordValid) {
                submitButton.setBackgroundResource(R.drawable.general_btn_selector);
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
                submitButton.setEnabled(false);
            }
        }
    };

    /**
     * 发送验证码计时器
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Rebuilds the text colour from a colour-state XML. The parser is closed in finally
            // even if parsing fails, and in that case the button is still re-enabled below with
            // its grey colour.
            XmlResourceParser xpp = getResources().getXml(R.drawable.user_sendcode_text_selector);
            try {
                ColorStateList csl = ColorStateList.createFromXml(getResources(), xpp);
                sendCodeButton.setTextColor(csl);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                xpp.close();
            }
            sendCodeButton.setText(R.string.user_phone_register_regain_code);
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.user_sendcode_btn_selector);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 59999 ms left the label shows 59.
            sendCodeButton.setText((millisUntilFinished / 1000) + " 秒后重发");
        }

    }

}
