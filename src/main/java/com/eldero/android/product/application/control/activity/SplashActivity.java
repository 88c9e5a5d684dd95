/*
 * Splash screen that shows a cached splash image and caption, lets the user skip ahead, open the
 * image's link or save the image, and then moves on to the home activity. initData creates the
 * timer and the jump task. initListener loads cached splashes through SplashManager, starts a
 * 3-second refresh loop on splashHandler, requests a fresh splash when the network is up, and
 * schedules the jump three seconds out. Each jump to the home screen starts it by the class name
 * in ProductConfig, cancels the timers and finishes. jumpEnabled and destroyed stop a jump or a
 * refresh after the screen is paused or destroyed.
 */
package com.eldero.android.product.application.control.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.BitmapUtils;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.update.UpdateManager;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.base.splash.SplashEntity;
import com.eldero.android.product.base.splash.SplashManager;
import com.eldero.android.product.config.ProductConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 闪屏引导页（可以更换样式） 换样式只需要相应的更改layout即可（注意控件Id保持不变）
 */
@ContentView(R.layout.product_splash)
public class SplashActivity extends BaseActivity {

    @ViewInject(R.id.splash_bottomimg)
    private ImageView bottomImage;
    @ViewInject(R.id.splash_title_txt)
    private TextView  titleText;
    @ViewInject(R.id.splash_jump_txt)
    private TextView  jumpText;

    // 是否可跳转的标识
    private boolean jumpEnabled  = true;

    /**
     * Only index 0 of the entity and path lists is ever shown, linked or saved. hasSplash is true
     * only when imagePaths has at least one entry.
     */
    private List<SplashEntity> splashEntities = null;
    private List<String> imagePaths = null;
    private boolean hasSplash = false;
    // 计时器
    private Timer splashTimer;
    // 计时任务
    private TimerTask jumpTask;
    private int     countdownSeconds  = 10;
    private Timer jumpTimer;
    private Handler   splashHandler;
    private SplashManager splashLoader;
    private Runnable  refreshRunnable;
    /**
     * Set in onDestroy so that a late message 123 is ignored instead of restarting the refresh
     * loop.
     */
    private boolean   destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only starts an update check through UpdateManager. The home screen is opened by the jump
        // task, the skip button or onResume.
        openMainActivity();
    }

    @Override
    public void initListener() {
        super.initListener();
        setJumpAlpha();
        splashLoader = new SplashManager(this);
        // The same cache check runs again when message 123 arrives, so the view picks up splashes
        // that SplashManager saved after startup.
        imagePaths = splashLoader.getCachedImagePaths();
        if(imagePaths != null && imagePaths.size() > 0){
            splashEntities = splashLoader.loadSavedSplashes();
            hasSplash = true;
        }else{
            hasSplash = false;
        }
        splashHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 123 reloads the cached paths and entities and starts a new refresh
                // runnable; message 456 is accepted and ignored.
                if(msg.what == 123 && !destroyed){
                    imagePaths = splashLoader.getCachedImagePaths();
                    if(imagePaths != null && imagePaths.size() > 0){
                        splashEntities = splashLoader.loadSavedSplashes();
                        hasSplash = true;
                    }else{
                        hasSplash = false;
                    }
                    // This runnable replaces the refreshRunnable field, and each run reposts
                    // whatever that field holds after 3000 ms.
                    refreshRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if(hasSplash){
                                bottomImage.setImageURI(Uri.parse(imagePaths.get(0)));
                                titleText.setText(splashEntities.get(0).getText());
                            }
                            splashHandler.postDelayed(refreshRunnable, 3000);
                        }
                    };
                    splashHandler.post(refreshRunnable);

                }else if(msg.what == 456){

                }
                super.handleMessage(msg);
            }
        };
        // The first loop shows the first cached image and caption when both lists have entries,
        // then reposts itself every 3000 ms until onDestroy removes the handler's callbacks.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if(hasSplash){
                    if (splashEntities != null && splashEntities.size() > 0) {
                        bottomImage.setImageURI(Uri.parse(imagePaths.get(0)));
                        titleText.setText(splashEntities.get(0).getText());
                    }
                }
                splashHandler.postDelayed(refreshRunnable, 3000);
            }
        };
        splashHandler.post(refreshRunnable);
        // Both branches schedule the jump after 3000 ms. They differ only in showing the
        // bad-network toast or asking SplashManager to load a splash into splashHandler. The null
        // checks mean no jump is scheduled unless initData has already created splashTimer and
        // jumpTask.
        if(!NetworkUtils.isNetworkAvailable(AppConfig.context)){
            ToastHelper.getInstance().showToast(getString(R.string.bad_net),this);
            if (splashTimer != null) {
                splashTimer.schedule(jumpTask, 3000);
            }
        }else{
            splashLoader.loadSplash(splashHandler);
            if (splashTimer != null) {
                splashTimer.schedule(jumpTask, 3000);
            }
        }

    }

    /**
     * 设置页面跳转文本的透明度
     */
    public void setJumpAlpha() {
        // Alpha 60 out of 255 applies to the skip label's background drawable only, not to its
        // text.
        jumpText.getBackground().setAlpha(60);
    }

    private void openMainActivity() {
        UpdateManager.getInstance().checkUpdate("splash", SplashActivity.this, null);
    }

    @Override
    public void initData() {
        super.initData();
        // splashTimer and jumpTask are created here and scheduled in initListener.
        splashTimer = new Timer();
        jumpTimer = new Timer();
        // 实例化跳转任务：跳转到主界面
        jumpTask = new TimerTask() {
            @Override
            public void run() {
                // 若当前支持跳转
                if (jumpEnabled) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(SplashActivity.this.getPackageName(), ProductConfig.homeActivityClass));
                    SplashActivity.this.startActivity(intent);
                    // cancelTimers also cancels this task and nulls the fields, so later
                    // cancelTimers calls find nothing to cancel.
                    cancelTimers();
                    SplashActivity.this.finish();
                }
            }
        };

    }

    @Event(R.id.splash_jump_txt)
    private void splash_jumpClick(View v) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), ProductConfig.homeActivityClass));
        this.startActivity(intent);
        cancelTimers();
        this.finish();
    }

    @Event(R.id.splash_bgimgimg)
    private void splash_bgimgimgClick(View v) {
        if (!ClickUtils.isFastDoubleClick()) {
            // Opens the first entry's link in TitleWebview and finishes the splash without going
            // through the home activity. Nothing happens when no entities are loaded.
            if (splashEntities != null && splashEntities.size() > 0) {
                String splashLink = splashEntities.get(0).getLink();
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, TitleWebview.class);
                intent.putExtra("webviewurl", splashLink);
                intent.putExtra("cordovawebviewtitle", "");
                intent.putExtra("isgoback", "3");
                startActivity(intent);
                finish();
            }
        }
    }

    @Event(R.id.splash_downimg)
    private void splash_downimgClick(View v) {
        // The timestamp becomes the file name, so each save writes a new file.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        boolean isSaveOk;
        // With a cached splash the cached file is copied; otherwise the bundled splash_bg drawable
        // is decoded and written. Both go to Pictures/jmportal under external storage.
        if(hasSplash){
            isSaveOk = FileUtils.copyFileToDir(
                    new File(imagePaths.get(0)),
                    Environment.getExternalStorageDirectory().getPath()
                            + "/Pictures/jmportal/",
                    simpleDateFormat.format(new Date()));
        }else {
           isSaveOk = BitmapUtils.saveBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg),
                    Environment.getExternalStorageDirectory().getPath()
                            + "/Pictures/jmportal/",
                    simpleDateFormat.format(new Date()));
        }
        if (isSaveOk) {
            Toast.makeText(SplashActivity.this, "图片已保存", Toast.LENGTH_SHORT).show();
            try {  
                // On API 19 and later a media-scanner broadcast is sent for the folder; older
                // versions broadcast ACTION_MEDIA_MOUNTED for the whole storage root. A failure
                // here is only printed, since the success toast has already been shown.
                if (Build.VERSION.SDK_INT >= 19) {
                    Intent localIntent2 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");  
                    localIntent2.setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()
                            + "/Pictures/jmportal/")));
                    sendBroadcast(localIntent2);  
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));  
                }  
                } catch (Exception e) {  
                    e.printStackTrace();  
                }  
        } else {
            Toast.makeText(SplashActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each field is nulled after it is cancelled, so a second call does nothing.
     */
    public void cancelTimers() {
        if (splashTimer != null) {
            splashTimer.cancel();
            splashTimer = null;
        }
        if (jumpTask != null) {
            jumpTask.cancel();
            jumpTask = null;
        }
        if (jumpTimer != null) {
            jumpTimer.cancel();
            jumpTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A false flag means the screen was paused before, so returning skips the splash and goes
        // straight to the home activity.
        if (!jumpEnabled) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), ProductConfig.homeActivityClass));
            startActivity(intent);
            cancelTimers();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause, which stops a pending timer jump from starting the home activity
        // while the screen is in the background.
        jumpEnabled = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before callbacks are removed, and removing them ends the repeating
        // refresh loop that would otherwise keep reposting itself.
        destroyed = true;
        splashHandler.removeCallbacksAndMessages(null);
        cancelTimers();
        super.onDestroy();
    }

}
