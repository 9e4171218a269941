/*
 * Drives an ImageView's image matrix from touch gestures. The drawn matrix is baseMatrix, which
 * fits the drawable centred in the padded view, followed by suppMatrix, which collects pinch
 * scaling, drags, flings and animated zooms. Each change to suppMatrix goes through
 * checkAndDisplayMatrix, which clamps the image to the view, records which horizontal side it
 * touches, and applies the product. onTouch feeds each event to the scale detector and then the
 * gesture detector, and on release animates an out-of-range scale back inside the limits. Layout
 * changes and update rebuild baseMatrix and reset suppMatrix.
 */
package com.sn.lib.widgets.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * 给 ImageView 加上缩放、拖动、双击缩放和单击/长按回调。
 * 图片先按 fitCenter 放好(baseMatrix), 用户的缩放和平移记在 suppMatrix, 两者相乘后设给 ImageView。
 * 图片拖到左右边缘时把事件交还给父控件, 这样放在 ViewPager 里也能继续翻页。
 */
public class PhotoViewAttacher implements IPhotoView, View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Scale limits relative to the fitted size. A pinch may overshoot them, and releasing animates
     * back inside the range.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;
    /**
     * Length of AnimatedZoomRunnable's animation in milliseconds.
     */
    private static final int ZOOM_DURATION = 200;

    /** 没有可拖动空间 / 贴左边 / 贴右边 / 两边都没贴 */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Reset and refitted in updateBaseMatrix, on layout changes and on image changes.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Holds the user's transforms in view pixels; getScale reads its scale.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused for every frame, so getDrawMatrix returns the same instance each time.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch array that getScale fills on each call.
     */
    private final float[] matrixValues = new float[9];
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private DoubleTapScaleCount doubleScaleCount = DoubleTapScaleCount.SCALE_TWO_COUNT;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    /**
     * Written by checkMatrixBounds and read by allowParentInterceptAtEdge. EDGE_BOTH means the
     * image is no wider than the view.
     */
    private int scrollEdge = EDGE_BOTH;
    /**
     * True between onScaleBegin and onScaleEnd. During a pinch, drags and flings are ignored so
     * the image isn't also translated.
     */
    private boolean scaling;
    private FlingRunnable flingRunnable;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Skipping such a factor keeps the matrix from becoming unusable.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                // 手势缩放允许略超出范围, 松手时弹回
                if ((scale < MAX_SCALE * 1.25f || factor < 1f) && (scale > MIN_SCALE * 0.75f || factor > 1f)) {
                    // Scaling about the focus point keeps the content under the fingers in place.
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
            }
        });

        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouch report ACTION_DOWN as handled, so the view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaling) {
                    return false;
                }
                // distanceX/Y are the previous position minus the current one, so they are negated
                // to move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // Called after clamping, so scrollEdge reflects the position just applied.
                allowParentInterceptAtEdge(distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (scaling) {
                    return false;
                }
                // Stops any earlier fling so two never post frames at once.
                cancelFling();
                flingRunnable = new FlingRunnable();
                flingRunnable.start((int) velocityX, (int) velocityY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Waits until a double tap is ruled out, so a double tap doesn't also fire the tap
                // listeners.
                return onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleTapZoom(e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setDoubleScaleCount(DoubleTapScaleCount count) {
        this.doubleScaleCount = count == null ? DoubleTapScaleCount.SCALE_TWO_COUNT : count;
    }

    @Override
    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * 图片变化后调用: 缩放和平移清零, 重新按 fitCenter 摆放
     */
    public void update() {
        cancelFling();
        updateBaseMatrix();
    }

    /**
     * 当前缩放倍数, 1 为 fitCenter 大小
     */
    public float getScale() {
        // Uses the length of the first column, so the uniform scale comes out correctly even if
        // the matrix also held rotation. For example, a scale of 2 gives sqrt(4+0)=2.
        suppMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    private boolean onSingleTap(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        RectF rect = getDisplayRect();
        // A tap outside the image, or with no photo listener, falls through to the view listener.
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            // For example, a rect with left=100 and width=400 tapped at x=300 gives 0.5.
            float xResult = (x - rect.left) / rect.width();
            float yResult = (y - rect.top) / rect.height();
            photoTapListener.onPhotoTap(imageView, xResult, yResult);
            return true;
        }
        if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
        // Only a photo tap reports the event as handled.
        return false;
    }

    /**
     * SCALE_ONE_COUNT: 原始 ↔ 中等; SCALE_TWO_COUNT: 原始 → 中等 → 最大 → 原始
     */
    private void onDoubleTapZoom(float x, float y) {
        float scale = getScale();
        float target;
        if (doubleScaleCount == DoubleTapScaleCount.SCALE_ONE_COUNT) {
            // The 0.01 tolerance lets a scale that an animation left just under 2 count as
            // MID_SCALE.
            target = scale < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
        } else if (scale < MID_SCALE - 0.01f) {
            target = MID_SCALE;
        } else if (scale < MAX_SCALE - 0.01f) {
            // SCALE_TWO_COUNT example: 1→2, 2→3, 3→1, and 2.5→3.
            target = MAX_SCALE;
        } else {
            target = MIN_SCALE;
        }
        // Posted rather than run inline; the runnable then reposts itself each frame until it
        // finishes.
        imageView.post(new AnimatedZoomRunnable(scale, target, x, y));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            // With no drawable, neither detector sees the event and the touch is left unhandled.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 先拦住父控件, 拖到边缘时再放开
                ViewParent parent = v.getParent();
                if (parent != null) {
                    // The parent is stopped from stealing the gesture. allowParentInterceptAtEdge
                    // lifts this once the image is at a horizontal edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A finger landing stops any fling still running.
                cancelFling();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 缩放越界时弹回
                float scale = getScale();
                if (scale < MIN_SCALE) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        // Zooms about the image centre, so the image settles back in the middle.
                        v.post(new AnimatedZoomRunnable(scale, MIN_SCALE, rect.centerX(), rect.centerY()));
                    }
                } else if (scale > MAX_SCALE) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        v.post(new AnimatedZoomRunnable(scale, MAX_SCALE, rect.centerX(), rect.centerY()));
                    }
                }
                break;
            default:
                break;
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // gestureDetector comes first in the expression so it always runs; `handled || ...` would
        // short-circuit and skip it. The scale detector runs first so that scaling is already set
        // when onScroll checks it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        return handled;
    }

    /**
     * 没放大, 或向外拖时图片已经贴边, 让父控件(ViewPager)接手
     */
    private void allowParentInterceptAtEdge(float distanceX) {
        ViewParent parent = imageView.getParent();
        if (parent == null || scaling) {
            return;
        }
        // A drag to the right gives distanceX <= -1. If the image's left side already touches the
        // view, the parent (for example a ViewPager) takes over; the right side is mirrored.
        boolean atEdge = scrollEdge == EDGE_BOTH
                || (scrollEdge == EDGE_LEFT && distanceX <= -1f)
                || (scrollEdge == EDGE_RIGHT && distanceX >= 1f);
        if (atEdge) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real bounds change refits the image, which also discards the user's zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix();
        }
    }

    private void updateBaseMatrix() {
        Drawable drawable = imageView.getDrawable();
        // Both matrices are cleared, so any earlier zoom and pan is dropped.
        suppMatrix.reset();
        baseMatrix.reset();
        if (drawable == null) {
            imageView.setImageMatrix(baseMatrix);
            return;
        }
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // A zero size on either side leaves baseMatrix as identity.
        if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
            RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER fits and centres the image. For example, 1000×500 in a 500×500 view scales by
            // 0.5 and shifts down by 125.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // suppMatrix is applied after baseMatrix, so its focus points and translations are in view
        // pixels.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * 图片当前在控件中的显示区域, 没有图片时返回 null
     */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Reuses one RectF, so callers must not keep the result across calls.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        imageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * 图片比控件小的方向上居中, 比控件大的方向上不留空白
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        float deltaX = 0;
        float deltaY = 0;

        if (rect.height() <= viewHeight) {
            // For example, viewHeight=800 with a 400-high rect at top=100 gives
            // deltaY=200-100=100, which centres the image.
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left >= 0) {
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right <= viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            // Both sides extend beyond the view, so no side is reachable and the parent keeps
            // being blocked.
            scrollEdge = EDGE_NONE;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.cancel();
            // Dropped after cancel so the next fling creates a fresh scroller.
            flingRunnable = null;
        }
    }

    /**
     * 双击或松手弹回时的缩放动画
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float focalX;
        private final float focalY;
        private final long startTime;
        private final float zoomStart;
        private final float zoomEnd;

        AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
            this.focalX = focalX;
            this.focalY = focalY;
            this.startTime = System.currentTimeMillis();
            this.zoomStart = currentZoom;
            this.zoomEnd = targetZoom;
        }

        @Override
        public void run() {
            // Clamped to 1, so a late frame lands exactly on zoomEnd.
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
            t = interpolator.getInterpolation(t);
            float scale = zoomStart + t * (zoomEnd - zoomStart);
            // postScale multiplies the current scale, so the ratio is applied. For example,
            // current 1.5 and frame target 1.8 gives 1.2.
            float deltaScale = scale / getScale();
            suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
            checkAndDisplayMatrix();
            // The final frame, with t=1, is not reposted.
            if (t < 1f) {
                imageView.postOnAnimation(this);
            }
        }
    }

    /**
     * 松手后的惯性滑动
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller scroller = new OverScroller(imageView.getContext());
        private int currentX;
        private int currentY;

        void start(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            // The scroll offset is how far the image's left side sits past the view's left side.
            // For example, left=-200 and width=1500 in a 1000 view give start=200 and max=500.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int maxX = Math.max(0, Math.round(rect.width() - viewWidth));
            int maxY = Math.max(0, Math.round(rect.height() - viewHeight));
            if (maxX == 0 && maxY == 0) {
                // Nothing larger than the view, so there is nothing to fling.
                return;
            }
            currentX = startX;
            currentY = startY;
            // Negated because the scroll offset grows in the direction opposite to the finger's
            // movement.
            scroller.fling(startX, startY, -velocityX, -velocityY, 0, maxX, 0, maxY);
            imageView.postOnAnimation(this);
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Stops reposting once the scroller is done or cancel has finished it.
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // The image moves opposite to the offset change. For example, going from 200 to 230
            // translates by -30.
            suppMatrix.postTranslate(currentX - newX, currentY - newY);
            checkAndDisplayMatrix();
            currentX = newX;
            currentY = newY;
            imageView.postOnAnimation(this);
        }
    }

    public interface OnPhotoTapListener {
        /**
         * @param x 点击位置相对图片宽度的比例(0~1)
         * @param y 点击位置相对图片高度的比例(0~1)
         */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        /**
         * @param x 点击位置在控件中的 x 坐标
         * @param y 点击位置在控件中的 y 坐标
         */
        void onViewTap(View view, float x, float y);
    }
}
