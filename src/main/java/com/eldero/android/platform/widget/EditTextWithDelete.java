/*
 * Text field that shows a clear icon in the right drawable slot only while it has focus and
 * non-empty text. updateIcon recalculates that slot on every focus change and text change, and
 * keeps the left, top and bottom drawables. A touch released over the icon's area clears the text,
 * and that text change then hides the icon.
 */
package com.eldero.android.platform.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.eldero.platform.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点它清空
 */
public class EditTextWithDelete extends EditText implements TextWatcher {

    private Drawable deleteIcon;

    public EditTextWithDelete(Context context) {
        this(context, null);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A right drawable set in XML is used as the icon, otherwise the bundled delete drawable;
        // bounds are set because setCompoundDrawables does not size drawables itself.
        deleteIcon = getCompoundDrawables()[2];
        if (deleteIcon == null) {
            deleteIcon = getResources().getDrawable(R.drawable.pw_edit_delete);
        }
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
        addTextChangedListener(this);
        updateIcon();
    }

    private void updateIcon() {
        Drawable[] d = getCompoundDrawables();
        Drawable right = isFocused() && length() > 0 ? deleteIcon : null;
        setCompoundDrawables(d[0], d[1], right, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit test: the icon sits in the band between the plain right padding and the total right
        // padding. For example, width 300, padding 10, a 40px icon and no drawable padding give x
        // between 250 and 290.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
        }
        // The event still goes to the superclass so that focus and cursor handling keep working.
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This method also overrides TextView's protected onTextChanged, which the superclass
        // constructor can call before deleteIcon is assigned; the null check skips those early
        // calls.
        if (deleteIcon != null) {
            updateIcon();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
