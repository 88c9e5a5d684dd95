/*
 * Settings screen with a push-notification switch, a save-flow switch, a three-way font size
 * choice and a cache size line with a clear action. The two switch states live in the
 * "config_info" preferences, while font position and brightness values go through PreferenceUtils.
 * Each onResume rereads the preferences into the views and builds a new handler, published in the
 * static settingHandler so PushRegister and CacheManager can report back. Push results flip the
 * switch and persist it, while cache results update the size text or close the clearing dialog.
 * The push and clear progress dialogs are closed only from that handler, so they stay up until a
 * result message arrives.
 */
package com.eldero.android.product.application.control.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.application.control.receiver.PushRegister;
import com.eldero.android.product.application.request.CacheManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.product_onoff)
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded in initView from PreferenceUtils with defaults 222 and false when nothing is stored.
     */
    int brightnessValue;
    boolean brightnessNight;

    @ViewInject(R.id.push_chooseimg)
    private ImageView pushImage;
    @ViewInject(R.id.saveflow_chooseimg)
    private ImageView saveFlowImage;
    @ViewInject(R.id.clear_choosetxt)
    private TextView clearCacheText;

    /**
     * Boxed, but filled from getBoolean in initView, so both hold a value once initView has run
     * and the click handlers unbox them.
     */
    private Boolean pushOpen, saveFlowOpen;

    private SharedPreferences preferences;

    private MaterialDialog clearDialog, pushDialog;

    private CacheManager cacheTask;

    /**
     * Holds the handler built by the most recent initHandler call; it is handed to PushRegister
     * and CacheManager so their results come back here.
     */
    public static Handler settingHandler;

    /**
     * Records which handler this instance created, so onDestroy clears the static field only if it
     * still points at this instance's handler and leaves a newer instance's handler alone.
     */
    private Handler ownHandler;

    /**
     * Both steps run on every resume, so coming back from AboutUs rereads the preferences and
     * measures the cache again with a fresh handler and CacheManager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initView();
        initHandler();
    }

    @Override
    public void initView() {
        preferences = this.getSharedPreferences("config_info", MODE_PRIVATE);
        pushOpen = preferences.getBoolean("issetting_pushopen", false);
        saveFlowOpen = preferences.getBoolean("issetting_saveflowopen", false);
        brightnessValue = (Integer) PreferenceUtils.get(this, "brightnessvalue", 222);
        brightnessNight = (Boolean) PreferenceUtils.get(this, "brightnessnight", false);

        if (pushOpen) {
            pushImage.setImageResource(R.drawable.checkbox_setting_on);
        } else {
            pushImage.setImageResource(R.drawable.checkbox_setting_off);
        }
        if (saveFlowOpen) {
            saveFlowImage.setImageResource(R.drawable.checkbox_setting_on);
        } else {
            saveFlowImage.setImageResource(R.drawable.checkbox_setting_off);
        }
        // The font choices use the View.OnClickListener path below, while the other rows are bound
        // through @Event annotations.
        updateFontButtons();
        smallFontText.setOnClickListener(this);
        mediumFontText.setOnClickListener(this);
        largeFontText.setOnClickListener(this);
    }

    @ViewInject(R.id.xiao)  private TextView  smallFontText;
    @ViewInject(R.id.zhong) private TextView  mediumFontText;
    @ViewInject(R.id.da)    private TextView  largeFontText;

    private void initHandler() {
        settingHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Code 111 turns push off and code 0 turns it on, each closing pushDialog and
                // storing the new state; code 1 carries the cache size text in msg.obj; code 789
                // closes the clearing dialog and asks CacheManager to measure again.
                switch (msg.what) {
                    case 111:
                        pushDialog.dismiss();
                        pushImage.setImageResource(R.drawable.checkbox_setting_off);
                        pushOpen = false;
                        // commit writes synchronously, so the stored flag already matches the icon
                        // when a later initView reads it.
                        preferences.edit().putBoolean("issetting_pushopen", pushOpen).commit();
                        break;
                    case 0:
                        pushDialog.dismiss();
                        pushImage.setImageResource(R.drawable.checkbox_setting_on);
                        pushOpen = true;
                        preferences.edit().putBoolean("issetting_pushopen", pushOpen).commit();
                        break;
                    case 1:
                        clearCacheText.setText((String) msg.obj);
                        break;
                    case 789:
                        clearDialog.dismiss();
                        cacheTask.calculateCacheSize();
                        break;
                    default:
                        break;
                }
            }
        };
        ownHandler = settingHandler;
        // The CacheManager is built with the new handler, so its size and clear results arrive on
        // this handler.
        cacheTask = new CacheManager(settingHandler);
        cacheTask.calculateCacheSize();
    }

    @Override
    protected void onDestroy() {
        if (ownHandler != null) {
            // Dropping pending messages first keeps the handler from touching dialogs or views of
            // an activity that is going away.
            ownHandler.removeCallbacksAndMessages(null);
            if (settingHandler == ownHandler) {
                settingHandler = null;
            }
            ownHandler = null;
        }
        super.onDestroy();
    }

    @Event(R.id.back_r1)
    private void backClick(View v) {
        this.onBackPressed();
    }

    @Event(R.id.aboutus_r1)
    private void aboutus_r1Click(View v) {
        if (!ClickUtils.isFastDoubleClick()) {
            Intent intent = new Intent();
            intent.setClass(SettingActivity.this, AboutUs.class);
            startActivity(intent);
        }
    }

    @Event(R.id.clear_r1)
    private void clear_r1Click(View v) {
        if (!ClickUtils.isFastDoubleClick()) {
            // An empty size text is taken to mean the cache is already empty, so only a toast is
            // shown and no clearing task starts.
            if (TextUtils.isEmpty(String.valueOf(clearCacheText.getText()))) {
                Toast.makeText(SettingActivity.this, "缓存已清空", Toast.LENGTH_SHORT).show();
                return;
            }
            // The non-cancelable progress dialog stays up until message 789 dismisses it.
            clearDialog = new MaterialDialog.Builder(SettingActivity.this).theme(Theme.LIGHT).content(R.string.please_wait_clear).progress(true, 0).cancelable(false).show();
            cacheTask.new ClearCacheTask().execute();
        }
    }

    @Event(R.id.push_r1)
    private void pushClick(View v) {
        if (!ClickUtils.isFastDoubleClick()) {
            // The PushRegister is built with the current handler before the static register or
            // unregister call. The icon and pushOpen change only when the handler gets the result,
            // not here.
            new PushRegister(settingHandler, instance);
            pushDialog = new MaterialDialog.Builder(SettingActivity.this).theme(Theme.LIGHT).content("正在切换中.....请等待!!").progress(true, 0).cancelable(false).show();
            // The direction follows the current state: on leads to unregister, off leads to
            // register.
            if (pushOpen) { // 解除注册
                PushRegister.unregister();
            } else { // 注册
                PushRegister.register();
            }
        }
    }

    @Event(R.id.saveflow_r1)
    private void saveflowClick(View v) {
        if (!ClickUtils.isFastDoubleClick()) {
            // Unlike push, this switch changes at once with no async step, so the icon, the field
            // and the stored flag are updated together.
            if (saveFlowOpen) { // 关闭省流量模式
                saveFlowImage.setImageResource(R.drawable.checkbox_setting_off);
                saveFlowOpen = false;
                preferences.edit().putBoolean("issetting_saveflowopen", saveFlowOpen).commit();
            } else { // 开启省流量模式
                saveFlowImage.setImageResource(R.drawable.checkbox_setting_on);
                saveFlowOpen = true;
                preferences.edit().putBoolean("issetting_saveflowopen", saveFlowOpen).commit();
            }
        }
    }

    /**
     * font_pos 0 highlights the large button, 1 (the default) the medium one and 2 the small one.
     * The chosen button gets the select background and white text, and the other two get the plain
     * background and theme-colored text. Any other stored value leaves the buttons as they are.
     */
    private void updateFontButtons() {
        int pos = (Integer) PreferenceUtils.get(this, "font_pos", 1);
        switch (pos) {
            case 0:
                smallFontText.setBackgroundResource(R.drawable.product_center_btn_bg);
                mediumFontText.setBackgroundResource(R.drawable.product_center_btn_bg);
                // The color resource is read as a string and parsed, so the resource must be in a
                // form Color.parseColor accepts.
                smallFontText.setTextColor(Color.parseColor(getString(R.color.app_theme_color)));
                mediumFontText.setTextColor(Color.parseColor(getString(R.color.app_theme_color)));

                largeFontText.setBackgroundResource(R.drawable.product_center_btn_bg_select);
                largeFontText.setTextColor(Color.parseColor(getString(R.color.white)));
                break;
            case 1:
                smallFontText.setBackgroundResource(R.drawable.product_center_btn_bg);
                smallFontText.setTextColor(Color.parseColor(getString(R.color.app_theme_color)));

                largeFontText.setBackgroundResource(R.drawable.product_center_btn_bg);
                largeFontText.setTextColor(Color.parseColor(getString(R.color.app_theme_color)));

                mediumFontText.setBackgroundResource(R.drawable.product_center_btn_bg_select);
                mediumFontText.setTextColor(Color.parseColor(getString(R.color.white)));
                break;
            case 2:
                mediumFontText.setBackgroundResource(R.drawable.product_center_btn_bg);
                mediumFontText.setTextColor(Color.parseColor(getString(R.color.app_theme_color)));

                largeFontText.setBackgroundResource(R.drawable.product_center_btn_bg);
                largeFontText.setTextColor(Color.parseColor(getString(R.color.app_theme_color)));

                smallFontText.setBackgroundResource(R.drawable.product_center_btn_bg_select);
                smallFontText.setTextColor(Color.parseColor(getString(R.color.white)));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The stored numbers run opposite to the button order. For example, tapping R.id.xiao
        // stores 2, and updateFontButtons then highlights smallFontText.
        switch (v.getId()) {
            case R.id.xiao:
                PreferenceUtils.put(this, "font_pos", 2);
                updateFontButtons();
                break;
            case R.id.zhong:
                PreferenceUtils.put(this, "font_pos", 1);
                updateFontButtons();
                break;
            case R.id.da:
                PreferenceUtils.put(this, "font_pos", 0);
                updateFontButtons();
                break;
        }
    }
}
