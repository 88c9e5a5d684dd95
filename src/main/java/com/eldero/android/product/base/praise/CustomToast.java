/*
 * Shows a view as a toast-type overlay window added straight to the WindowManager: centred, not
 * focusable, not touchable, and kept for a chosen number of milliseconds. show adds the view and
 * posts hideRunnable on a handler; hide removes the view and cancels that post. Setters return
 * this so they can be chained before show.
 */
package com.eldero.android.product.base.praise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class CustomToast {
    private Context context;
    private View view = null;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private String text = "";
    private int duration = 0;
    private int animation = android.R.style.Animation_Toast;

    private Handler handler;

    public CustomToast(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The application context is preferred, with the given context as the fallback.
        this.context = applicationContext != null ? applicationContext : context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        initLayoutParams();
    }

    private final Runnable hideRunnable = new Runnable() {
        public void run() {
            hide();
        }
    };

    /**
     * Built once in the constructor; setWindowAnimations later writes into this same object.
     */
    private void initLayoutParams() {
        params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.alpha = 1.0f;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.packageName = this.context.getPackageName();
        params.windowAnimations = animation;
    }

    @SuppressLint("NewApi")
    private View createTextView() {
        TextView textView = new TextView(this.context);
        textView.setText(text);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setFocusableInTouchMode(false);
        textView.setTextColor(0xffffffff);

        Drawable drawable = this.context.getResources().getDrawable(android.R.drawable.toast_frame);

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            textView.setBackgroundDrawable(drawable);
        } else {
            textView.setBackground(drawable);
        }

        return textView;
    }

    /**
     * 显示自定义Toast
     */
    public void show() {
        // Without setView, the default is white text on the platform toast frame.
        if (this.view == null) {
            this.view = createTextView();
        }
        // 如果正在显示则先取消
        hide();
        windowManager.addView(view, params);
        // Created lazily on the thread that first calls show, so that thread needs a Looper; the
        // timed hide runs there.
        if (handler == null) {
            handler = new Handler();
        }
        // 定时取消Toast
        handler.postDelayed(hideRunnable, duration);
    }

    /**
     * 取消Toast
     */
    public void hide() {
        // Only an attached view is removed. Its pending hide is cancelled with it, so an old post
        // cannot cut a later show short.
        if (view != null && view.getParent() != null) {
            windowManager.removeView(view);
            handler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * 设置显示的长度，单位毫秒
     */
    public CustomToast setDuration(int millis) {
        this.duration = millis;
        return this;
    }

    public CustomToast setWindowAnimations(int windowAnimations) {
        this.animation = windowAnimations;
        params.windowAnimations = this.animation;
        return this;
    }

    /**
     * Hides the current view first so the replaced view is not left in the window.
     */
    public CustomToast setView(View view) {
        hide();
        this.view = view;
        return this;
    }

}
