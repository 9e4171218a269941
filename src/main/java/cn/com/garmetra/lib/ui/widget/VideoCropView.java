/*
 * Draws a video trim bar and turns drags into a chosen range. Two handles bound the crop area,
 * joined by bars across the top and bottom, and an optional cursor line sits between them.
 * disStartX and disEndX hold the outer edges of the handles. Touch moves shift these edges within
 * limits, onDraw paints from them, and DragListener hears about moves, releases and limits. Sizes
 * based on width are worked out on the first measure that has a nonzero width, so the fractional
 * setters only take effect after layout.
 */
package cn.com.garmetra.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.com.garmetra.lib.ui.R;

import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.widgets.base.view.SNView;

public class VideoCropView extends SNView {
    /**
     * Values for activeTouchMode, chosen on ACTION_DOWN and read by later move, up and cancel
     * events.
     */
    private static int startHandleMode = 1;
    private static int endHandleMode = 2;
    private static int cursorMode = 3;
    public static final int barThickness = DisplayUtils.dp2px(4);
    /**
     * Each handle is this wide; the crop points sit one handle width inside disStartX and disEndX.
     */
    public static final int handleWidth = DisplayUtils.dp2px(20);
    private static final int cornerRadius = DisplayUtils.dp2px(6);
    private static final int cursorTouchRadius = DisplayUtils.dp2px(20);

    private int activeTouchMode;
    /**
     * Stays 0 until the first measure with a width, and is never updated after that.
     */
    private int viewWidth;
    private LinearGradient cursorGradient;
    private int cursorX;
    private boolean showCursor;
    private Context context;
    private DragListener dragListener;

    public float extHeight;
    public float cursorWidth;
    /**
     * Smallest and largest gap in px allowed between the two crop points, as fractions of the
     * width left after removing both handles.
     */
    private int minDisPx;
    private int maxDisPx;
    /**
     * Absolute px cap on disEndX, set to viewWidth on the first measure unless setMaxDis changes
     * it later.
     */
    private float maxDis;
    private float minDisPercent;
    /**
     * 外界设置最大拖动距离时使用
     */
    private float maxDisPercent = 1;

    private Paint fillPaint;
    private Paint strokePaint;
    private Paint cursorPaint;
    private int fillColor;
    private int strokeColor;
    private int cursorStartColor;
    private int cursorEndColor;
    /**
     * touchDownX drives hit testing and the 10px move threshold; lastTouchX is the point the next
     * move delta is measured from.
     */
    private float touchDownX;
    private float lastTouchX;

    /**
     * dis永远指到2个handle的最外侧点距离边界的距离
     */
    private int disStartX;
    private int disEndX;

    //是否可拖动cursor, 拖动cursor不裁剪
    private boolean canDragCursor = true;

    /**
     * Reused for the chevron marks on each draw instead of allocating new paths.
     */
    private Path cursorPathStartTop = new Path();
    private Path cursorPathStartBottom = new Path();
    private Path cursorPathEndTop = new Path();
    private Path cursorPathEndBottom = new Path();

    private boolean touchEnabled = true;


    public VideoCropView(Context context) {
        super(context);
        init(context, null);
    }

    public VideoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Colours come from resources. Without XML attributes, the cursor is hidden, cursor dragging
     * stays enabled, extHeight is 0 and the cursor stroke width is 0.
     */
    private void init(Context context, AttributeSet attrs) {

        this.context = context;
        fillColor = context.getResources().getColor(R.color.color_pink_1);
        strokeColor = context.getResources().getColor(R.color.white);
        cursorStartColor = getResources().getColor(R.color.crop_cursor_start);
        cursorEndColor = getResources().getColor(R.color.crop_cursor_end);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VideoCropView, 0, 0);
            showCursor = a.getBoolean(R.styleable.VideoCropView_crop_video_isShowCursor,false);
            canDragCursor = a.getBoolean(R.styleable.VideoCropView_crop_video_isCanDragCursor,false);
            extHeight = a.getDimension(R.styleable.VideoCropView_crop_video_ext_height,0);
            cursorWidth = a.getDimension(R.styleable.VideoCropView_crop_video_cursor_width,0);
            a.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Raw pixels, not converted from dp.
        strokePaint.setStrokeWidth(8);

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStrokeWidth(cursorWidth);
        cursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only once. Later measures leave the positions and limits as they are, and a call to
        // setMaxDis made before this point is overwritten here.
        if (getMeasuredWidth() > 0 && viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            // For example, with viewWidth 1000, handleWidth 50 and minDisPercent 0.1, the inner
            // width is 900 and minDisPx is 90.
            minDisPx = (int) ((viewWidth - handleWidth * 2) * minDisPercent);
            maxDisPx = (int) ((viewWidth - 2 * handleWidth) * maxDisPercent);

            // The range starts fully open, with the cursor at the crop start.
            disStartX = 0;
            cursorX = getCropStartX();
            disEndX = viewWidth;

            maxDis = viewWidth;
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the view receives nothing more from this gesture.
        if (!touchEnabled) {
            return false;
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                lastTouchX = event.getX();

                // The start handle is tested first, then the end handle. The cursor is only
                // grabbed when it is shown and dragging is allowed. Returning false for a touch
                // elsewhere ends the gesture for this view.
                if (isTouchingStartHandle()) {
                    activeTouchMode = startHandleMode;
                    return true;
                } else if (isTouchingEndHandle()) {
                    activeTouchMode = endHandleMode;
                    return true;
                } else if (isTouchingCursor() && showCursor && canDragCursor) {
                    activeTouchMode = cursorMode;
                    if (dragListener != null) {
                        dragListener.onCursorPressed();
                    }
                    return true;
                } else {
                    return false;
                }


            case MotionEvent.ACTION_UP:
                LogUtils.log("VideoCropView", "ACTION_UP");
                // activeTouchMode keeps the value from the last accepted ACTION_DOWN. Any mode
                // other than the cursor reports a handle release.
                if (activeTouchMode == cursorMode) {
                    if (dragListener != null) {
                        dragListener.onCursorReleased();
                    }
                } else {
                    if (dragListener != null) {
                        dragListener.onHandleReleased();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.log("VideoCropView", "ACTION_CANCEL");
                if (activeTouchMode == cursorMode) {
                    if (dragListener != null) {
                        dragListener.onCursorReleased();
                    }
                } else {
                    if (dragListener != null) {
                        dragListener.onHandleReleased();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float touchX = event.getX();
                if (activeTouchMode == startHandleMode) {
                    // The delta is truncated to whole pixels. The clamps run in order: the view
                    // edge, then the minimum gap, then the maximum gap, so a later clamp wins over
                    // an earlier one. With disEndX 1000, handles of 50 and minDisPx 90, disStartX
                    // can go no further right than 810.
                    int dis = (int) (touchX - lastTouchX);
                    //平移起始handle
                    disStartX += dis;
                    //平移下限为0
                    if (disStartX <= 0) {
                        disStartX = 0;
                    }
                    //说明move到最小距离了
                    if (disStartX >= disEndX - handleWidth * 2 - minDisPx) {
                        disStartX = disEndX - minDisPx - handleWidth * 2;
                        if (dragListener != null) {
                            dragListener.onMinDisReached();
                        }
                    }
                    //说明move到最大距离了
                    if (disStartX <= disEndX - handleWidth * 2 - maxDisPx) {
                        disStartX = disEndX - handleWidth * 2 - maxDisPx;
                        if (dragListener != null) {
                            dragListener.onMaxDisReached();
                        }
                    }

                } else if (activeTouchMode == endHandleMode) {
                    int dis = (int) (touchX - lastTouchX);
                    // The clamps run in order against the view width, maxDis, the minimum gap and
                    // the maximum gap; the last one that applies decides the position. The limit
                    // callbacks can fire on every move event while the handle is held at a limit.
                    disEndX += dis;
                    //平移上限为视图宽度
                    if (disEndX >= viewWidth ) {
                        disEndX = viewWidth;
                    }
                    //说明move到视图最大Dis了 仅限 dis 为正数
                    if (disEndX >= (int) maxDis) {
                        disEndX = (int) maxDis;
                        if (dragListener != null) {
                            dragListener.onMaxDisReached();
                        }
                    }
                    //说明move到最小距离了 仅限 dis 为负数
                    if (disEndX  <= disStartX + handleWidth * 2  + minDisPx) {
                        disEndX = disStartX + minDisPx + handleWidth * 2;
                        if (dragListener != null) {
                            dragListener.onMinDisReached();
                        }
                    }
                    //说明move到最大距离了
                    if (disEndX >= disStartX + handleWidth * 2 + maxDisPx) {
                        disEndX = disStartX + handleWidth * 2 + maxDisPx;
                        if (dragListener != null) {
                            dragListener.onMaxDisReached();
                        }
                    }
                } else if (activeTouchMode == cursorMode) {
                    // The cursor is not clamped here; drawCursor pulls it back inside the crop
                    // range.
                    cursorX += (int) (touchX - lastTouchX);
                    if (dragListener != null) {
                        dragListener.onCursorMoved();
                    }
                }

                if (activeTouchMode == startHandleMode || activeTouchMode == endHandleMode) {
                    // The handle move is only reported once the finger is more than 10px from
                    // where it went down.
                    if (Math.abs(touchDownX - touchX) > 10 && dragListener != null) {
                        dragListener.onHandleMoved();
                    }
                }
                LogUtils.log("VideoCropView", "ACTION_MOVE");
                invalidate();
                // Only the whole-pixel part of the delta is consumed, so the fractional remainder
                // carries over into the next move.
                lastTouchX += (int) (touchX - lastTouchX);
                break;
        }

        // For every event except ACTION_DOWN, the result comes from SNView's handling.
        return super.onTouchEvent(event);
    }


    private boolean isTouchingStartHandle() {
        // The hit zone runs from the handle's outer edge to its inner crop point.
        return disStartX <= touchDownX && touchDownX <= getCropStartX();
    }


    private boolean isTouchingEndHandle() {
        return getCropEndX() <= touchDownX && touchDownX <= disEndX;
    }


    /**
     * The hit zone is cursorTouchRadius on each side of the cursor, cut off at the crop points so
     * it never overlaps a handle.
     */
    private boolean isTouchingCursor() {
        //考虑cursor就在start和end的附近时 只在裁剪区域内判定
        if (cursorX < getCropStartX() + cursorTouchRadius) {
            return getCropStartX() <= touchDownX && touchDownX <= cursorX + cursorTouchRadius;
        } else if (cursorX > getCropEndX() - cursorTouchRadius) {
            return cursorX - cursorTouchRadius <= touchDownX && touchDownX <= getCropEndX();
        } else {
            return cursorX - cursorTouchRadius <= touchDownX && touchDownX <= cursorX + cursorTouchRadius;
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The order matters: the chevrons are painted over the handles, and the cursor goes on top
        // of both.
        drawMask(canvas);
        drawCursorMarks(canvas);
        if (showCursor) {
            drawCursor(canvas);
        }

    }

    /**
     * Four filled shapes are drawn: the top bar, the bottom bar, and the two handles with rounded
     * outer corners. The area between the bars is left undrawn.
     */
    private void drawMask(Canvas canvas) {

        float left = disStartX;
        float right = disEndX;

        //绘制上下边框和两侧handle
        Path path = new Path();
        path.moveTo(left + handleWidth, getExtTop());
        path.lineTo(right - handleWidth,getExtTop());
        path.lineTo(right - handleWidth, getExtTop() + barThickness);
        path.lineTo(left + handleWidth, getExtTop() + barThickness);
        path.close();
        canvas.drawPath(path, fillPaint);

        path = new Path();
        path.moveTo(left + handleWidth, getExtBottom());
        path.lineTo(right - handleWidth, getExtBottom());
        path.lineTo(right - handleWidth, getExtBottom() - barThickness);
        path.lineTo(left + handleWidth, getExtBottom() - barThickness);
        path.close();
        canvas.drawPath(path, fillPaint);

        path = new Path();
        path.moveTo(left, getExtTop() + cornerRadius);
        path.quadTo(left, getExtTop(), left + cornerRadius, getExtTop());
        path.lineTo(left + handleWidth, getExtTop());
        path.lineTo(left + handleWidth,getExtBottom());
        path.lineTo(left + cornerRadius,getExtBottom());
        path.quadTo(left, getExtBottom(), left, getExtBottom() - cornerRadius);
        path.close();
        canvas.drawPath(path, fillPaint);

        path = new Path();
        path.moveTo(right - handleWidth, getExtTop());
        path.lineTo(right - cornerRadius, getExtTop());
        path.quadTo(right,getExtTop(), right, getExtTop() + cornerRadius);
        path.lineTo(right, getExtBottom() - cornerRadius);
        path.quadTo(right, getExtBottom(), right - cornerRadius, getExtBottom());
        path.lineTo(right - handleWidth, getExtBottom());
        path.close();
        canvas.drawPath(path, fillPaint);
    }


    private void drawCursorMarks(Canvas canvas) {

        //重置上次path
        cursorPathStartTop.reset();
        cursorPathStartBottom.reset();
        cursorPathEndTop.reset();
        cursorPathEndBottom.reset();

        float left = disStartX;
        float right = disEndX;

        //两个handle中线坐标
        int centerY = getMeasuredHeight() / 2;
        // Half the height of each chevron.
        int offset = DisplayUtils.dp2px(7);
        //两竖边到中心三角形线距离为handle1/5
        int halfOffset = handleWidth / 5;

        // Two strokes meeting at the centre form a left-pointing mark on the start handle; the end
        // handle below gets the mirror image.
        cursorPathStartTop.moveTo(left + handleWidth / 2 + halfOffset, centerY - offset);
        cursorPathStartTop.lineTo(left + handleWidth / 2 - halfOffset, centerY);
        cursorPathStartBottom.moveTo(left + handleWidth / 2 + halfOffset, centerY + offset);
        cursorPathStartBottom.lineTo(left + handleWidth / 2 - halfOffset, centerY);

        canvas.drawPath(cursorPathStartTop, strokePaint);
        canvas.drawPath(cursorPathStartBottom, strokePaint);

        cursorPathEndTop.moveTo(right - handleWidth / 2 - halfOffset, centerY - offset);
        cursorPathEndTop.lineTo(right - handleWidth / 2 + halfOffset, centerY);
        cursorPathEndBottom.moveTo(right - handleWidth / 2 - halfOffset, centerY + offset);
        cursorPathEndBottom.lineTo(right - handleWidth / 2 + halfOffset, centerY);

        canvas.drawPath(cursorPathEndTop, strokePaint);
        canvas.drawPath(cursorPathEndBottom, strokePaint);
    }

    private void drawCursor(Canvas canvas) {
        // The clamp writes back to cursorX, so getCursorDisX returns the clamped value after a
        // draw.
        if (cursorX <= getCropStartX()) {
            cursorX = getCropStartX();
        }

        if (cursorX >= getCropEndX()) {
            cursorX = getCropEndX();
        }

        if (cursorGradient == null) {
            // Created on the first draw using the height at that moment, then reused.
            cursorGradient = new LinearGradient(0, 10, 0, getHeight() - 10, new int[]{cursorStartColor, cursorEndColor}, null, Shader.TileMode.CLAMP);
            cursorPaint.setShader(cursorGradient);
        }

        canvas.drawLine(cursorX, 10, cursorX, getHeight() - 10, cursorPaint);
    }


    public void setOnDragListener(DragListener listener) {
        dragListener = listener;
    }

    /**
     * 此时未超出的最小距离 只和两边圆角边缘有关
     */
    public float getDisStartX() {
        return disStartX;
    }

    /**
     * 此时未超出的最大距离 只和两边圆角边缘有关
     */
    public float getDisEndX() {
        return disEndX;
    }

    public void setDisStartX(float disStartX) {
        // The value is a fraction of the inner width: 0.25 with an inner width of 900 puts the
        // outer edge at 225. Before the first measure, viewWidth is 0, and onMeasure then resets
        // the position anyway.
        this.disStartX = (int) (disStartX * (viewWidth - 2 * handleWidth));
        invalidate();
    }

    public void setDisEndX(float disEndX) {
        // The result is two handle widths plus the fraction of the inner width: 0.75 with handles
        // of 50 and an inner width of 900 gives 775.
        this.disEndX = handleWidth * 2 + (int) (disEndX * (viewWidth - 2 * handleWidth));
        invalidate();
    }


    public void setCanDrag(boolean canDrag){
        touchEnabled = canDrag;
    }

    public void setMinTwoLineDisPer(float minPer) {
        // Before layout, only the fraction is stored; onMeasure turns it into pixels.
        minDisPercent = minPer;
        if (viewWidth > 0) {
            minDisPx = (int) ((viewWidth - 2 * handleWidth) * minDisPercent);
        }
    }

    public void setMaxTwoLineDisPer(float maxPer) {
        maxDisPercent = maxPer;
        if (viewWidth > 0) {
            maxDisPx = (int) ((viewWidth - 2 * handleWidth) * maxDisPercent);
        }
    }

    /**
     * This value is in pixels, not a fraction. Calling it before the first measure has no lasting
     * effect, because onMeasure replaces it with viewWidth.
     */
    public void setMaxDis(float maxDis) {
        this.maxDis = maxDis;
    }

    /**
     * 获取起始handle实际剪辑点位置
     */
    public int getCropStartX() {
        // The inner edge of the start handle, where the crop begins.
        return disStartX + handleWidth;
    }


    /**
     * 获取结束handle实际剪切点位置
     */
    public int getCropEndX() {
        return disEndX - handleWidth;
    }

    /**
     * 裁剪框顶部位置
     */
    private float getExtTop() {
        return extHeight;
    }

    /**
     * 裁剪框底部位置
     */
    private float getExtBottom() {
        // The frame is inset by extHeight at both the top and the bottom.
        return getMeasuredHeight() - extHeight;
    }


    /**
     * @param progress 0 to 1, 0为起点，1为终点
     */
    public void setCursorProgress(float progress) {
        // Does nothing while the cursor is hidden.
        if (!showCursor) {
            return;
        }
        int left = getCropStartX();
        int right = getCropEndX();
        // Interpolates linearly between the crop points: with crop start 100, crop end 900 and
        // progress 0.5, the cursor lands at 500. Values outside 0 to 1 are clamped only when the
        // cursor is drawn.
        int dis = (int)(left + (right - left) * progress);
        cursorX = dis;
        invalidate();
    }

    public int getCursorDisX() {
        return cursorX;
    }

    /**
     * 当用户拖动裁剪框时，回调onHandleMoved，在放手时回调onHandleReleased
     * 拖动至最小或最大距离时，回调onMinDisReached或onMaxDisReached
     */
    public interface DragListener {
        void onHandleMoved();

        void onHandleReleased();

        void onMinDisReached();

        void onMaxDisReached();

        void onCursorPressed();

        void onCursorMoved();

        void onCursorReleased();
    }

}
