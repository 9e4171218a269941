/*
 * Draws a circular progress indicator in one of two modes that share the same bar paint and circle
 * bounds. Spin mode rotates an arc, stretches it between a short and a long sweep, and redraws
 * every frame. Progress mode eases the drawn fraction toward a target at the spin speed and
 * redraws only until it arrives. Both modes measure elapsed time from lastTimeAnimated, which
 * spin, setProgress and visibility changes reset. Size setters recompute the bounds and request a
 * new layout.
 */
package com.sn.lib.progresswheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆环进度控件。
 * 两种模式:转圈(spin,不确定进度,弧线旋转并伸缩)和进度(setProgress,0~1,从顶部顺时针画弧)。
 * 外圈 rim 为底色圆环,bar 为前景弧线;宽度、半径单位为 px。
 */
public class ProgressWheel extends View {

    /**
     * 转圈时弧线最短、最长的角度,以及一次伸缩的周期(ms)
     */
    private static final float MIN_SWEEP = 16f;
    private static final float MAX_SWEEP = 270f;
    private static final long SWEEP_CYCLE = 1200L;

    /**
     * Colors are ARGB ints; onDraw compares the rim color against 0 to decide whether to draw the
     * rim.
     */
    private int barColor = 0xAA000000;
    private int rimColor = 0x00FFFFFF;
    /**
     * Widths and radius are in px; the constructor sets them to 4 dp, 4 dp and 28 dp.
     */
    private int barWidth;
    private int rimWidth;
    private int circleRadius;
    /**
     * 转速,单位:圈/秒;进度动画也按这个速度推进
     */
    private float spinSpeed = 0.64f;

    private boolean spinning;
    /**
     * 进度模式下当前画出的进度与目标进度,0~1
     */
    private float progress;
    private float targetProgress;

    /**
     * 转圈模式下弧线起点角度
     */
    private float spinAngle;
    /**
     * spinStartTime anchors the phase of the sweep cycle; lastTimeAnimated is the uptime of the
     * last frame and gives each frame its delta.
     */
    private long spinStartTime;
    private long lastTimeAnimated;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barWidth = dp(4);
        rimWidth = dp(4);
        circleRadius = dp(28);
        setupPaints();
    }

    /**
     * Converts dp to px and truncates toward zero, so 4 dp at density 2.625 gives 10 px rather
     * than 10.5.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void setupPaints() {
        barPaint.setStyle(Paint.Style.STROKE);
        // Round caps make each arc end reach half a bar width past its sweep angle.
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is the diameter plus the wider stroke (half on each side) plus padding;
        // with default sizes at density 2 that is 112 + 8 = 120 px before padding, and resolveSize
        // then caps or replaces it according to the parent's spec.
        int stroke = Math.max(barWidth, rimWidth);
        int desiredWidth = circleRadius * 2 + stroke + getPaddingLeft() + getPaddingRight();
        int desiredHeight = circleRadius * 2 + stroke + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    /**
     * 圆环居中;空间不够时缩小半径,保证线宽在控件内
     */
    private void updateBounds() {
        int stroke = Math.max(barWidth, rimWidth);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: 100x100 content with an 8 px stroke allows a radius of 46, so a 56 px
        // circleRadius shrinks to 46; content smaller than the stroke clamps the radius to 0.
        float maxRadius = (Math.min(contentWidth, contentHeight) - stroke) / 2f;
        float radius = Math.max(0f, Math.min(circleRadius, maxRadius));
        // The oval is centered in the padded content box, not in the whole view.
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        circleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rimWidth > 0 && rimColor != 0) {
            canvas.drawOval(circleBounds, rimPaint);
        }

        long now = SystemClock.uptimeMillis();
        // Clamped so elapsed time is never negative; the stamp then moves forward so the next
        // frame measures only its own interval.
        long delta = Math.max(0L, now - lastTimeAnimated);
        lastTimeAnimated = now;
        // At the default 0.64 turns/s this is 0.2304 degrees per ms.
        float degreesPerMs = spinSpeed * 360f / 1000f;

        if (spinning) {
            spinAngle = (spinAngle + delta * degreesPerMs) % 360f;
            // 弧长在最短、最长之间按余弦往复
            double phase = ((now - spinStartTime) % SWEEP_CYCLE) / (double) SWEEP_CYCLE;
            // Phase 0 gives 16 degrees and phase 0.5 (600 ms in) gives 270, then the arc returns
            // to 16 at 1200 ms; the cosine slows the change at both ends.
            float sweep = (float) (MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * (0.5 - 0.5 * Math.cos(2 * Math.PI * phase)));
            canvas.drawArc(circleBounds, spinAngle - 90f, sweep, false, barPaint);
            // Spin mode never stops on its own: each frame schedules the next until stopSpinning
            // or a progress setter clears spinning.
            invalidate();
            return;
        }

        boolean animating = false;
        if (progress != targetProgress) {
            // This is the fraction advanced per frame: 16 ms at 0.64 turns/s moves 0.01024, so
            // going from 0 to 1 takes about 1.56 s.
            float step = delta * degreesPerMs / 360f;
            if (progress < targetProgress) {
                // min and max stop exactly on the target, so the arc never overshoots it.
                progress = Math.min(targetProgress, progress + step);
            } else {
                progress = Math.max(targetProgress, progress - step);
            }
            animating = progress != targetProgress;
        }
        if (progress > 0) {
            // The arc starts at the top (-90 degrees) and sweeps clockwise by the drawn fraction.
            canvas.drawArc(circleBounds, -90f, progress * 360f, false, barPaint);
        }
        // Redraws continue only while the drawn fraction has not reached the target.
        if (animating) {
            invalidate();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // 不可见期间不计时,重新显示时不会一下跳过一大段
            lastTimeAnimated = SystemClock.uptimeMillis();
        }
    }

    //region 转圈

    public boolean isSpinning() {
        return spinning;
    }

    /**
     * 进入转圈模式
     */
    public void spin() {
        // Both stamps are set together, so the first frame has a small delta and the sweep cycle
        // starts at its shortest arc.
        lastTimeAnimated = SystemClock.uptimeMillis();
        spinStartTime = lastTimeAnimated;
        spinning = true;
        invalidate();
    }

    /**
     * 停止转圈,进度清零
     */
    public void stopSpinning() {
        spinning = false;
        progress = 0f;
        targetProgress = 0f;
        invalidate();
    }

    public float getSpinSpeed() {
        return spinSpeed;
    }

    /**
     * @param spinSpeed 圈/秒
     */
    public void setSpinSpeed(float spinSpeed) {
        // Takes effect on the next frame; no redraw is requested here.
        this.spinSpeed = spinSpeed;
    }

    //endregion

    //region 进度

    /**
     * @return 当前目标进度 0~1;转圈模式下为 -1
     */
    public float getProgress() {
        // Returns the target, not the fraction currently drawn, so the two can differ while the
        // arc is animating.
        return spinning ? -1f : targetProgress;
    }

    /**
     * 以 spinSpeed 的速度动画到指定进度;转圈中调用会先停止转圈。超出 0~1 的值被截断
     */
    public void setProgress(float progress) {
        if (spinning) {
            spinning = false;
            // The drawn fraction restarts at 0, so the arc grows from the top toward the new
            // target.
            this.progress = 0f;
        }
        float target = clamp(progress);
        // An unchanged target returns before the time stamp is reset, so an animation already
        // running continues as it was.
        if (target == targetProgress) return;
        targetProgress = target;
        // The stamp is reset so the first animated frame does not count the time since the last
        // draw.
        lastTimeAnimated = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * 不经动画直接显示指定进度;转圈中调用会先停止转圈
     */
    public void setInstantProgress(float progress) {
        spinning = false;
        float target = clamp(progress);
        this.progress = target;
        targetProgress = target;
        invalidate();
    }

    private static float clamp(float value) {
        if (value < 0f) return 0f;
        // NaN fails both comparisons and is returned unchanged.
        if (value > 1f) return 1f;
        return value;
    }

    //endregion

    //region 外观

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        barPaint.setStrokeWidth(barWidth);
        applyGeometry();
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        barPaint.setColor(barColor);
        invalidate();
    }

    public int getRimWidth() {
        return rimWidth;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        rimPaint.setStrokeWidth(rimWidth);
        applyGeometry();
    }

    public int getRimColor() {
        return rimColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        rimPaint.setColor(rimColor);
        invalidate();
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        applyGeometry();
    }

    /**
     * 尺寸相关的属性改变后重新测量并计算圆环位置
     */
    private void applyGeometry() {
        // Bounds are recomputed here as well, because requestLayout may keep the same size, and
        // then onSizeChanged would not run.
        updateBounds();
        requestLayout();
        invalidate();
    }

    //endregion
}
