/*
 * Lets a multi-line EditText scroll its own text inside a scrolling parent. On each touch event it
 * asks the parent not to intercept. It gives the gesture back to the parent once the text reaches
 * its top or bottom, or when the finger moves more than touchSlop pixels before any text
 * scrolling. The per-gesture flags are reset on ACTION_DOWN.
 */
package com.sn.lib.widgets.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * desc    可在滚动父布局内自行滚动内容的 EditText，滚到边缘或滑动超过阈值时交还父布局处理触摸
 */
public class ScrollEditText extends SNEditText {

    /**
     * Raw pixels measured on screen Y; not scaled by display density.
     */
    private final int touchSlop = 40;
    private int maxScrollY;
    private boolean atScrollEdge = false;
    private boolean scrolled = false;
    private float downY = 0f;

    public ScrollEditText(Context context) {
        this(context, null);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Maximum text scroll offset. For example, a layout of 600 plus padding of 20 and 20 in a
        // view measured at 200 gives 440. When the text fits, the value is zero or negative, so
        // only t == 0 can count as an edge.
        maxScrollY = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom() - getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A new gesture clears the edge, scroll and start-position state.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            atScrollEdge = false;
            scrolled = false;
            downY = 0f;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = super.onTouchEvent(event);

        if (!atScrollEdge) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 0f means no start point yet, so the first MOVE event's raw Y becomes the anchor.
            if (downY == 0f) {
                downY = event.getRawY();
            }
            // Example: anchor 500 and current 455 give 45, which is above 40. If the text has not
            // scrolled yet, the parent may take over, for example to scroll the page.
            if (Math.abs(downY - event.getRawY()) > touchSlop && !scrolled) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        return consumed;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Once the text scrolls, the slop release is disabled for this gesture. Reaching 0 or
        // maxScrollY frees the parent and stops onTouchEvent from disallowing interception again.
        scrolled = true;
        if (t == maxScrollY || t == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
            atScrollEdge = true;
        }
    }

}
