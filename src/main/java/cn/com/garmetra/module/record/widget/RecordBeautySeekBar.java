/*
 * Draws a beauty-level bar on top of RecordSeekBar. It either fills from the left end to thumbX,
 * or in two-part mode fills between the centre and thumbX. When dragging is enabled, a small
 * circle marks the point the fill starts from. setTwoPart switches the mode and redraws.
 */
package cn.com.garmetra.module.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 美颜控件的拖动条
 */

public class RecordBeautySeekBar extends RecordSeekBar {
    // 美颜等级指示器的radius
    public static int circleRadius = 10;
    // 是否从中间开始绘制进度
    private boolean twoPart;

    public RecordBeautySeekBar(Context context) {
        super(context);
    }

    public RecordBeautySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCanDrag(boolean canDrag) {
        super.setCanDrag(canDrag);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is drawn only when dragging is allowed, and after the superclass drawing so
        // that it lies on top.
        if (canDrag) {
            if (twoPart) {
                drawRightThumb(canvas);
            } else {
                drawThumb(canvas);
            }
        }
    }

    // 绘制美颜等级指示器，小圆球
    private void drawThumb(Canvas canvas) {
        thumbPaint.setColor(progressColor);
        // Fixed at the left end, circleRadius pixels in, so the circle's edge touches x 0;
        // circleRadius is in pixels and shared by all instances.
        canvas.drawCircle(circleRadius, circleDiameter / 2.0f, circleRadius, thumbPaint);
    }

    // 在中间位置绘制美颜等级指示器，小圆球
    private void drawRightThumb(Canvas canvas) {
        thumbPaint.setColor(progressColor);
        // Fixed at the horizontal centre, where the two-part fill starts.
        canvas.drawCircle(viewWidth / 2, circleDiameter / 2.0f, circleRadius, thumbPaint);
    }

    @Override
    public void drawBar(Canvas canvas) {
        if (unprogressRect == null) {
            unprogressRect = new RectF();
        }
        // The unfilled track spans the full width and is barHeight tall, centred vertically, and
        // the fill is drawn over it.
        unprogressRect.left = 0;
        unprogressRect.right = viewWidth;
        unprogressRect.top = viewHeight / 2 - barHeight / 2;
        unprogressRect.bottom = viewHeight / 2 + barHeight / 2;
        canvas.drawRect(unprogressRect, unprogressPaint);

        if (progressRect == null) {
            progressRect = new RectF();
        }

        if (twoPart) {
            // 绘制中间需要绘制的矩形条
            drawSelectedRange(canvas);
        } else {
            progressRect.left = 0;
            progressRect.right = thumbX;
            progressRect.top = viewHeight / 2 - barHeight / 2;
            progressRect.bottom = viewHeight / 2 + barHeight / 2;
            canvas.drawRect(progressRect, progressPaint);
        }
    }

    // 绘制中间需要绘制的矩形条
    private void drawSelectedRange(Canvas canvas) {
        // 从中间某点开始绘制progress条
        if (thumbX <= viewWidth / 2) {
            // Puts the smaller x on the left so the rect is never inverted. With width 600, thumbX
            // 200 fills 200 to 300 and thumbX 450 fills 300 to 450.
            progressRect.left = thumbX;
            progressRect.right = viewWidth / 2;
        } else {
            progressRect.left = viewWidth / 2;
            progressRect.right = thumbX;
        }

        progressRect.top = viewHeight / 2 - barHeight / 2;
        progressRect.bottom = viewHeight / 2 + barHeight / 2;
        canvas.drawRect(progressRect, progressPaint);
    }

    // 更新状态
    public void setTwoPart(boolean twoPart) {
        this.twoPart = twoPart;
        invalidate();
    }
}
