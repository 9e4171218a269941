/*
 * Custom view that draws a two-segment check mark with a round-capped 4dp stroke, showing only the
 * first fraction of its total length given by progress. onSizeChanged rebuilds the path from the
 * view's width and height, and onDraw measures it on every frame to cut out the visible part.
 * startTickAnimation resets progress to 0 and runs an Animation whose callback sets progress from
 * the decelerated time and redraws.
 */
package com.sn.lib.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 成功弹窗里的对勾, startTickAnimation 从左下短边到右上长边逐渐画出。
 * 动画是普通的 view Animation, clearAnimation 会停止它并保持已画出的部分
 */
public class SuccessTickView extends View {

    private static final long TICK_DURATION = 750;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();
    private final Path drawPath = new Path();
    private final PathMeasure pathMeasure = new PathMeasure();
    /** 已画出的比例 0~1 */
    private float progress = 1f;

    public SuccessTickView(Context context) {
        this(context, null);
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setColor(getResources().getColor(R.color.dialog_success_stroke_color));
        tickPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        tickPath.reset();
        // Points are fractions of the view size; in a 100×100 view the tick runs from (27,52) down
        // to (43,68), then up to (75,35).
        tickPath.moveTo(w * 0.27f, h * 0.52f);
        tickPath.lineTo(w * 0.43f, h * 0.68f);
        tickPath.lineTo(w * 0.75f, h * 0.35f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero progress draws nothing, which gives the blank first frame after startTickAnimation.
        if (progress <= 0f) {
            return;
        }
        // 两段折线是同一条轮廓, 按总长度截取已画出的部分
        pathMeasure.setPath(tickPath, false);
        float length = pathMeasure.getLength();
        drawPath.reset();
        // startWithMoveTo=true begins the piece with a moveTo; for example, progress 0.5 keeps the
        // first half of the total length.
        pathMeasure.getSegment(0, length * progress, drawPath, true);
        canvas.drawPath(drawPath, tickPaint);
    }

    /**
     * 从空白开始画出对勾
     */
    public void startTickAnimation() {
        progress = 0f;
        invalidate();
        Animation tickAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime has already passed through the DecelerateInterpolator, so the
                // stroke grows fast at first and slows toward the end.
                progress = interpolatedTime;
                invalidate();
            }
        };
        tickAnimation.setDuration(TICK_DURATION);
        tickAnimation.setInterpolator(new DecelerateInterpolator());
        startAnimation(tickAnimation);
    }
}
