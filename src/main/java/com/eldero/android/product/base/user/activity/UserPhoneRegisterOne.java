/*
 * First step of both registration and password reset: it collects an 11-digit phone number and
 * asks UserRepository to send an SMS code. An empty or missing "accountnum" extra means
 * registration, with an editable field. A non-empty one means reset, with the number prefilled and
 * locked. When handler12 gets a "true" reply, the screen opens UserPhoneRegisterSecond for
 * registration or UserPhoneUpdatePass for reset, forwarding the phone and the target extras. The
 * static instance5 lets UserPhoneRegisterSecond close this screen once registration and login
 * succeed.
 */
package com.eldero.android.product.base.user.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import com.eldero.android.platform.widget.EditTextWithDelete;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.user.model.UserRepository;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("HandlerLeak")
@ContentView(R.layout.user_phone_register_writephone)
public class UserPhoneRegisterOne extends BaseActivity {

    /**
     * Cleared in onDestroy only while it still refers to this object, so a newer instance keeps
     * its reference.
     */
    public static UserPhoneRegisterOne instance5 = null;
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
    @ViewInject(R.id.user_register_phone)
    private EditTextWithDelete phoneInput;
    @ViewInject(R.id.user_sendcode_btn)
    private Button sendCodeButton;
    private UserRepository model;
    public ProgressDialog progressDialog;// 等待progressDialog
    public Handler handler12;
    /**
     * Set from the field on each accepted send tap and forwarded as "phone" to the next screen.
     */
    private String phone = "";
    private String targetName;//只登录，回调跳转activity
    private Bundle targetBundle;
    private String accountNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance5 = UserPhoneRegisterOne.this;
        initView();
        initViews();
        initHandler();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance5 == this) {
            instance5 = null;
        }
    }

    /**
     * 读取 Intent 传入的参数
     */
    @Override
    public void initView() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                targetName = intent.getStringExtra("tragetName");
                accountNum = intent.getStringExtra("accountnum");
                targetBundle = intent.getBundleExtra("tragetBundle");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Reset mode: setKeyListener(null) blocks typing while still showing the prefilled number.
        if ("".equals(accountNum) || accountNum == null) {
            titleView.setText(getString(R.string.user_register_title));
        } else {
            titleView.setText("获 取");
            phoneInput.setText(accountNum);
            phoneInput.setKeyListener(null);
        }
        titleView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        backLayout.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    @SuppressLint("HandlerLeak")
    public void initHandler() {
        handler12 = new Handler() {
            public void handleMessage(Message msg) {
                // Dismissed for every message before its type is checked.
                progressDialog.dismiss();
                if (msg.what == UserRepository.sendCodeRequest) {
                    // A send-code reply carries a plain String, not the Bundle that login replies
                    // use.
                    String result = (String) msg.obj;
                    if ("true".equals(result)) {
                        Intent intent;
                        // Uses the same accountNum test as initViews, so the mode stays fixed for
                        // the life of this activity.
                        if ("".equals(accountNum) || accountNum == null) {
                            intent = new Intent(UserPhoneRegisterOne.this, UserPhoneRegisterSecond.class);
                        } else {
                            intent = new Intent(UserPhoneRegisterOne.this, UserPhoneUpdatePass.class);
                        }
                        intent.putExtra("phone", phone);
                        intent.putExtra("tragetName", targetName);
                        intent.putExtra("tragetBundle", targetBundle);
                        // This screen stays on the back stack; UserPhoneRegisterSecond finishes it
                        // through instance5 after a successful registration.
                        startActivity(intent);
                    } else {
                        ToastHelper.getInstance().showToast(getString(R.string.user_gain_code_fail), UserPhoneRegisterOne.this);
                    }
                }

            }
        };
    }

    private void initListeners() {
        // Built after initHandler, so replies go to handler12.
        model = new UserRepository(UserPhoneRegisterOne.this, handler12);
        // In registration mode the watcher drives the button. In reset mode no watcher is added,
        // and the button is enabled once here, only if the prefilled text is 11 characters long.
        if ("".equals(accountNum) || accountNum == null) {
            phoneInput.addTextChangedListener(phoneWatcher);
        } else {
            if (phoneInput.length() == 11) {
                phoneInput.setFocusable(false);
                phoneInput.setEnabled(false);
                // Clears all compound drawables, so the locked field shows no icons.
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                sendCodeButton.setBackgroundResource(R.drawable.general_btn_selector);
                sendCodeButton.setEnabled(true);
            }
        }
    }

    @Event(R.id.top_back_rl)
    private void top_back_rlClick(View view) {
        onBackPressed();
    }

    /**
     * 输入框监听
     */
    public TextWatcher phoneWatcher = new TextWatcher() {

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
            // Only the length is checked here; the prefix rule is applied when the button is
            // clicked.
            if (s.length() == 11) {
                sendCodeButton.setBackgroundResource(R.drawable.general_btn_selector);
                sendCodeButton.setEnabled(true);
            } else {
                sendCodeButton.setBackgroundResource(R.drawable.user_btn_unclickable_selector);
                sendCodeButton.setEnabled(false);
            }
        }
    };

    @Event(R.id.user_sendcode_btn)
    private void user_sendcode_btnClick(View view) {
        // isFastDoubleClick filters out rapid repeat taps, so one tap sends one request.
        if (!com.eldero.android.platform.util.ClickUtils.isFastDoubleClick()) {
            phone = phoneInput.getText().toString();
            // The button is enabled only at 11 characters, so taking the first two is within
            // bounds. For example, "13912345678" gives "13" and is sent, while "12912345678" gives
            // "12" and shows the error toast.
            String prefix = (String) phone.subSequence(0, 2);
            if ("13".equals(prefix) || "15".equals(prefix) || "18".equals(prefix)) {
                // The dialog stays up until handler12 receives a reply.
                progressDialog.show();
                model.sendSmsCode(phone);
            } else {
                ToastHelper.getInstance().showToast(getString(R.string.user_phone_error), UserPhoneRegisterOne.this);
            }
        }
    }
}
