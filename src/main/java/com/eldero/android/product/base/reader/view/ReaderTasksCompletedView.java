/*
 * Draws a circular download progress indicator: always a filled circle, and once progress is above
 * zero also a ring, a clockwise arc from the top and a centred percentage. The constructor reads
 * sizes and colours from XML attributes first and then builds the paints from them, so that order
 * must stay. setProgress stores the value and schedules a redraw, and onDraw works out the centre
 * from the view's current size on every pass.
 */
package com.eldero.android.product.base.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eldero.android.dlgs.activity.R;

/**
 * 阅读器下载小圆圈
 */

public class ReaderTasksCompletedView extends View {

    private int centerX;
    private int centerY;

    private Paint progressPaint;
    private Paint textPaint;
    private Paint ringPaint;
    private Paint circlePaint;

    private float strokeWidth;
    private int fillColor;

    private float textWidth;
    private float textHeight;

    private float radius;
    private float arcRadius;

    private int ringColor;

    private int progress;
    private int maxProgress = 100;
    private int progressColor;

    public ReaderTasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        // 获取自定义属性和默认值
        TypedArray typedArray = context
                .getTheme()
                .obtainStyledAttributes(attrs,
                        R.styleable.ReaderTasksCompletedView, 0, 0);
        // The indexes are positions within the ReaderTasksCompletedView styleable array, so they
        // depend on the order of the attributes declared there; each default applies when that
        // attribute is absent.
        ringColor = typedArray.getColor(0, 0xFFFF0000);
        radius = typedArray.getDimension(1, 80);
        strokeWidth = typedArray.getDimension(2, 10);
        fillColor = typedArray.getColor(3, Color.WHITE);
        progressColor = typedArray.getColor(4, Color.WHITE);
        typedArray.recycle();

        // Puts the centre of the ring's stroke half a stroke outside the fill, so the stroke spans
        // radius to radius + strokeWidth; with the defaults of 80 and 10, arcRadius is 85 and the
        // ring covers 80 to 90, just outside the filled circle.
        arcRadius = radius + strokeWidth / 2;
    }

    private void initPaints() {
        // 实心圆画笔
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(fillColor);
        circlePaint.setStyle(Paint.Style.FILL);
        // 仅仅是一个圆环的画笔
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        // 仅仅是圆弧的画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        //文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
        // The text size is half the radius, for example 40 px with the default radius of 80.
        textPaint.setTextSize(radius / 2);
        //计算文字的高度
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // This is the full line height from ascent to descent, rounded up; onDraw adds a quarter
        // of it to the centre to set the baseline, which places the text roughly in the middle of
        // the circle.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);//文字高度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;


        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        // At zero or negative progress only the filled circle is drawn, with no ring or text.
        if (progress > 0) {
            RectF oval = new RectF();
            oval.left = (centerX - arcRadius);
            oval.top = (centerY - arcRadius);
            oval.right = arcRadius*2 + (centerX - arcRadius);
            oval.bottom = arcRadius*2 + (centerY - arcRadius);

            canvas.drawCircle(centerX, centerY, arcRadius, ringPaint);
            // The arc starts at -90 degrees, which is the top, and sweeps clockwise in proportion
            // to progress; a progress of 25 out of 100 gives 90 degrees.
            canvas.drawArc(oval, -90,
                    360 * ((float) progress / maxProgress), false, progressPaint);
            String text = progress + "%";
            textWidth =  textPaint.measureText(text, 0, text.length());
            canvas.drawText(text, centerX - textWidth/2, centerY + textHeight/4, textPaint);
        }


    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

}
