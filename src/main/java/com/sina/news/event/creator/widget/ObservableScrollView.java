/*
 * Vertical scroll view that reports scroll states to its listener: 1 while dragged, 2 for each
 * frame that moves it after release, and 0 once y stops changing. Release and each fling frame
 * record y and post a delayed check on a handler bound to the thread that built the view. That
 * check reports idle only if y still matches, and each move in between replaces the pending check.
 */
package com.sina.news.event.creator.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.sina.log.core.Logger;

public class ObservableScrollView extends ScrollView implements ScrollObservable {

    /**
     * Set by DOWN or MOVE and cleared by UP or CANCEL; it splits a move into touch scroll or
     * fling.
     */
    private boolean touching = false;
    private ScrollListener listener;
    /**
     * The y offset recorded when the pending settle check was posted.
     */
    private int settleScrollY = 0;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                // If nothing moves within 5 ms of release, the check sees the same y and reports
                // idle.
                settleScrollY = getScrollY();
                settleHandler.removeMessages(0);
                settleHandler.sendEmptyMessageDelayed(0, 5);
                break;
            default:
                break;
        }

        Logger.verbose("<OSV> inTouch = " + touching);

        return super.onTouchEvent(event);
    }

    @SuppressLint("HandlerLeak")
    private Handler settleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // If y differs, a later move has posted a newer check, so this one does nothing.
            if (settleScrollY == getScrollY()) {
                Logger.debug("<OSV> SCROLL_STATE_IDLE");
                if (null != listener) {
                    listener.onScrollStateChanged(ObservableScrollView.this, 0);
                }
            }
        }
    };

    @Override
    protected void onScrollChanged(int newl, int newt, int oldl, int oldt) {
        super.onScrollChanged(newl, newt, oldl, oldt);

        // Without a listener, scrolling neither reports state nor posts a settle check.
        if (null == listener) {
            return;
        }

        Logger.verbose("<OSV> t = " + newt + ", oldt = " + oldt);
        // Only a y change counts; a change in x alone just reaches onScrolled.
        if (touching) {
            if (newt != oldt) {
                Logger.debug("<OSV> SCROLL_STATE_TOUCH_SCROLL");
                listener.onScrollStateChanged(this, 1);
            }
        } else {
            if (newt != oldt) {
                Logger.info("<OSV> SCROLL_STATE_FLING");
                listener.onScrollStateChanged(this, 2);
                // Re-arming on each fling frame delays idle until one frame interval plus 5 ms
                // after the last movement.
                settleScrollY = newt;
                settleHandler.removeMessages(0);
                settleHandler.sendEmptyMessageDelayed(0, 5 + frameIntervalMs());
            }
        }

        listener.onScrolled(newl, newt, oldl, oldt);
    }

    /**
     * Example: at 90 Hz, ceil(1000 / 90) = 12, so the wait after a fling frame is 17 ms. A missing
     * window manager or zero rate gives 0, which leaves 5 ms.
     */
    private long frameIntervalMs() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        float rate = wm != null ? wm.getDefaultDisplay().getRefreshRate() : 0f;
        return rate > 0f ? (long) Math.ceil(1000f / rate) : 0L;
    }

}
