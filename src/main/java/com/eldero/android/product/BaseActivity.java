/*
 * Base activity whose onCreate binds annotated views, creates a per-activity handler, then runs
 * initView, initData and initListener in that order. Messages reach subclasses through
 * onHandleMessage until onDestroy clears the queue.
 */
package com.eldero.android.product;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

import org.xutils.x;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Holds the activity only weakly, so queued messages do not keep it reachable; once it is
     * collected, messages are dropped.
     */
    public static class ActivityHandler extends Handler{

        public WeakReference<BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity){
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }

    public static Context instance;

    public ActivityHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Injection runs before the hooks, so subclasses see bound view fields.
        x.view().inject(this);
        handler =new ActivityHandler(this);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message.
        handler.removeCallbacksAndMessages(null);
    }

    public void onHandleMessage(Message msg){
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
