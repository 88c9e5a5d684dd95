/*
 * Banner for the top of a list, inflated from its own layout. showPrompt sets the background, the
 * left icon, the text and its color, and the right icon in one call. Clicking the right icon
 * reports the fixed tag "hide" to the listener set with setRightImgClickListener, and does nothing
 * before a listener is set. The view never hides itself; that is left to the listener.
 */
package com.eldero.android.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.platform.R;

/**
 * 列表顶部的提示条：左图标、文字、右图标（点右图标通知 "hide"）
 */
public class TopPromptMessage extends LinearLayout {

    private ImageView leftImg;
    private TextView textView;
    private ImageView rightImg;
    private OnPromptRightClickListener listener;

    /**
     * Receives the tag of a right-icon click; the only tag this view sends is "hide".
     */
    public interface OnPromptRightClickListener {
        void onPromptRightClick(String tag);
    }

    public TopPromptMessage(Context context) {
        this(context, null);
    }

    public TopPromptMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pw_top_prompt, this, true);
        leftImg = (ImageView) findViewById(R.id.pw_prompt_left);
        textView = (TextView) findViewById(R.id.pw_prompt_text);
        rightImg = (ImageView) findViewById(R.id.pw_prompt_right);
        rightImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPromptRightClick("hide");
                }
            }
        });
    }

    public void setRightImgClickListener(OnPromptRightClickListener listener) {
        this.listener = listener;
    }

    /** 资源为 0 表示不显示该图标 */
    public void showPrompt(int bgColorRes, int leftIconRes, String text, int textColorRes, int rightIconRes) {
        // bgColorRes goes to setBackgroundResource, so it may be a color or a drawable;
        // textColorRes is resolved through getColor and must be a color resource.
        setBackgroundResource(bgColorRes);
        setIcon(leftImg, leftIconRes);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(textColorRes));
        setIcon(rightImg, rightIconRes);
    }

    /**
     * Zero hides the icon with GONE instead of clearing it, so the text moves into its space.
     */
    private static void setIcon(ImageView view, int res) {
        if (res == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(res);
            view.setVisibility(View.VISIBLE);
        }
    }
}
