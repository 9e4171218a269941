/*
 * Drags its only child away from dragEdge with ViewDragHelper and reports how far it has moved.
 * The drag position lives in dragOffset, a non-negative distance that onLayout turns into a signed
 * left or top for the chosen edge, so a relayout during a drag keeps the child in place. On
 * release the child either settles back to 0 or slides a full width or height out. computeScroll
 * drives that animation frame by frame and finishes the host Activity once a slide-out has
 * settled. After release decides to finish, touches are no longer sent to the drag helper.
 */
package com.common.lib.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑返回容器: 只放一个子View, 从 dragEdge 一侧拖动子View, 拖过一半(或快速甩动)松手后滑出并关闭所在的Activity,
 * 否则弹回原位。拖动过程中通过 OnSwipeBackListener 回调进度(0~1)。
 */
public class SwipeBackLayout extends ViewGroup {

    /**
     * The edge the child is pulled away from: LEFT moves it right, RIGHT moves it left, TOP moves
     * it down, BOTTOM moves it up.
     */
    public enum DragEdge {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    /**
     * 拖动进度回调, edgeFlag 是 DragEdge 的序号, progress 从0(未拖动)到1(完全滑出)
     */
    public interface OnSwipeBackListener {
        void onSwipeProgress(float edgeFlag, float progress);
    }

    /**
     * 松手时超过这个比例就关闭页面
     */
    private static final float FINISH_THRESHOLD = 0.5f;
    /**
     * 松手时超过这个速度(px/s)也关闭页面
     */
    private static final float FLING_VELOCITY = 2000f;

    /**
     * Read on every layout, clamp and release, so changing it during a drag changes how the
     * current offset is placed.
     */
    private DragEdge dragEdge = DragEdge.LEFT;
    private OnSwipeBackListener swipeBackListener;
    private final ViewDragHelper dragHelper;
    private View target;
    /**
     * Distance in px from the resting position along the drag axis, never negative, set in
     * onDragged from the child's new position.
     */
    private int dragOffset;
    /**
     * Set on release; once true, touches bypass the drag helper and computeScroll finishes the
     * Activity when settling ends.
     */
    private boolean finishing;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sensitivity 1.0f keeps ViewDragHelper's default touch slop; the callback decides which
        // view may be captured and how far it moves.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge == null ? DragEdge.LEFT : dragEdge;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.swipeBackListener = listener;
    }

    /**
     * Caches the first child on first use; a child added or replaced later is not picked up once
     * this is set.
     */
    private View getTarget() {
        if (target == null && getChildCount() > 0) {
            target = getChildAt(0);
        }
        return target;
    }

    private boolean isHorizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    private int getDragRange() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    /**
     * Uses the spec sizes whatever the mode and forces the child to exactly that size, so the drag
     * range equals the child size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View child = getTarget();
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getTarget();
        if (child == null) {
            return;
        }
        int left = 0;
        int top = 0;
        // Example: with RIGHT and dragOffset 100 the child is placed at left -100, 100 px to the
        // left of its resting spot.
        switch (dragEdge) {
            case LEFT:
                left = dragOffset;
                break;
            case RIGHT:
                left = -dragOffset;
                break;
            case TOP:
                top = dragOffset;
                break;
            case BOTTOM:
                top = -dragOffset;
                break;
            default:
                break;
        }
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getTarget() == null || finishing) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            // An exception thrown by the helper is swallowed and the event is simply not
            // intercepted.
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getTarget() == null || finishing) {
            return super.onTouchEvent(event);
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
        // Returning true keeps the rest of the gesture coming to this view so the helper sees
        // every move.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) moves the child one step and returns true while the settle
        // animation runs, so another frame is requested. When it stops and a finish was decided,
        // the Activity is closed with no transition because the child has already slid out.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (finishing && getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            // computeScroll runs on every draw, so this check keeps finish from being called again
            // once the Activity is closing.
            if (!activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    private void onDragged(int offset) {
        // Example: width 1080 and offset 540 report progress 0.5. The range check skips the report
        // while the view has no size yet, avoiding a division by zero.
        dragOffset = Math.max(0, offset);
        int range = getDragRange();
        if (swipeBackListener != null && range > 0) {
            swipeBackListener.onSwipeProgress(dragEdge.ordinal(), Math.min(1f, (float) dragOffset / range));
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getTarget();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return isHorizontal() ? getDragRange() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isHorizontal() ? 0 : getDragRange();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int range = getWidth();
            if (dragEdge == DragEdge.LEFT) {
                return Math.min(Math.max(left, 0), range);
            } else if (dragEdge == DragEdge.RIGHT) {
                return Math.min(Math.max(left, -range), 0);
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int range = getHeight();
            if (dragEdge == DragEdge.TOP) {
                return Math.min(Math.max(top, 0), range);
            } else if (dragEdge == DragEdge.BOTTOM) {
                return Math.min(Math.max(top, -range), 0);
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // abs turns the negative positions of RIGHT and BOTTOM into the same positive distance
            // used for LEFT and TOP.
            onDragged(isHorizontal() ? Math.abs(left) : Math.abs(top));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int range = getDragRange();
            float velocity;
            // The sign is flipped so a positive velocity always means moving away from the drag
            // edge.
            switch (dragEdge) {
                case LEFT:
                    velocity = xvel;
                    break;
                case RIGHT:
                    velocity = -xvel;
                    break;
                case TOP:
                    velocity = yvel;
                    break;
                default:
                    velocity = -yvel;
                    break;
            }
            // Example with width 1080: release at offset 600 finishes (600 > 540). Release at 300
            // moving away at 2500 px/s finishes. Release at 300 at 800 px/s springs back.
            finishing = dragOffset > range * FINISH_THRESHOLD || velocity > FLING_VELOCITY;
            int finalLeft = 0;
            int finalTop = 0;
            if (finishing) {
                switch (dragEdge) {
                    case LEFT:
                        finalLeft = range;
                        break;
                    case RIGHT:
                        finalLeft = -range;
                        break;
                    case TOP:
                        finalTop = range;
                        break;
                    default:
                        finalTop = -range;
                        break;
                }
            }
            // Starts the settle toward 0 or a full range out; the animation continues through
            // computeScroll.
            dragHelper.settleCapturedViewAt(finalLeft, finalTop);
            ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
        }
    }
}
