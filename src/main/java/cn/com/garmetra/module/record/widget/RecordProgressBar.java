/*
 * Draws a recording progress bar made of finished segments, the live segment and a marker at the
 * 4000 ms minimum. startProgress runs a linear float animator from currDuration toward
 * maxDuration, and each frame moves currDuration and notifies the listener. A cancel, or a run
 * that reaches the end, appends PointProgress(pauseDuration, currDuration) and moves pauseDuration
 * up to currDuration, so the next live segment starts there. removeLastPoint, reset and
 * setRecordData rewind or restore these fields. onDraw maps every millisecond value to pixels as
 * value * viewWidth / maxDuration.
 */
package cn.com.garmetra.module.record.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.com.garmetra.lib.base.bean.record.draft.PointProgress;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.AnimUtils;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄进度条：
 * 1、每拍摄一段，在进度条上增加一段进度，段与段之间用divider隔开；
 * 2、进度条上绘制一个最短拍摄时长的游标；
 */
public class RecordProgressBar extends View {
    /**
     * Read by every PatchProxy.proxy call below. When that dispatch reports isSupported, the
     * method returns without running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    public static String TAG = "RecordProgressBar";

    private Context context;

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint dividerPaint;
    private Paint cursorPaint;

    private int bgColor;
    private int progressColor;
    private int dividerColor;
    private int cursorColor;

    private int viewWidth;
    private int viewHeight;
    private int pauseDuration;     //暂停时的时长，绘制进度条时左侧的起始点
    private int currDuration;      //当前时长，绘制进度条时右侧的终点
    private int maxDuration;       //最大的时长
    private int countDownDuration = -1;    //倒计时触发的时长，-1表示未设置

    //记录每段拍摄的起止点，用于绘制进度条，单位是毫秒
    public List<PointProgress> points;

    private ProgressListener progressListener;

    /**
     * Only one animator runs at a time: startProgress ignores calls while it is running, and
     * cancelAnimation stops it.
     */
    private ValueAnimator animator;

    public RecordProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public RecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 2891, new Class[]{Context.class, AttributeSet.class}, Void.TYPE).isSupported)
            return;
        this.context = context;
        // Default limit in milliseconds. Every drawing method divides by it, so it must stay
        // positive.
        maxDuration = 15000;
        bgColor = context.getResources().getColor(R.color.record_progress_bar_bg);
        progressColor = context.getResources().getColor(R.color.color_line_2);
        dividerColor = context.getResources().getColor(R.color.white);
        // The cursor colour only comes from resources; no styleable attribute overrides it.
        cursorColor = context.getResources().getColor(R.color.color_pink_1);
        if (attrs != null) {
            // XML attributes override the first three colours. The TypedArray must be recycled
            // after reading.
            TypedArray typedArray = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.RecordProgressBar, 0, 0);
            bgColor = typedArray.getColor(R.styleable.RecordProgressBar_progressbar_record_bg_color, bgColor);
            progressColor = typedArray.getColor(R.styleable.RecordProgressBar_progressbar_record_progress_color, progressColor);
            dividerColor = typedArray.getColor(R.styleable.RecordProgressBar_progressbar_record_divider_color, dividerColor);
            typedArray.recycle();
        }
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);

        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        dividerPaint.setAntiAlias(true);

        cursorPaint = new Paint();
        cursorPaint.setColor(cursorColor);
        cursorPaint.setAntiAlias(true);

        // Created once here. The null checks elsewhere only matter if the public field is
        // reassigned.
        points = new ArrayList<>();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{widthMeasureSpec, heightMeasureSpec}, this, changeQuickRedirect, false, 2892, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported)
            return;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Wrap-content or unspecified sizes fall back to the full screen width and a 5 dp height.
        // The values are cached for the draw methods.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = ScreenUtils.getScreenWidth();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            height = DisplayUtils.dp2px(context, 5);
        viewWidth = width;
        viewHeight = height;
        setMeasuredDimension(width, height);
    }

    /**
     * 从当前时长开始播放进度动画
     */
    public void startProgress() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2893, new Class[0], Void.TYPE).isSupported)
            return;
        if (animator != null && animator.isRunning()) return;
        final int startDuration = currDuration;
        // A full bar is not animated again, because the remaining duration would be zero or less;
        // the listener hears onMaxReached straight away.
        if (isFull()) {
            if (progressListener != null) progressListener.onMaxReached();
            return;
        }
        //开始动画
        animator = AnimUtils.createFloatAnimator(getAnimDuration(), startDuration, maxDuration, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 2906, new Class[]{ValueAnimator.class}, Void.TYPE).isSupported)
                    return;
                // Truncated to whole milliseconds.
                currDuration = (int) ((float) animation.getAnimatedValue());
                if (progressListener != null)
                    progressListener.onRecordEnabledChanged(currDuration < 4000);
                // The countdown fires once: resetting it to -1 makes later frames skip this check.
                if (progressListener != null && countDownDuration != -1 && currDuration >= countDownDuration) {
                    progressListener.onCountDownReached(countDownDuration);
                    setCountDownDuration(-1);
                }
                invalidate();
            }
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 2907, new Class[]{Animator.class}, Void.TYPE).isSupported)
                    return;
                // onAnimationEnd also follows a cancel. By then the cancel path has already added
                // the pause point, and currDuration is below maxDuration, so nothing is added twice.
                // Only a full run to the end records its segment here.
                if (currDuration >= maxDuration) {
                    Log.i(TAG, "onAnimationEnd:mPauseDuration:" + pauseDuration + " mCurrDuration:" + currDuration);
                    addPausePoint();
                    if (progressListener != null) progressListener.onMaxReached();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 2908, new Class[]{Animator.class}, Void.TYPE).isSupported)
                    return;
                Log.i(TAG, "onAnimationEnd:onAnimationCancel:" + pauseDuration + " mCurrDuration:" + currDuration);
                // The cancel path records the segment first and then notifies the listener, so
                // listeners already see the new point.
                addPausePoint();
                if (progressListener != null) progressListener.onAnimationCancelled();
            }
        });
        // A linear interpolator keeps currDuration proportional to elapsed time.
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * 添加暂停点
     */
    private void addPausePoint() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2894, new Class[0], Void.TYPE).isSupported)
            return;
        // Stores the segment that just finished. If no time passed since the last pause, the
        // stored segment has the same start and end.
        points.add(new PointProgress(pauseDuration, currDuration));
        pauseDuration = currDuration;
        invalidate();
    }

    /**
     * 重置
     */
    public void reset() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2895, new Class[0], Void.TYPE).isSupported)
            return;
        // Clears durations and segments, redraws, then fires onReset.
        currDuration = 0;
        pauseDuration = 0;
        if (points != null) points.clear();
        invalidate();
        if (progressListener != null) progressListener.onReset();
    }

    /**
     * 取消动画
     */
    public void cancelAnimation() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2896, new Class[0], Void.TYPE).isSupported)
            return;
        // Cancelling runs onAnimationCancel, which records the current segment.
        if (animator != null && animator.isRunning()) animator.cancel();
    }

    /**
     * 删除最后一个点
     */
    public void removeLastPoint() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2897, new Class[0], Void.TYPE).isSupported)
            return;
        // With no segments this is a no-op, and the listener is not notified.
        if (points == null || points.isEmpty()) return;
        points.remove(points.size() - 1);
        // Removing the only segment falls back to reset, which also fires onReset.
        if (points.isEmpty()) {
            reset();
        } else {
            // Otherwise both markers rewind to the end of the new last segment, so the live
            // segment is empty.
            currDuration = points.get(points.size() - 1).pEnd;
            pauseDuration = currDuration;
            invalidate();
        }
        if (progressListener != null)
            progressListener.onRecordEnabledChanged(currDuration < 4000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2898, new Class[]{Canvas.class}, Void.TYPE).isSupported)
            return;
        super.onDraw(canvas);
        // Clamps currDuration down to maxDuration so the live segment never ends past the right
        // edge. Layers are drawn in order, with the cursor last so it stays on top.
        if (isFull()) currDuration = maxDuration;
        drawBackground(canvas);
        drawPoints(canvas);
        drawCurrentProgress(canvas);
        drawCursor(canvas);
    }

    /**
     * 绘制最短时长游标
     *
     * @param canvas
     */
    private void drawCursor(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2899, new Class[]{Canvas.class}, Void.TYPE).isSupported)
            return;
        // The cursor marks the 4000 ms minimum on the maxDuration scale. For example, width 1080
        // gives x = 288 with the default 15000 ms.
        int x = getWidth() * 4000 / maxDuration;
        // The cursor is a 5 px wide bar of full height.
        canvas.drawRect(new Rect(x, 0, x + 5, viewHeight), cursorPaint);
    }

    private void drawBackground(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2900, new Class[]{Canvas.class}, Void.TYPE).isSupported)
            return;
        canvas.drawRect(new Rect(0, 0, getMeasuredWidth(), viewHeight), bgPaint);
    }

    private void drawPoints(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2901, new Class[]{Canvas.class}, Void.TYPE).isSupported)
            return;
        if (points == null || points.isEmpty()) return;
        for (int i = 0; i < points.size(); i++) {
            PointProgress point = points.get(i);
            // The multiply happens before the divide to keep integer precision. For example,
            // pStart 3000 and pEnd 6000 with width 1080 and max 15000 give x from 216 to 432.
            int startX = point.pStart * viewWidth / maxDuration;
            int endX = point.pEnd * viewWidth / maxDuration;
            if (i > 0) startX += 4;  //如果不是第一个点，起点需要加divider占位
            canvas.drawRect(new Rect(startX, 0, endX, viewHeight), progressPaint);
            // A 4 px divider follows every segment, including the last. The next segment's start
            // offset of 4 leaves room for it.
            canvas.drawRect(new Rect(endX, 0, endX + 4, viewHeight), dividerPaint);
        }
    }

    private void drawCurrentProgress(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2902, new Class[]{Canvas.class}, Void.TYPE).isSupported)
            return;
        // The live segment runs from pauseDuration to currDuration. It shifts 4 px right when a
        // segment exists, to clear that segment's divider.
        int startX = pauseDuration * viewWidth / maxDuration;
        int endX = currDuration * viewWidth / maxDuration;
        if (points != null && !points.isEmpty()) startX += 4;
        // Right after a pause, startX is endX + 4, so nothing is drawn.
        if (startX < endX) canvas.drawRect(new Rect(startX, 0, endX, viewHeight), progressPaint);
    }

    public void setRecordData(List<PointProgress> points) {
        if (PatchProxy.proxy(new Object[]{points}, this, changeQuickRedirect, false, 2903, new Class[]{List.class}, Void.TYPE).isSupported)
            return;
        // Appends to the segments already held rather than replacing them. Both markers then jump
        // to the last pEnd, and onRecordEnabledChanged is sent once.
        if (RecordUtils.isCollectionNotEmpty(points)) {
            this.points.addAll(points);
            currDuration = this.points.get(this.points.size() - 1).pEnd;
            pauseDuration = currDuration;
            if (progressListener != null)
                progressListener.onRecordEnabledChanged(currDuration < 4000);
            invalidate();
        }
    }

    public void setMaxDuration(int maxTime) {
        // Takes effect at the next draw and the next startProgress; this method does not redraw on
        // its own.
        this.maxDuration = maxTime;
    }

    public interface ProgressListener {
        /**
         * Receives the threshold set through setCountDownDuration, not the current duration.
         */
        void onCountDownReached(int l);

        void onRecordEnabledChanged(boolean enabled);

        void onMaxReached();

        void onAnimationCancelled();

        void onReset();
    }

    public void setOnProgressLitener(ProgressListener progressLitener) {
        this.progressListener = progressLitener;
    }

    /**
     * Drives the onDraw clamp and the early exit in startProgress.
     */
    public boolean isFull() {
        return currDuration >= maxDuration;
    }

    public boolean hasProgress() {
        return currDuration > 0;
    }

    public int getCurrDuration() {
        return currDuration;
    }

    /**
     * Uses the same 4000 ms threshold as the cursor and onRecordEnabledChanged.
     */
    public boolean isMinDurationReached() {
        return currDuration >= 4000;
    }

    public boolean hasPoints() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2904, new Class[0], Boolean.TYPE);
        if (result.isSupported)
            return (Boolean) result.result;
        return RecordUtils.isCollectionNotEmpty(points);
    }

    /**
     * 设置倒计时时长。onUpdate中当duration达到该时长时回调监听，并清空当前设置的倒计时
     *
     * @param countDownDuration 倒计时时长
     */
    public void setCountDownDuration(int countDownDuration) {
        if (PatchProxy.proxy(new Object[]{countDownDuration}, this, changeQuickRedirect, false, 2905, new Class[]{Integer.TYPE}, Void.TYPE).isSupported)
            return;
        LogUtils.log(TAG, "setCountDownDuration:" + countDownDuration);
        // A threshold already at or below the current duration fires on the next animation frame.
        this.countDownDuration = countDownDuration;
    }


    //动画时长的倍率
    private float speed = 1.0f;

    private int getAnimDuration() {
        // Scales the remaining time: currDuration 6000, maxDuration 15000 and speed 1 give 9000
        // ms; speed 0.5 gives 4500 ms.
        return (int) (speed * (maxDuration - currDuration));
    }

    /**
     * Only read when startProgress builds an animator, so a change does not affect a run in
     * progress.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return this.speed;
    }
}
