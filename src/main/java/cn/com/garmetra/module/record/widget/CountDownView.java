/*
 * Draws a draggable cursor line over a fixed waveform strip and reports the cursor position as a
 * fraction of the width. The waveform is drawn once into a bitmap at the first measure, from the
 * repeated waveHeights pattern, and copied to the canvas on each draw. The cursor and a cover
 * rectangle on the left are painted on top. Touch, setCoverWidth and resetCursor each set cursorX,
 * pass it through clampCursor, redraw, and give the CursorChangeListener the value from
 * getCurrPercent. setCoverWidth and resetCursor post their work so that it runs with the laid-out
 * width.
 */
package cn.com.garmetra.module.record.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.garmetra.module.record.R;

import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ScreenUtils;

/**
 * 拖动倒计时条
 */

public class CountDownView extends View {

    // 音频波形的原始数据
    public static double[] waveHeights = new double[] {
            0.5, 0.65, 0.8, 1.0, 0.8, 0.65, 0.5, 0.65, 0.8, 1.0, 0.8, 0.65, 0.5, 0.65, 0.8, 1.0, 0.8, 0.65, 0.5,
            0.65, 0.8, 1.0, 0.8, 0.65, 0.5, 0.65, 0.8, 1.0, 0.8, 0.65, 0.5, 0.65, 0.8, 1.0, 0.8, 0.65, 0.5, 0.65,
            0.8, 1.0, 0.8, 0.65, 0.5, 0.65, 0.8, 1.0, 0.8, 0.65, 0.5, 0.65, 0.8, 1.0, 0.8, 0.65, 0.5, 0.65, 0.8,
            1.0, 0.8, 0.65, 0.5
    };
    // 遮罩的圆角半径
    private static final int cornerRadius = DisplayUtils.dp2px(2f);
    private Context context;
    // 画笔
    private Paint bitmapPaint, linePaint, cursorPaint, coverPaint;
    // 指针
    private float cursorX;
    // 遮罩
    private RectF coverRect;
    private int coverColor, coverWidth;
    // 音频波形条的位置
    private float barX;
    // 像素比例
    public static float barWidthRatio = 0.6f;
    /**
     * barWidthRatio and gapRatio are public statics, so changing either one affects every instance
     * at its next measure.
     */
    public static float gapRatio = 0.4f;
    // 音频波形的histogram条的间隔和宽度
    private float gap;
    private float barWidth;
    // 音频波形条的宽、高
    private int viewWidth;
    private int viewHeight;
    // 音频波形的颜色
    private int lineColor;
    // 音频波形线绘制区域的Bitmap
    private Bitmap waveBitmap;
    // 定位指针
    private int cursorWidth = DisplayUtils.dp2px(5f);
    private int cursorStartColor, cursorEndColor;
    private LinearGradient cursorGradient;
    // 拖动
    private float lastTouchX, downX;
    // 回调
    private CursorChangeListener cursorListener;

    public CountDownView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Passes null for the attributes too; init never reads them.
     */
    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // 颜色
        lineColor = getResources().getColor(R.color.record_count_down_line);
        cursorStartColor = getResources().getColor(R.color.record_count_down_cursor_start);
        cursorEndColor = getResources().getColor(R.color.record_count_down_cursor_end);
        coverColor = getResources().getColor(R.color.record_count_down_cover);

        // 线
        bitmapPaint = new Paint();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // 定位指针
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStrokeWidth(cursorWidth);
        cursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        // 遮罩
        coverPaint = new Paint();
        coverPaint.setAntiAlias(true);
        coverPaint.setStyle(Paint.Style.FILL);
        coverPaint.setColor(coverColor);

        // cursorWidth / 2 is integer division, so a 15 px cursor gives 7; clampCursor and
        // getCurrPercent use the same truncated half-width.
        cursorX = cursorWidth / 2;

        // Posted, so the cursor moves to the right end and the listener is told once the view has
        // a width.
        resetCursor();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Without an exact height the view is 100 dp tall, and without an exact width it takes the
        // full screen width.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(heightMeasureSpec)
                == MeasureSpec.UNSPECIFIED) {
            viewHeight = DisplayUtils.dp2px(100f);
        } else {
            viewHeight = measureHeightSize;
        }

        int measureWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(widthMeasureSpec)
                == MeasureSpec.UNSPECIFIED) {
            viewWidth = ScreenUtils.getScreenWidth();
        } else {
            viewWidth = measureWidthSize;
        }

        setMeasuredDimension(viewWidth, viewHeight);

        int sampleCountRough = waveHeights.length;
        // Splits the width into one unit per pattern sample, giving bars of 0.18 of a unit and
        // gaps of 0.12. For example, a 1080 px width gives units of about 17.7 px, bars of about
        // 3.19 px and gaps of about 2.12 px.
        float unitWidth = viewWidth / (float) sampleCountRough;
        gap = (float) (gapRatio * unitWidth * 0.3);
        barWidth = (float) (barWidthRatio * unitWidth * 0.3);

        // Each bar is drawn as a single vertical line, so the bar width becomes the stroke width.
        linePaint.setStrokeWidth(barWidth);

        // The bitmap is built only once, at the first measure with a positive width; later size
        // changes keep the first bitmap.
        if (viewWidth > 0 && waveBitmap == null) {
            waveBitmap = createWaveBitmap(viewWidth, viewHeight);
            // 复位指针
            resetCursor();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastTouchX = event.getX();
                // This test is true only when the touch lands exactly on cursorX; any other touch
                // jumps the cursor to the finger first.
                if (cursorX <= downX && downX <= cursorX) {

                } else {
                    cursorX = downX;
                    // 调整x的合法值
                    clampCursor();
                    if (cursorListener != null) {
                        cursorListener.onCursorChanged(getCurrPercent());
                    }
                    invalidate();
                }

                // Returning true claims the gesture, so the MOVE events that follow arrive here.
                return true;

            case MotionEvent.ACTION_MOVE:
                float currX = event.getX();
                // The cursor moves by the finger's change since the last event, not to the
                // finger's position, so it keeps its offset from the finger while dragging.
                cursorX += currX - lastTouchX;

                // 调整x的合法值
                clampCursor();
                if (cursorListener != null) {
                    cursorListener.onCursorChanged(getCurrPercent());
                }
                invalidate();

                lastTouchX = currX;
                break;

            case MotionEvent.ACTION_UP:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 调整x的合法值
     */
    private void clampCursor() {
        // The checks run in order, so later bounds win: the cover edge overrides the left
        // half-width limit, and the right limit overrides both. For example, with width 1000,
        // half-width 7 and cover 300, x 100 becomes 300 and x 995 becomes 993.
        if (cursorX <= cursorWidth / 2) {
            cursorX = cursorWidth / 2;
        }
        if (cursorX < coverWidth) {
            cursorX = coverWidth;
        }
        if (cursorX >= getMeasuredWidth() - cursorWidth / 2) {
            cursorX = getMeasuredWidth() - cursorWidth / 2;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing order sets the stacking, so the cover, drawn last, paints over the left part of
        // the wave.
        drawWave(canvas);
        drawCursor(canvas);
        drawCover(canvas);
    }

    // 绘制声音波形的线条
    private void drawWave(Canvas canvas) {
        canvas.drawBitmap(waveBitmap, 0, 0, bitmapPaint);
    }

    // 绘制定位指针（竖线）
    private void drawCursor(Canvas canvas) {
        if (cursorGradient == null) {
            // The gradient spans the cursor's own length, from y 10 to viewHeight minus 10, using
            // the height seen at the first draw.
            cursorGradient = new LinearGradient(0, 10, 0, viewHeight - 10, new int[] {
                    cursorStartColor, cursorEndColor},
                    null, Shader.TileMode.CLAMP);
            cursorPaint.setShader(cursorGradient);
        }
        canvas.drawLine(cursorX, 10, cursorX, viewHeight - 10, cursorPaint);
    }

    // 绘制遮罩
    private void drawCover(Canvas canvas) {
        // Rebuilt on every draw so that the latest coverWidth set by setCoverWidth is used.
        coverRect = new RectF(0, 0, coverWidth, viewHeight);
        canvas.drawRoundRect(coverRect, cornerRadius, cornerRadius, coverPaint);
    }

    // 将整个音频波形线绘制进一个Bitmap中，并返回这个Bitmap
    Bitmap createWaveBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas waveCanvas = new Canvas(bitmap);

        // Five passes over the 61-value pattern give 305 bars, each 0.3 units after the one
        // before, and i % length repeats the pattern.
        int histogramCount = waveHeights.length * 5;
        // 逐条绘制波形竖线
        for (int i = 0; i < histogramCount; i++) {
            // barX is bar i's right edge, and the line is drawn half a bar width to its left, at
            // the bar's centre.
            barX = barWidth * (i + 1) + gap * i;
            int centerHeight = viewHeight / 2;
            // Bars use at most 90% of the half-height, which leaves a margin even for 1.0. For
            // example, height 300 gives centre 150 and half 135, so a 0.5 sample spans 82.5 to
            // 217.5.
            int halfViewHeight = (int) (0.9f * (viewHeight / 2));
            float startX = barX - barWidth / 2;
            float startY = (float) (centerHeight - halfViewHeight * waveHeights[i % waveHeights.length]);
            float stopX = barX - barWidth / 2;
            float stopY = (float) (centerHeight + halfViewHeight * waveHeights[i % waveHeights.length]);
            waveCanvas.drawLine(startX, startY, stopX, stopY, linePaint);
        }
        return bitmap;
    }

    /**
     * 外部设置遮罩条的宽度
     *
     * @param widthPercent 整个View的宽度的百分比
     */
    public void setCoverWidth(final float widthPercent) {
        // Posted so that getWidth is the laid-out width; for example, 0.3 on a 1000 px view gives
        // a 300 px cover.
        post(new Runnable() {
            @Override
            public void run() {
                coverWidth = (int) (getWidth() * widthPercent);
                float oldCursorX = cursorX;
                // 调整x的合法值
                clampCursor();
                // The listener is told only when the new cover width actually pushed the cursor.
                if (cursorX != oldCursorX && cursorListener != null) {
                    cursorListener.onCursorChanged(getCurrPercent());
                }
                invalidate();
            }
        });
    }

    // 获取当前百分比
    public float getCurrPercent() {
        // Maps the cursor centre onto the range it can travel. With width 1000 and half-width 7, x
        // 7 gives 0, x 500 gives about 0.5, and x 993 gives 986/985, which the cap turns into 1.
        float currX = cursorX - cursorWidth / 2;
        float percent = currX / (float) (getWidth() - cursorWidth);
        if (percent > 1) {
            percent = 1;
        }
        LogUtils.debug("CustomCutMusicItemView", "currPercent:" + percent);
        return percent;
    }

    // 设置移动定位指针的回调
    public void setOnCountDownCursorChangeListener(CursorChangeListener l) {
        this.cursorListener = l;
    }

    // 复位定位指针
    public void resetCursor() {
        post(new Runnable() {
            @Override
            public void run() {
                // Puts the cursor at the right end, and the right bound in clampCursor wins, so
                // the listener receives 1 when the view is wider than the cursor.
                cursorX = getMeasuredWidth() - cursorWidth / 2;
                // 调整x的合法值
                clampCursor();
                invalidate();

                if (cursorListener != null) {
                    cursorListener.onCursorChanged(getCurrPercent());
                }
            }
        });
    }

    // 改变定位指针的事件监听器
    public interface CursorChangeListener {
        void onCursorChanged(float currPercent);
    }
}
