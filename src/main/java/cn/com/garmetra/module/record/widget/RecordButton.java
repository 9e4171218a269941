/*
 * Draws a round record button and turns taps and long presses into a recording lifecycle driven by
 * animators. A touch either arms a long-press timer or, on release, calls startRecording, which
 * asks the listener whether progress is full and then either fades straight back to idle or pushes
 * the ring out to the view edge and starts a breathing stroke. finishRecording and cancelRecording
 * stop the pulse, draw the ring back in, reset to idle and only then notify the listener. onDraw
 * chooses its picture from mode, and the drawing methods read the scale and strokeScale fields
 * that the animators update. onMeasure must run first because it creates the rectangles the
 * drawing methods use.
 */
package cn.com.garmetra.module.record.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.com.garmetra.module.record.R;

import com.sn.lib.utils.AnimUtils;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.widgets.base.view.SNView;

/**
 * 拍摄按钮部件
 */

public class RecordButton extends SNView {

    /**
     * Callbacks for the recording lifecycle. isProgressFull() is asked once per tap or long press; the
     * other three fire after the matching animation ends.
     */
    public interface RecordListener {
        /**
         * Returning true makes a start go straight into the cancel fade, so the listener gets
         * onRecordCancel instead of onRecordStart.
         */
        boolean isProgressFull();

        void onRecordStart();

        void onRecordFinish();

        void onRecordCancel();
    }

    /**
     * 初始默认大小准备状态
     */
    private final static int RECORD_MODE_IDLE = 1;
    /**
     * 过渡状态，外环放大中，但未开始录制
     */
    private final static int RECORD_MODE_SHRINKING = 2;
    /**
     * 拍摄状态，外环呼吸，录制中
     */
    private final static int RECORD_MODE_RECORDING = 3;
    /**
     * 返回过渡状态，不录制，外环由大变小
     */
    private final static int RECORD_MODE_FADING = 4;

    /**
     * Records which gesture began the current recording; state holds one of these, or -1 while no
     * gesture is in progress.
     */
    private final static int TOUCH_PRESS = 1;
    private final static int TOUCH_LONG = 2;

    /**
     * Milliseconds; the pulse duration covers one swing of the stroke scale between 1 and 5.
     */
    private final static int FADE_OUT_DURATION = 300;
    private final static int FADE_IN_DURATION = 300;
    private final static int PULSE_DURATION = 800;

    /**
     * Side of the square view, set in onMeasure; contentSize is 80% of it and padding is the
     * margin left on each side.
     */
    private int viewSize;
    private int contentSize;
    private int padding;
    private int fillColor;
    private int strokeColor;
    private int lightColor;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint bitmapPaint;
    private float cameraWidth;
    private float cameraHeight;
    private RectF ringRect;
    private RectF innerRingRect;
    private RectF progressRect;
    private RectF cameraRect;
    private Point centerPoint;
    private Bitmap recordBitmap;
    private Bitmap cameraBitmap;

    private RecordListener recordListener;
    private Context context;
    /**
     * -1 means no gesture is pending; it is set back to -1 only by reset when a fade-in ends.
     */
    private int state = -1;
    private int mode = RECORD_MODE_IDLE;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;
    private ValueAnimator pulseAnimator;
    /**
     * Fraction of padding kept around the ring during transitions: 1 leaves the ring at the
     * content edge, 0 pushes it to the view edge.
     */
    private float scale = 1.0f;
    /**
     * Multiplier on the 5 px stroke while recording, swung between 1 and 5 by the pulse.
     */
    private float strokeScale;
    /**
     * Stops the pulse from restarting itself; it is set on any cancel and cleared only when a
     * fade-out ends.
     */
    private boolean cancelled = false;
    private boolean touchEnabled = true;

    public RecordButton(Context context) {
        super(context);
        initView(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;

        /** 颜色 **/
        fillColor = context.getResources().getColor(R.color.color_pink_1);
        strokeColor = context.getResources().getColor(R.color.color_pink_1);
        lightColor = context.getResources().getColor(R.color.white);

        /** 实心画笔 **/
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);

        /** 空心画笔 **/
        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        setClickable(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact width the button takes a quarter of the screen width, e.g. 1080 gives
        // 270, content 216 and padding 27; the height is then forced to match.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (ScreenUtils.getScreenWidth() / 4f);
        }
        viewSize = width;
        contentSize = (int) (viewSize * 0.8f);
        centerPoint = new Point(viewSize / 2, viewSize / 2);
        padding = (viewSize - contentSize) / 2;
        ringRect = new RectF(padding, padding, viewSize - padding, viewSize - padding);
        innerRingRect = new RectF();
        progressRect = new RectF();
        cameraWidth = contentSize * 0.53f;
        // Camera icon height is a fixed fraction of its width, which is 53% of the content size.
        cameraHeight = cameraWidth * 0.6806723f;
        setMeasuredDimension(width, width);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // FADING reuses the shrinking drawing because only the direction in which scale moves
        // differs.
        if (mode == RECORD_MODE_IDLE) {
            drawIdle(canvas);
        } else if (mode == RECORD_MODE_SHRINKING) {
            drawShrinking(canvas);
        } else if (mode == RECORD_MODE_RECORDING) {
            drawRecording(canvas);
        } else if (mode == RECORD_MODE_FADING) {
            drawShrinking(canvas);
        }
    }

    private void drawIdle(Canvas canvas) {
        // Decoded lazily on first idle draw and kept for later draws.
        if (recordBitmap == null) {
            recordBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_record_btn);
        }
        /** 绘制外层形状 **/
        canvas.drawBitmap(recordBitmap, null, ringRect, bitmapPaint);

        /** 绘制外环 **/
        drawOuterRing(canvas);

        drawInnerRing(canvas);
    }

    /**
     * 绘制外部白色环
     *
     * @param canvas
     */
    private void drawOuterRing(Canvas canvas) {
        innerRingRect.left = ringRect.left + 6;
        innerRingRect.right = ringRect.right - 6;
        // Copying left and right into top and bottom only works because ringRect is square with
        // equal left and top insets.
        innerRingRect.top = innerRingRect.left;
        innerRingRect.bottom = innerRingRect.right;
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(lightColor);
        canvas.drawArc(innerRingRect, 270, 360, true, strokePaint);
    }

    /**
     * 绘制进度条环
     *
     * @param canvas
     */
    private void drawInnerRing(Canvas canvas) {
        progressRect.left = ringRect.left + 2;
        progressRect.right = ringRect.right - 2;
        progressRect.top = ringRect.left;
        progressRect.bottom = ringRect.right;
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(strokeColor);
        canvas.drawArc(progressRect, 270, 360, true, strokePaint);
    }

    /**
     * 绘制中间照相机图标
     *
     * @param canvas
     */
    private void drawCamera(Canvas canvas) {
        if (cameraBitmap == null) {
            cameraBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_record_camera);
        }

        if (cameraRect == null) {
            cameraRect = new RectF();
        }
        // Centres the icon in the view using the sizes fixed in onMeasure.
        cameraRect.left = (viewSize - cameraWidth) / 2;
        cameraRect.right = viewSize / 2 + cameraWidth / 2;
        cameraRect.top = viewSize / 2 - cameraHeight / 2;
        cameraRect.bottom = viewSize / 2 + cameraHeight / 2;
        canvas.drawBitmap(cameraBitmap, null, cameraRect, bitmapPaint);
    }

    private void drawShrinking(Canvas canvas) {
        // Integer padding times scale, e.g. viewSize 200 gives padding 20, so scale 0.5 gives 10;
        // near scale 0 the value is held at 2 to keep the 5 px stroke inside the view.
        int progressPadding = (int) (((viewSize - contentSize) / 2) * scale);
        if (progressPadding <= 2) {
            progressPadding = 2;
        }
        progressRect.left = progressPadding;
        progressRect.right = viewSize - progressPadding;
        progressRect.top = progressPadding;
        progressRect.bottom = viewSize - progressPadding;
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(strokeColor);
        canvas.drawArc(progressRect, 270, 360, true, strokePaint);

        drawCamera(canvas);
    }

    private void drawRecording(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke's outer edge on the view bounds, e.g.
        // strokeScale 5 gives width 25 and inset 12.5.
        float strokeWidth = 5 * strokeScale;
        progressRect.left = strokeWidth / 2;
        progressRect.right = viewSize - progressRect.left;
        progressRect.top = progressRect.left;
        progressRect.bottom = progressRect.right;
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        canvas.drawArc(progressRect, 270, 360, true, strokePaint);

        drawCamera(canvas);
    }

    /**
     * Fires 500 ms after an idle DOWN unless the release or a cancel removes it first; marking the
     * gesture as long means the next release finishes the recording.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            state = TOUCH_LONG;
            startRecording();
            notifyLongClick();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!touchEnabled){
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only an idle button with no gesture pending arms the timer; while recording, a
                // DOWN does nothing and the following UP decides.
                if (state == -1 && mode == RECORD_MODE_IDLE) {
                    state = -1;
                    postDelayed(longPressRunnable, 500);
                }
                break;
            case MotionEvent.ACTION_UP:
                // state still -1 means the timer has not fired, so this release counts as a tap
                // and the pending long press is removed.
                if (state == -1) {
                    if (mode == RECORD_MODE_IDLE) {
                        state = TOUCH_PRESS;
                        removeCallbacks(longPressRunnable);
                        startRecording();
                        notifyClick();
                    }//点按 -> 开始录屏
                } else if (state == TOUCH_LONG) {
                    // A long-press recording ends on release only once the pulse has begun; during
                    // the 300 ms fade-out mode is still SHRINKING and the release changes nothing.
                    if (mode == RECORD_MODE_RECORDING) {//正在录制 -> 结束录制
                        finishRecording();
                    }
                } else {
                    // A tap-started recording is stopped by the release of the next tap, so taps
                    // toggle recording.
                    if (state == TOUCH_PRESS && mode == RECORD_MODE_RECORDING) {//在录制中 -> 结束录制
                        finishRecording();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pending long press but leaves any running
                // recording alone.
                removeCallbacks(longPressRunnable);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startFadeOut(AnimatorListenerAdapter listener) {
        mode = RECORD_MODE_SHRINKING;
        // Scale runs from 1 to 0, moving the ring out to the view edge; the caller's listener
        // decides what follows.
        fadeOutAnimator = AnimUtils.createFloatAnimator(FADE_OUT_DURATION, 1, 0,
                new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator anim) {
                        scale = (float) anim.getAnimatedValue();
                        invalidate();
                    }
                }, listener);
        fadeOutAnimator.start();
    }

    private void startPulse(float from, float to) {
        mode = RECORD_MODE_RECORDING;
        pulseAnimator = AnimUtils.createFloatAnimator(PULSE_DURATION, from, to,
                new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        strokeScale = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                }, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // ValueAnimator calls onAnimationCancel before onAnimationEnd, so a
                        // cancelled pulse sees the flag here and does not restart.
                        if (cancelled) {
                            return;
                        }
                        // Each run ends on exactly its end value, so the pulse alternates 1 to 5
                        // and back until it is cancelled.
                        if (strokeScale == 1.0f) {
                            startPulse(1.0f, 5.0f);
                        } else if (strokeScale == 5f) {
                            startPulse(5.0f, 1.0f);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }
                });
        pulseAnimator.start();
    }

    private void reset() {
        // Returning state to -1 lets the next DOWN arm the long-press timer again.
        mode = RECORD_MODE_IDLE;
        state = -1;
        scale = 1;
        invalidate();
    }

    private void startFadeIn(AnimatorListenerAdapter listener) {
        mode = RECORD_MODE_FADING;
        // Scale runs from 0 to 1, drawing the ring back from the view edge to the content edge.
        fadeInAnimator = AnimUtils.createFloatAnimator(FADE_IN_DURATION, 0, 1,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        scale = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                }, listener);
        fadeInAnimator.start();
    }

    public void finishRecording() {
        cancelPulse();
        // Listeners are removed before cancelling so the fade-out's end callback cannot start the
        // pulse or report onRecordStart after finishing.
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.removeAllListeners();
            fadeOutAnimator.cancel();
        }
        // The fade-in always starts from scale 0, wherever a cancelled fade-out had stopped.
        startFadeIn(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting before the callback means isRecording already returns false inside
                // onRecordFinish.
                reset();
                if (recordListener != null) {
                    recordListener.onRecordFinish();
                }
            }
        });
    }

    private void cancelPulse() {
        // The flag is raised before cancelling so the pulse's end callback cannot start another
        // swing.
        cancelled = true;
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
        }
    }

    public void cancelRecording() {
        cancelPulse();
        startFadeIn(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
                if (recordListener != null) {
                    recordListener.onRecordCancel();
                }
            }
        });
    }

    private void startRecording() {
        // With no listener set, a start changes no mode and nothing animates.
        if (recordListener != null) {
            if (recordListener.isProgressFull()) {
                cancelRecording();
            } else {
                startFadeOut(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The flag is cleared here, after the fade-out, so the new pulse can keep
                        // looping.
                        cancelled = false;
                        startPulse(1.0f, 5.0f);
                        if (recordListener != null) {
                            recordListener.onRecordStart();
                        }
                    }
                });
            }
        }
    }

    public void setOnRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    public void stopIfRecording() {
        if (isRecording()) {
            finishRecording();
        }
    }

    /**
     * Also true during the fade-out and fade-in, not only while the pulse runs.
     */
    public boolean isRecording() {
        return mode != RECORD_MODE_IDLE;
    }

    public void setCanTouch(boolean canTouch) {
        this.touchEnabled = canTouch;
    }

    /**
     * Feeds a DOWN and an UP at the centre straight to onTouchEvent, so an idle button takes the
     * tap path and a tap-started recording is finished; both events are recycled afterwards.
     */
    public void simulateTouch() {
        long now = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(
                now,
                now,
                MotionEvent.ACTION_DOWN,
                getWidth() / 2,
                getHeight() / 2,
                0
        );
        MotionEvent upEvent = MotionEvent.obtain(
                now + 50,
                now,
                MotionEvent.ACTION_UP,
                getWidth() / 2,
                getHeight() / 2,
                0
        );
        onTouchEvent(downEvent);
        onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    private void notifyClick() {
        // Reports the gesture through the base view's proxy under the event name "click".
        getProxy().dispatchEvent("click");
    }

    private void notifyLongClick() {
        getProxy().dispatchEvent("longClick");
    }
}
