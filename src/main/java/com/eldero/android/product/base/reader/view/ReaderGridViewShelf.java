package com.eldero.android.product.base.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.eldero.android.dlgs.activity.R;

/**
 * 书城书架
 */

public class ReaderGridViewShelf extends GridView {
    /**
     * Decoded once here. Its height sets every cell's height in onLayout and the spacing of the
     * shelf stripes in dispatchDraw.
     */
    private Bitmap shelfBitmap;

    public ReaderGridViewShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        shelfBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.reader_bookshelf);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Copies the child's current params so its other fields are kept, and only the height
            // is replaced by the shelf image height. Only when it differs: new params ask for another
            // layout, so setting them on every pass would lay the grid out again on every frame.
            if (child.getLayoutParams().height != shelfBitmap.getHeight()) {
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(child.getLayoutParams());
                param.height = shelfBitmap.getHeight();
                child.setLayoutParams(param);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Stripes start at the first visible child's top, so the shelf moves with the rows while
        // scrolling. With no children they start at 0.
        int top = 0;
        if (getChildCount() > 0) {
            top = getChildAt(0).getTop();
        }

        int width = shelfBitmap.getWidth();
        int height = shelfBitmap.getHeight();
        int right = this.getWidth();
        int bottom = this.getHeight();
        // One stripe per image height, from top down to the bottom edge of the grid.
        for (int y = top; y < bottom; y += height) {
            for (int x = 0; x < right; x += width) {
                drawBitmapRegion(canvas, shelfBitmap, x, y, width, height, 0, 0);
            }
        }

        // The background is drawn before the children, so items paint on top of the shelf.
        super.dispatchDraw(canvas);

    }

    /**
     * 画出位图的一部分, 注意位图的起始坐标是在左上角
     *x = 0  y = 0
     * @param canvasX   画布X坐标
     * @param canvasY   画布Y坐标
     * @param bitmapWidth   绘制区域的宽度
     * @param bitmapHeight  绘制区域的高度
     * @param bitmapX   位图中的X坐标
     * @param bitmapY   位图中的Y坐标
     */
    public static void drawBitmapRegion(Canvas canvas, Bitmap image,
                                        int canvasX, int canvasY, int bitmapWidth, int bitmapHeight,
                                        int bitmapX, int bitmapY) {
        Rect mBitmapRect = new Rect();
        Rect mViewRect = new Rect();
        mBitmapRect.left = bitmapX;
        mBitmapRect.top = bitmapY;
        // Source and destination share width and height, so the region is copied without scaling.
        mBitmapRect.right = bitmapX + bitmapWidth;
        mBitmapRect.bottom = bitmapY + bitmapHeight;
        mViewRect.left = canvasX;
        mViewRect.top = canvasY;
        mViewRect.right = canvasX + bitmapWidth;
        mViewRect.bottom = canvasY + bitmapHeight;
        canvas.drawBitmap(image, mBitmapRect, mViewRect, null);
    }

    /**
     * This is the same value used for each cell's height.
     */
    public int getCenterHeight() {

        return shelfBitmap.getHeight();
    }
}
