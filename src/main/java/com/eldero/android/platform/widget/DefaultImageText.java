/*
 * Empty-state placeholder that inflates its own layout and is driven by show and hide. show sets
 * the picture, fills the two text lines, shows or hides the button and makes the whole view
 * visible. The inner button forwards its click to this view's performClick, so callers attach a
 * single listener to the placeholder itself.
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
 * 无数据时的占位：一张图、两行字、可选的按钮（按钮点击即点击本控件）
 */
public class DefaultImageText extends LinearLayout {

    private ImageView imageView;
    private TextView firstLine;
    private TextView secondLine;
    private View button;

    public DefaultImageText(Context context) {
        this(context, null);
    }

    public DefaultImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes this LinearLayout the parent, so the lookups
        // below find the children inside it.
        LayoutInflater.from(context).inflate(R.layout.pw_default_image_text, this, true);
        imageView = (ImageView) findViewById(R.id.pw_dit_image);
        firstLine = (TextView) findViewById(R.id.pw_dit_text1);
        secondLine = (TextView) findViewById(R.id.pw_dit_text2);
        button = findViewById(R.id.pw_dit_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns a button tap into a click on the whole placeholder, which reaches the
                // listener set on this view.
                performClick();
            }
        });
    }

    public void show(int drawableRes, String line1, String line2, boolean showButton) {
        imageView.setImageResource(drawableRes);
        setLine(firstLine, line1);
        setLine(secondLine, line2);
        button.setVisibility(showButton ? View.VISIBLE : View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Null or empty text hides the line so it takes no space; for example, show(res, "No data",
     * null, false) leaves one line and no button.
     */
    private static void setLine(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
