/*
 * Fits the bitmap into the padded view area and draws it with a darkened surround, thirds
 * guidelines, a border and thick corners, and lets the user drag the crop window. updateImageRect
 * turns the bitmap and view size into imageRect and drawMatrix, and resetCropWindow then places
 * the window inside imageRect. setImageBitmap, rotateImage, onSizeChanged and the aspect setters
 * all run that reset. The window's coordinates live in the shared Edge constants rather than in
 * fields here, so every instance reads and writes the same four values. A touch runs pickEdges on
 * down, onDrag on each move, and a reset on up or cancel; getCroppedImage maps the window back to
 * bitmap pixels.
 */
package com.sn.lib.widgets.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.sn.lib.widgets.cropper.cropwindow.edge.Edge;

/**
 * 显示一张图片和其上的裁剪框。图片等比缩放居中显示, 裁剪框由 {@link Edge} 的四条边描述,
 * 拖动角/边调整大小, 拖动框内移动整个裁剪框。固定比例时裁剪框始终保持 aspectRatioX:aspectRatioY。
 */
public class CropImageView extends View {

    /** 四角的触摸判定半径(dp) */
    private static final float TOUCH_RADIUS_DP = 24;
    /** 离图片边界不到这个距离时贴边(dp) */
    private static final float SNAP_MARGIN_DP = 3;
    /** 初始裁剪框相对图片的内边距比例 */
    private static final float INITIAL_PADDING_RATIO = 0.1f;

    /**
     * The bitmap shown and cropped: the caller's own, or rotatedBitmap after a rotation.
     */
    private Bitmap bitmap;
    /** rotateImage 生成的位图, 由本 view 负责回收; 外部传入的位图由调用方回收 */
    private Bitmap rotatedBitmap;
    /**
     * Where the bitmap is drawn, in view pixels. It is empty when there is no bitmap or no room,
     * which turns off drawing, touch and cropping.
     */
    private final Rect imageRect = new Rect();
    /**
     * Scale then translate, mapping bitmap pixels onto imageRect.
     */
    private final Matrix drawMatrix = new Matrix();

    /**
     * Defaults to 1:1; used only while fixAspectRatio is true.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();

    private float touchRadius;
    private float snapMargin;
    private float cornerLength;

    /** 本次拖动调整的边, 为空且 moving 为 true 时整体移动 */
    private Edge horizontalEdge;
    private Edge verticalEdge;
    private boolean moving;
    /** 按下时边与触点之间的偏移, 拖动时保持不变 */
    private float horizontalOffset;
    private float verticalOffset;
    /**
     * Previous touch point while moving, so each move applies only the delta since the last event.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radii and lengths are fixed in pixels once, from the density at construction: 24dp at
        // density 2 gives touchRadius 48.
        touchRadius = dp(TOUCH_RADIUS_DP);
        snapMargin = dp(SNAP_MARGIN_DP);
        cornerLength = dp(16);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dp(1.5f));

        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(dp(3));

        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(0x88FFFFFF);
        guidelinePaint.setStrokeWidth(dp(0.5f));

        maskPaint.setColor(0xAA000000);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 设置要裁剪的图片, null 清空。裁剪框重置为初始位置
     */
    public void setImageBitmap(Bitmap bm) {
        // Frees an earlier rotation result first; the incoming bitmap and any caller-supplied one
        // are never recycled here.
        recycleRotated();
        bitmap = bm;
        // The window is placed relative to imageRect, so the rect must be updated first.
        updateImageRect();
        resetCropWindow();
        invalidate();
    }

    /**
     * 设置裁剪比例, 只在 {@link #setFixedAspectRatio(boolean)} 为 true 时生效。非正数忽略
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            return;
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        // With a free ratio the values are only stored until fixed mode is turned on.
        if (fixAspectRatio) {
            resetCropWindow();
            invalidate();
        }
    }

    /**
     * 是否固定裁剪比例, 改变时裁剪框重置
     */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCropWindow();
        invalidate();
    }

    /**
     * 顺时针旋转图片 degrees 度, 裁剪框重置
     */
    public void rotateImage(int degrees) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotation by 90 or 270 swaps the sides: a 400x300 bitmap becomes 300x400, and the filter
        // flag smooths the resampling.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Bitmap previous = rotatedBitmap;
        bitmap = rotated;
        rotatedBitmap = rotated;
        // The previous rotation result is freed only after bitmap points away from it; the
        // identity check covers createBitmap handing back its source unchanged.
        if (previous != null && previous != rotated && !previous.isRecycled()) {
            previous.recycle();
        }
        updateImageRect();
        resetCropWindow();
        invalidate();
    }

    /**
     * 按当前裁剪框从原图中截取, 返回新的位图; 没有图片时返回 null
     */
    public Bitmap getCroppedImage() {
        Bitmap source = bitmap;
        if (source == null || source.isRecycled() || imageRect.width() <= 0 || imageRect.height() <= 0) {
            return null;
        }
        // View pixels to bitmap pixels: a 1000-wide bitmap shown 500 wide gives scaleX 2, so LEFT
        // at imageRect.left + 50 becomes column 100.
        float scaleX = source.getWidth() / (float) imageRect.width();
        float scaleY = source.getHeight() / (float) imageRect.height();
        int left = clamp(Math.round((Edge.LEFT.getCoordinate() - imageRect.left) * scaleX), 0, source.getWidth() - 1);
        int top = clamp(Math.round((Edge.TOP.getCoordinate() - imageRect.top) * scaleY), 0, source.getHeight() - 1);
        // right and bottom are kept at least one pixel past left and top, so the region is never
        // empty and stays inside the bitmap.
        int right = clamp(Math.round((Edge.RIGHT.getCoordinate() - imageRect.left) * scaleX), left + 1, source.getWidth());
        int bottom = clamp(Math.round((Edge.BOTTOM.getCoordinate() - imageRect.top) * scaleY), top + 1, source.getHeight());
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private void recycleRotated() {
        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
            rotatedBitmap.recycle();
        }
        rotatedBitmap = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change recomputes imageRect and resets the window, discarding the user's
        // adjustment.
        updateImageRect();
        resetCropWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A rotated bitmap that is still being displayed is kept, so the view can draw it if
        // attached again.
        if (rotatedBitmap != bitmap) {
            recycleRotated();
        }
    }

    /**
     * 图片按 fitCenter 放进去掉 padding 的区域
     */
    private void updateImageRect() {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || bitmap.isRecycled() || availableWidth <= 0 || availableHeight <= 0) {
            imageRect.setEmpty();
            return;
        }
        // fitCenter, where the smaller ratio wins: an area of 1000x800 with a 2000x1000 bitmap
        // gives scale 0.5, a 1000x500 image, left offset 0 and top offset 150 past the padding.
        float scale = Math.min(availableWidth / (float) bitmap.getWidth(), availableHeight / (float) bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = getPaddingLeft() + (availableWidth - width) / 2;
        int top = getPaddingTop() + (availableHeight - height) / 2;
        imageRect.set(left, top, left + width, top + height);
        // Scaling before translating keeps the offset in view pixels; the reverse order would
        // scale the offset too.
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(left, top);
    }

    /**
     * 自由比例: 图片四周各留 10%; 固定比例: 在同样的区域内取最大的、居中的比例框
     */
    private void resetCropWindow() {
        if (imageRect.isEmpty()) {
            return;
        }
        // Example: a 1000x500 imageRect gives a free window of 800x400. Fixed at 1:1, 800/400 = 2
        // exceeds 1, so the width shrinks to 400 and left moves right by 200 to center it.
        float paddingX = imageRect.width() * INITIAL_PADDING_RATIO;
        float paddingY = imageRect.height() * INITIAL_PADDING_RATIO;
        float left = imageRect.left + paddingX;
        float top = imageRect.top + paddingY;
        float right = imageRect.right - paddingX;
        float bottom = imageRect.bottom - paddingY;
        if (fixAspectRatio) {
            float ratio = getAspectRatio();
            float width = right - left;
            float height = bottom - top;
            if (width / height > ratio) {
                float newWidth = height * ratio;
                left += (width - newWidth) / 2;
                right = left + newWidth;
            } else {
                float newHeight = width / ratio;
                top += (height - newHeight) / 2;
                bottom = top + newHeight;
            }
        }
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
    }

    private float getAspectRatio() {
        // Width over height, e.g. 16:9 gives about 1.78.
        return aspectRatioX / (float) aspectRatioY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled() || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);

        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        // 裁剪框外的图片区域加暗
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, top, maskPaint);
        canvas.drawRect(imageRect.left, bottom, imageRect.right, imageRect.bottom, maskPaint);
        // The side bands span only top to bottom, so they don't overlap the full-width bands and
        // darken the corners twice.
        canvas.drawRect(imageRect.left, top, left, bottom, maskPaint);
        canvas.drawRect(right, top, imageRect.right, bottom, maskPaint);

        // 三等分参考线
        float thirdWidth = (right - left) / 3;
        float thirdHeight = (bottom - top) / 3;
        canvas.drawLine(left + thirdWidth, top, left + thirdWidth, bottom, guidelinePaint);
        canvas.drawLine(left + thirdWidth * 2, top, left + thirdWidth * 2, bottom, guidelinePaint);
        canvas.drawLine(left, top + thirdHeight, right, top + thirdHeight, guidelinePaint);
        canvas.drawLine(left, top + thirdHeight * 2, right, top + thirdHeight * 2, guidelinePaint);

        canvas.drawRect(left, top, right, bottom, borderPaint);

        // 四角加粗
        canvas.drawLine(left, top, left + cornerLength, top, cornerPaint);
        canvas.drawLine(left, top, left, top + cornerLength, cornerPaint);
        canvas.drawLine(right, top, right - cornerLength, top, cornerPaint);
        canvas.drawLine(right, top, right, top + cornerLength, cornerPaint);
        canvas.drawLine(left, bottom, left + cornerLength, bottom, cornerPaint);
        canvas.drawLine(left, bottom, left, bottom - cornerLength, cornerPaint);
        canvas.drawLine(right, bottom, right - cornerLength, bottom, cornerPaint);
        canvas.drawLine(right, bottom, right, bottom - cornerLength, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the parent while disabled or while nothing is
        // shown.
        if (!isEnabled() || bitmap == null || imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Not consuming the down of a press outside the window means the view gets no
                // further events of that gesture.
                if (!pickEdges(x, y)) {
                    return false;
                }
                // Keeps an ancestor, such as a scrolling container, from stealing the drag once it
                // has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                onDrag(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the drag state and lets the parent intercept again.
                horizontalEdge = null;
                verticalEdge = null;
                moving = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed but ignored; getX and getY
                // read only the first pointer.
                return true;
        }
    }

    /**
     * 判断按下的是角、边还是框内, 记录要调整的边和它们与触点之间的偏移
     *
     * @return 按在裁剪框外时返回 false
     */
    private boolean pickEdges(float x, float y) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        horizontalEdge = null;
        verticalEdge = null;
        moving = false;

        // The hit area is the window grown by touchRadius on every side.
        boolean insideX = x > left - touchRadius && x < right + touchRadius;
        boolean insideY = y > top - touchRadius && y < bottom + touchRadius;
        if (!insideX || !insideY) {
            return false;
        }
        // LEFT is tested before RIGHT, and TOP before BOTTOM below, so in a window narrower than
        // twice the radius a touch near both sides picks the first.
        if (Math.abs(x - left) < touchRadius) {
            verticalEdge = Edge.LEFT;
        } else if (Math.abs(x - right) < touchRadius) {
            verticalEdge = Edge.RIGHT;
        }
        if (Math.abs(y - top) < touchRadius) {
            horizontalEdge = Edge.TOP;
        } else if (Math.abs(y - bottom) < touchRadius) {
            horizontalEdge = Edge.BOTTOM;
        }
        if (horizontalEdge == null && verticalEdge == null) {
            // Away from every edge, only a touch strictly inside the window moves the whole
            // window.
            if (x > left && x < right && y > top && y < bottom) {
                moving = true;
                lastX = x;
                lastY = y;
                return true;
            }
            return false;
        }
        // Example: TOP at 200 touched at 210 gives an offset of -10, which is passed with every
        // move of this drag.
        horizontalOffset = horizontalEdge == null ? 0 : horizontalEdge.getCoordinate() - y;
        verticalOffset = verticalEdge == null ? 0 : verticalEdge.getCoordinate() - x;
        return true;
    }

    private void onDrag(float x, float y) {
        if (moving) {
            // Moves by the delta since the previous event, then records this point for the next
            // one.
            moveWindow(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
            return;
        }
        if (verticalEdge != null) {
            // Both edges move on a corner drag; the ratio is restored afterwards, based on which
            // edges moved.
            verticalEdge.adjustCoordinate(x, y, imageRect, snapMargin, verticalOffset);
        }
        if (horizontalEdge != null) {
            horizontalEdge.adjustCoordinate(x, y, imageRect, snapMargin, horizontalOffset);
        }
        if (fixAspectRatio) {
            keepAspectRatio();
        }
    }

    /**
     * 整体平移, 越界时贴回图片边界并平移对边, 裁剪框大小不变
     */
    private void moveWindow(float dx, float dy) {
        Edge.LEFT.offset(dx);
        Edge.RIGHT.offset(dx);
        Edge.TOP.offset(dy);
        Edge.BOTTOM.offset(dy);
        // The value snapToRect returns shifts the opposite edge by the same amount.
        if (Edge.LEFT.getCoordinate() < imageRect.left) {
            Edge.RIGHT.offset(Edge.LEFT.snapToRect(imageRect));
        } else if (Edge.RIGHT.getCoordinate() > imageRect.right) {
            Edge.LEFT.offset(Edge.RIGHT.snapToRect(imageRect));
        }
        if (Edge.TOP.getCoordinate() < imageRect.top) {
            Edge.BOTTOM.offset(Edge.TOP.snapToRect(imageRect));
        } else if (Edge.BOTTOM.getCoordinate() > imageRect.bottom) {
            Edge.TOP.offset(Edge.BOTTOM.snapToRect(imageRect));
        }
    }

    /**
     * 拖动后恢复固定比例: 拖了左右边时按宽度重算上下边(拖的是角则重算被拖的那条), 只拖了上下边时按高度重算右边。
     * 重算的边越出图片时贴边, 再反过来按高度/宽度重算被拖的边。
     */
    private void keepAspectRatio() {
        float ratio = getAspectRatio();
        if (verticalEdge != null) {
            // A corner drag recomputes the dragged horizontal edge, and a side drag recomputes
            // BOTTOM. At 4:3 a width of 400 gives height 300, so dragging RIGHT sets BOTTOM = TOP
            // + 300.
            Edge dependent = horizontalEdge != null ? horizontalEdge : Edge.BOTTOM;
            float height = Edge.getWidth() / ratio;
            if (dependent == Edge.TOP) {
                Edge.TOP.setCoordinate(Edge.BOTTOM.getCoordinate() - height);
            } else {
                Edge.BOTTOM.setCoordinate(Edge.TOP.getCoordinate() + height);
            }
            // Example at 4:3: if snapping leaves a height of 240, the dragged vertical edge is
            // placed so the width is 320.
            if (dependent.isOutsideMargin(imageRect, 0)) {
                dependent.snapToRect(imageRect);
                float width = Edge.getHeight() * ratio;
                if (verticalEdge == Edge.LEFT) {
                    Edge.LEFT.setCoordinate(Edge.RIGHT.getCoordinate() - width);
                } else {
                    Edge.RIGHT.setCoordinate(Edge.LEFT.getCoordinate() + width);
                }
            }
        } else if (horizontalEdge != null) {
            // Only TOP or BOTTOM moved: the width follows the new height, so only RIGHT moves and
            // LEFT stays put.
            Edge.RIGHT.setCoordinate(Edge.LEFT.getCoordinate() + Edge.getHeight() * ratio);
            if (Edge.RIGHT.isOutsideMargin(imageRect, 0)) {
                Edge.RIGHT.snapToRect(imageRect);
                float height = Edge.getWidth() / ratio;
                if (horizontalEdge == Edge.TOP) {
                    Edge.TOP.setCoordinate(Edge.BOTTOM.getCoordinate() - height);
                } else {
                    Edge.BOTTOM.setCoordinate(Edge.TOP.getCoordinate() + height);
                }
            }
        }
    }
}
