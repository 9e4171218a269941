/*
 * The ring is laid out in onSizeChanged as the largest centred square inside the padding, and
 * onDraw paints the track and then a progress arc whose sweep is proportional to curProcess.
 * setCurProcess clamps the value and redraws only when it changes.
 */
package cn.com.garmetra.lib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import cn.com.garmetra.lib.ui.R;

import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.widgets.base.view.SNView;

/**
 * 圆形进度条: a full ring as the track and an arc over it that starts at 12 o'clock and runs
 * clockwise. Progress goes from 0 to MAX_PROCESS (1000 = the whole ring).
 */
public class CircleSeekBar extends SNView {
    public static final int MAX_PROCESS = 1000;
    private static final int RING_WIDTH = DisplayUtils.dp2px(2.0F);

    private Paint trackPaint;
    private Paint progressPaint;
    private final RectF ringRect = new RectF();

    /**
     * Always within 0..MAX_PROCESS, since setCurProcess is its only writer.
     */
    private int curProcess;

    public CircleSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public CircleSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(RING_WIDTH);
        trackPaint.setColor(getResources().getColor(R.color.transparent_white_40));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(RING_WIDTH);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is centred on the ring, so the ring is inset by half its width to stay inside
        // the view.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        // The ring square is centred on the longer axis inside the padding.
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Example: a 2px stroke insets each side by 1px, so a 100px square gives a ring rect of
        // 98px.
        float inset = RING_WIDTH / 2f;
        ringRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Views too small for a ring draw nothing.
        if (ringRect.width() <= 0) {
            return;
        }
        // The track is always the full 360 degrees.
        canvas.drawArc(ringRect, 0, 360, false, trackPaint);
        if (curProcess > 0) {
            // 360f keeps the math in float. Example: 250 gives 90 degrees, from -90 (12 o'clock)
            // to 0 (3 o'clock).
            canvas.drawArc(ringRect, -90, 360f * curProcess / MAX_PROCESS, false, progressPaint);
        }
    }

    /**
     * Values are clamped to 0..MAX_PROCESS.
     */
    public void setCurProcess(int process) {
        if (process < 0) {
            process = 0;
        } else if (process > MAX_PROCESS) {
            process = MAX_PROCESS;
        }
        // Setting the same value again skips invalidate.
        if (curProcess != process) {
            curProcess = process;
            invalidate();
        }
    }
}
