/*
 * Draws a circular progress ring: a full circle in the background colour, then an arc in the
 * foreground colour whose sweep is proportional to a percentage. setProgress stores the value and
 * requests a redraw, and onDraw recomputes the geometry from the current width on every pass.
 */
package com.meltavex.mimi.android.fragment.paperplane;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.utils.AppMethods;

public class PercentageCircleView extends View {

    /**
     * Percentage of the ring to fill; 100 gives a full 360 degree sweep.
     */
    private int progress;
    
    private int strokeWidth;
    
    private int backgroundColor;
    
    private int progressColor;
    
    private Paint paint;
    
    public PercentageCircleView(Context context) {
        super(context);
        init(context);
    }
    
    public PercentageCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public PercentageCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        backgroundColor = context.getResources().getColor(R.color.circle_progress_bg);
        progressColor = context.getResources().getColor(R.color.circle_progress_fg);
        strokeWidth = AppMethods.dpToPx(5);
        // One Paint is reused for both shapes, and onDraw sets its colour, style and width before
        // each one.
        paint = new Paint();
    }
    
    public final void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate schedules onDraw and may be called from a thread other than the UI
        // thread.
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int radius;
        int center;

        // Both centre coordinates come from the width, so the ring sits in the top square of the
        // view.
        center = this.getWidth() / 2;
        // Subtracting half the stroke keeps the stroke inside the view: for a 200 px wide view and
        // a 15 px stroke, center is 100 and radius is 100 - 7 = 93.
        radius = center - strokeWidth / 2;

        /*
         * 绘制圆点
         */
        paint.setColor(backgroundColor); // 设置圆点颜色
        paint.setStyle(Paint.Style.STROKE); // 设置样式
        paint.setStrokeWidth(strokeWidth); // 设置圆点大小
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint); // 绘制圆点

        paint.setStrokeWidth(strokeWidth); // 设置圆点大小
        paint.setColor(progressColor); // 设置圆点颜色
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius); // 用于定义的圆弧的形状和大小的界限
        paint.setStyle(Paint.Style.STROKE); // 设置样式

        // Integer arithmetic truncates before the float conversion: progress 33 gives 11880 / 100
        // = 118 degrees, not 118.8.
        float angle = progress * 360 / 100;
        // The sweep starts at 0 degrees, the three o'clock position, and runs clockwise; false
        // draws an open arc without lines to the centre.
        canvas.drawArc(oval, 0, angle, false, paint); // 根据进度画圆弧
    }
}
