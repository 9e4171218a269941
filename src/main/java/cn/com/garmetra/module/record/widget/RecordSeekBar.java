/*
 * Shows a horizontal draggable bar whose state is the thumb centre thumbX in pixels. progress is
 * that position as a fraction from 0 to 1 of the travel between the leftmost and rightmost thumb
 * centres. Touches move thumbX, and updateProgress clamps it, recomputes progress and reports to
 * the listener. setCurrProgress works the other way, deferring the work when the view is not yet
 * measured. onDraw paints the coloured bar left of the thumb, the plain bar right of it, then the
 * two thumb circles.
 */
package cn.com.garmetra.module.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.garmetra.module.record.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动的进度条
 */
public class RecordSeekBar extends View {
    /**
     * Read by the PatchProxy.proxy calls; when one reports isSupported, the method skips its own
     * body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private Context context;

    public Paint progressPaint;
    public Paint unprogressPaint;
    public Paint thumbPaint;

    /**
     * Allocated lazily in drawBar and reused on every draw.
     */
    public RectF progressRect, unprogressRect;

    public int progressColor;
    public int unprogressColor;
    private int smallCircleColor;
    private int bigCircleColor;

    /**
     * Thumb centre in pixels. Once dragged it stays between circleDiameter/2 and viewWidth -
     * circleDiameter/2.
     */
    public float thumbX;
    public int viewWidth;
    public int viewHeight;
    public int barHeight;
    public float circleDiameter;
    private float progress;
    public List<Point> points;
    /**
     * downX is the x of the last ACTION_DOWN, used for the hit test. lastX is the previous x, used
     * for drag deltas.
     */
    private float downX;
    private float lastX;

    public boolean canDrag = true;

    public RecordSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public RecordSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 2909, new Class[]{Context.class, AttributeSet.class}, Void.TYPE).isSupported)
            return;
        this.context = context;
        barHeight = DisplayUtils.dp2px(this.context, 5);
        progressColor = context.getResources().getColor(R.color.color_line_2);
        unprogressColor = context.getResources().getColor(R.color.white);
        smallCircleColor = context.getResources().getColor(R.color.record_seek_bar_circle_small);
        bigCircleColor = context.getResources().getColor(R.color.record_seek_bar_circle_big);
        if (attrs != null) {
            TypedArray ta = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.RecordSeekBar, 0, 0);
            progressColor = ta.getColor(R.styleable.RecordSeekBar_seekbar_progress_color, progressColor);
            unprogressColor = ta.getColor(R.styleable.RecordSeekBar_seekbar_unprogress_color, unprogressColor);
            // getDimension returns pixels as a float, truncated here.
            barHeight = (int) ta.getDimension(R.styleable.RecordSeekBar_seekbar_bar_height, barHeight);
            ta.recycle();
        }

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);

        unprogressPaint = new Paint();
        unprogressPaint.setColor(unprogressColor);
        unprogressPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        points = new ArrayList<>();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{widthMeasureSpec, heightMeasureSpec}, this, changeQuickRedirect, false, 2910, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported)
            return;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = ScreenUtils.getScreenWidth();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            height = DisplayUtils.dp2px(context, 25);
        viewWidth = width;
        viewHeight = height;
        circleDiameter = viewHeight;
        // Zero means the thumb was never placed, so it starts at the leftmost centre, which is
        // progress 0.
        if (thumbX == 0) thumbX = circleDiameter / 2f;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2911, new Class[]{Canvas.class}, Void.TYPE).isSupported)
            return;
        super.onDraw(canvas);
        drawBar(canvas);
        drawThumb(canvas);
    }

    public void drawBar(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2912, new Class[]{Canvas.class}, Void.TYPE).isSupported)
            return;
        if (progressRect == null) progressRect = new RectF();
        progressRect.left = 0;
        progressRect.right = thumbX;
        // Centres the bar with integer division; height 75 and barHeight 15 give top 30 and bottom
        // 44.
        progressRect.top = viewHeight / 2 - barHeight / 2;
        progressRect.bottom = viewHeight / 2 + barHeight / 2;
        canvas.drawRect(progressRect, progressPaint);

        if (unprogressRect == null) unprogressRect = new RectF();
        unprogressRect.left = thumbX;
        unprogressRect.right = viewWidth;
        unprogressRect.top = viewHeight / 2 - barHeight / 2;
        unprogressRect.bottom = viewHeight / 2 + barHeight / 2;
        canvas.drawRect(unprogressRect, unprogressPaint);
    }

    private void drawThumb(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 2913, new Class[]{Canvas.class}, Void.TYPE).isSupported)
            return;
        thumbPaint.setColor(bigCircleColor);
        // The outer circle fills the height, and the inner one has 5/6 of its radius; a diameter
        // of 75 gives radii of 37.5 and 31.25.
        canvas.drawCircle(thumbX, circleDiameter / 2, circleDiameter / 2, thumbPaint);
        thumbPaint.setColor(smallCircleColor);
        canvas.drawCircle(thumbX, circleDiameter / 2, circleDiameter / 2 * (5f / 6), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, 2914, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if (result.isSupported)
            return (Boolean) result.result;
        // Returning false while disabled leaves the events unconsumed.
        if (!canDrag) return false;
        float _downX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _downX = event.getX();
                downX = _downX;
                lastX = _downX;
                // A press on the thumb is consumed without moving it. A press elsewhere jumps the
                // thumb to the touch x.
                if (isTouchOnThumb()) return true;
                thumbX = _downX;
                updateProgress();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                _downX = event.getX();
                // Moves by the delta rather than to the finger position, so grabbing the thumb
                // off-centre does not snap it.
                thumbX += (_downX - lastX);
                updateProgress();
                invalidate();
                lastX = _downX;
                break;
        }
        // MOVE and every other action fall through to the View default.
        return super.onTouchEvent(event);
    }

    /**
     * 判断是否点击在thumb上面
     *
     * @return
     */
    private boolean isTouchOnThumb() {
        // The hit zone is asymmetric, from half a diameter left of the centre to 1.5 diameters
        // right; centre 100 and diameter 60 give 70 to 190.
        return (thumbX - circleDiameter / 2) <= downX && downX <= (thumbX + circleDiameter * 3 / 2);
    }

    private SeekBarChangeListener listener;

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrProgress(float progress) {
        if (PatchProxy.proxy(new Object[]{progress}, this, changeQuickRedirect, false, 2915, new Class[]{Float.TYPE}, Void.TYPE).isSupported)
            return;
        this.progress = progress;
        // Before the first measure viewWidth is 0, so the mapping runs later in a posted Runnable.
        // That Runnable reads the progress field when it runs, so the latest value wins. The
        // listener is not notified.
        if (viewWidth == 0) post(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2918, new Class[0], Void.TYPE).isSupported)
                    return;
                // Maps progress to a centre: width 1080, diameter 75 and progress 0.5 give 1005 *
                // 0.5 + 37.5 = 540.
                thumbX = (viewWidth - circleDiameter) * RecordSeekBar.this.progress + circleDiameter / 2f;
                invalidate();
            }
        });
        else {
            thumbX = (viewWidth - circleDiameter) * this.progress + circleDiameter / 2f;
            invalidate();
        }
    }

    private void updateProgress() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2916, new Class[0], Void.TYPE).isSupported) return;
        if (thumbX <= circleDiameter / 2) thumbX = circleDiameter / 2;
        if (thumbX >= viewWidth - circleDiameter / 2) thumbX = viewWidth - circleDiameter / 2;
        // Inverse of the mapping in setCurrProgress: (540 - 37.5) / 1005 = 0.5. The listener hears
        // every down and move, even when the value is unchanged.
        progress = (thumbX - circleDiameter / 2) / (viewWidth - circleDiameter);
        if (listener != null) listener.onProgressChanged(this, progress);
    }

    public void setCanDrag(boolean canDrag) {
        if (PatchProxy.proxy(new Object[]{canDrag ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 2917, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported)
            return;
        this.canDrag = canDrag;
        // Half alpha marks the disabled state.
        if (canDrag) setAlpha(1f);
        else
            setAlpha(0.5f);
    }

    public float getCurrProgress() {
        return progress;
    }

    public interface SeekBarChangeListener {
        void onProgressChanged(RecordSeekBar seekBar, float progress);
    }
}
