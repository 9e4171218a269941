/*
 * Lets the user drag a selection window one sixth of the layout's width along a horizontal row,
 * and reports its left edge as a fraction of the width. selectedOffset holds that edge in pixels.
 * Touch handling moves and clamps it, and onDraw uses it to shade both sides and outline the
 * window with a rounded border. The window width is recomputed at each measure. TouchListener gets
 * onCoverMove as the position changes and onCoverRelease when the finger lifts.
 */
package cn.com.garmetra.module.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.com.garmetra.module.record.R;

import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;

/**
 * 封面缩略图选择
 */

public class CoverSelectView extends SNLinearLayout {

    // 边框宽度
    private static final int borderWidth = DisplayUtils.dp2px(4f);
    // 边框圆角半径
    private static final int cornerRadius = DisplayUtils.dp2px(8f);
    private Context context;
    // 当前选中位置对应的X轴偏移量
    private float selectedOffset = 0;
    // 选中区域的宽度
    private int selectionWidth = 0;
    // 整个view的宽度被均分的份数，选中区域占一份
    private int segmentCount = 6;
    // 画笔
    private Paint borderPaint, maskPaint;
    private Path borderPath, leftMaskPath, rightMaskPath;
    private int borderColor, maskColor;
    // 触摸位置
    private float downX, lastX;
    // 移动拖动回调
    private TouchListener touchListener;

    public CoverSelectView(Context context) {
        super(context);
        init(context);
    }

    public CoverSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        borderColor = context.getResources().getColor(R.color.color_pink_1);
        maskColor = context.getResources().getColor(R.color.record_cover_bg);

        // 边框
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        // 遮罩mask
        maskPaint = new Paint();
        maskPaint.setColor(maskColor);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);

        // A LinearLayout skips onDraw by default; this turns drawing on so the masks and border
        // get painted.
        setWillNotDraw(false);

        setOrientation(HORIZONTAL);
        // Matches segmentCount, so the total weight equals the number of window-wide segments.
        setWeightSum(6);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > 0) {
            // For example, a 600 px width gives a 100 px window, and integer division drops any
            // remainder.
            selectionWidth = getMeasuredWidth() / segmentCount;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = event.getX();
                // A touch inside the window only starts a drag, while a touch outside it jumps the
                // left edge to the finger.
                if (selectedOffset <= downX && downX <= (selectedOffset + selectionWidth)) {

                } else {
                    // 更新x偏移量
                    selectedOffset = downX;
                    // Keeps the window inside the view. With width 600 and window 100, the left
                    // edge stops at 500, so the progress never exceeds 500/600, about 0.83.
                    if (selectedOffset >= (getMeasuredWidth() - selectionWidth)) {
                        selectedOffset = getMeasuredWidth() - selectionWidth;
                    }
                    invalidate();
                    if (touchListener != null) {
                        touchListener.onCoverMove(selectedOffset / getMeasuredWidth());
                    }
                }

                // Claims the gesture so that the MOVE and UP events follow.
                return true;

            case MotionEvent.ACTION_MOVE:
                float currX = event.getX();
                // 调整x偏移量
                selectedOffset += currX - lastX;
                if (selectedOffset <= 0) {
                    selectedOffset = 0;
                }
                if (selectedOffset >= (getMeasuredWidth() - selectionWidth)) {
                    selectedOffset = getMeasuredWidth() - selectionWidth;
                }

                if (touchListener != null) {
                    touchListener.onCoverMove(selectedOffset / getMeasuredWidth());
                }
                invalidate();

                lastX = currX;
                break;

            case MotionEvent.ACTION_UP:
                // Reports the final position even when the finger never moved.
                if (touchListener != null) {
                    touchListener.onCoverRelease(selectedOffset / getMeasuredWidth());
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The masks are drawn first so that the border stroke lies on top of their edges.
        drawMasks(canvas);
        drawBorder(canvas);
    }

    // 绘制边框
    private void drawBorder(Canvas canvas) {
        borderPath = new Path();
        float left = selectedOffset;
        // The stroke is centred on the path, so insetting by half the border width keeps it wholly
        // inside the view at the top and at either end.
        float top = borderWidth / 2;
        if (left < borderWidth / 2) {
            left = borderWidth / 2;
        }
        float right = left + selectionWidth;
        // At the right end the window shifts left by the excess and keeps its full width.
        if (right > (getWidth() - borderWidth / 2)) {
            right = getWidth() - borderWidth / 2;
            left = right - selectionWidth;
        }
        borderPath.moveTo(left, cornerRadius);
        // Each corner is a quadratic curve whose control point lies on the view's edge, which
        // rounds it over cornerRadius pixels.
        borderPath.quadTo(left, 0, left + cornerRadius, top);
        borderPath.lineTo(right - cornerRadius, top);
        borderPath.quadTo(right, 0, right, top + cornerRadius);
        borderPath.lineTo(right, getMeasuredHeight() - cornerRadius);
        borderPath.quadTo(right, getMeasuredHeight(), right - cornerRadius, getMeasuredHeight() - top);
        borderPath.lineTo(left + cornerRadius, getMeasuredHeight() - top);
        borderPath.quadTo(left, getMeasuredHeight(), left, getMeasuredHeight() - cornerRadius);
        borderPath.close();
        canvas.drawPath(borderPath, borderPaint);
    }

    // 绘制非选中区域的遮罩
    private void drawMasks(Canvas canvas) {
        leftMaskPath = new Path();
        // The masks stay a full border width inside each side; the left one fills up to the
        // window's left edge and the right one from the window's right edge.
        int left = borderWidth;
        int top = borderWidth;
        int bottom = getMeasuredHeight() - borderWidth;
        int right = getMeasuredWidth() - borderWidth;
        leftMaskPath.moveTo(left, top);
        leftMaskPath.lineTo(selectedOffset, top);
        leftMaskPath.lineTo(selectedOffset, bottom);
        leftMaskPath.lineTo(left, bottom);
        leftMaskPath.close();
        canvas.drawPath(leftMaskPath, maskPaint);

        rightMaskPath = new Path();
        rightMaskPath.moveTo(selectedOffset + selectionWidth, top);
        rightMaskPath.lineTo(right, top);
        rightMaskPath.lineTo(right, bottom);
        rightMaskPath.lineTo(selectedOffset + selectionWidth, bottom);
        rightMaskPath.close();
        canvas.drawPath(rightMaskPath, maskPaint);
    }

    // 设置触摸移动事件的回调
    public void setOnTouchCoverListener(TouchListener l) {
        this.touchListener = l;
    }

    // 触摸移动事件的监听器
    public interface TouchListener {
        void onCoverMove(float progress);
        void onCoverRelease(float progress);
    }
}
