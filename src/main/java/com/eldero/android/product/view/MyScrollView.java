/*
 * A ScrollView subclass that forwards the three standard constructors, including the attribute-set
 * form used when inflating from layout XML, and adds no scrolling behaviour of its own.
 */
package com.eldero.android.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private int offsetX = 0;
    private int offsetY = 0;
    private boolean scrollEnabled = false;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
