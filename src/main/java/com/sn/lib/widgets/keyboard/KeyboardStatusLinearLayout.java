/*
 * Watches its own height and reports a keyboard state to a listener after each size change: 1 when
 * the height is more than 50 pixels below a recorded full height, otherwise 0. The full height is
 * the first non-zero old height seen, so the initial layout from zero height leaves it at 0, and 0
 * is reported until a later size change records it. The check is posted to a Handler made on the
 * thread that built the view, so the listener is called after the current layout pass.
 */
package com.sn.lib.widgets.keyboard;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 监听软键盘状态的布局
 */
public class KeyboardStatusLinearLayout extends LinearLayout {

    /**
     * Reference height to compare against; it stays 0 until a size change with a non-zero old
     * height.
     */
    private int fullHeight;
    private Handler handler = new Handler();

    private KeyboardStateListener listener;

    public KeyboardStatusLinearLayout(Context context) {
        super(context);
    }

    public KeyboardStatusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only set once; later changes never update it, even if the layout later grows taller.
        if (fullHeight <= 0) {
            fullHeight = oldh;
        }
        // Example: fullHeight 1800 and new height 1000 gives a drop of 800, which is over 50, so
        // state 1 is reported.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 高度缩小超过 50 时报告状态 1，否则报告状态 0
                if (fullHeight - h > 50) {
                    if (listener != null) {
                        listener.onKeyboardStateChanged(1);
                    }
                } else {
                    if (listener != null) {
                        listener.onKeyboardStateChanged(0);
                    }
                }
            }
        });

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Without a listener, size changes are still checked but nothing is reported.
     */
    public void setKeyBordStateListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

}
