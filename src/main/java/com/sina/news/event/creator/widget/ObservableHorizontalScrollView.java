/*
 * Horizontal scroll view that turns touches and x offsets into scroll states for its listener: 1
 * while a finger moves it, 2 for each frame it moves after release, and 0 once x stays put. A
 * release or a fling frame records x and posts a delayed check on a handler bound to the thread
 * that built the view. The check reports idle only if x is unchanged, so each later move cancels
 * and re-arms it.
 */
package com.sina.news.event.creator.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import com.sina.log.core.Logger;

public class ObservableHorizontalScrollView extends HorizontalScrollView implements ScrollObservable {

	 /**
	  * True from DOWN or MOVE until UP or CANCEL; it decides whether a move counts as touch scroll
	  * or fling.
	  */
	 private boolean touching = false;
    private ScrollListener listener;
    /**
     * The x offset recorded when the settle check was armed.
     */
    private int settleScrollX = 0;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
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
                // Armed for 5 ms after release; if no fling moves the view by then, idle is
                // reported.
                settleScrollX = getScrollX();
                settleHandler.removeMessages(0);
                settleHandler.sendEmptyMessageDelayed(0, 5);
                break;
            default:
                break;
        }

        Logger.verbose("<OHSV> inTouch " + touching);
        return super.onTouchEvent(event);
    }

    @SuppressLint("HandlerLeak")
    private Handler settleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A mismatch means the view moved again, and that move already re-armed the check.
            if (settleScrollX == getScrollX()) {
                Logger.debug("<OHSV> SCROLL_STATE_IDLE");
                if (null != listener) {
                    listener.onScrollStateChanged(ObservableHorizontalScrollView.this, 0);
                }
            }
        }
    };

    @Override
    protected void onScrollChanged(int newl, int newt, int oldl, int oldt) {
        super.onScrollChanged(newl, newt, oldl, oldt);

        // With no listener, no state is reported and scrolling arms no settle check.
        if (null == listener) {
            return;
        }

        Logger.verbose("<OHSV> l = " + newl + ", oldl = " + oldl);
        // Only horizontal movement changes the state; a vertical change alone still reaches
        // onScrolled.
        if (touching) {
            if (newl != oldl) {
                Logger.debug("<OHSV> SCROLL_STATE_TOUCH_SCROLL");
                listener.onScrollStateChanged(this, 1);
            }
        } else {
            if (newl != oldl) {
                Logger.info("<OHSV> SCROLL_STATE_FLING");
                listener.onScrollStateChanged(this, 2);
                // Each fling frame re-arms the check, so idle fires one frame interval plus 5 ms
                // after the last movement.
                settleScrollX = newl;
                settleHandler.removeMessages(0);
                settleHandler.sendEmptyMessageDelayed(0, 5 + frameIntervalMs());
            }
        }

        listener.onScrolled(newl, newt, oldl, oldt);
    }

    /**
     * Example: a 60 Hz display gives ceil(1000 / 60) = 17, so a fling's idle check waits 22 ms.
     * With no window manager or a zero rate, the result is 0 and the wait is 5 ms.
     */
    private long frameIntervalMs() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        float rate = wm != null ? wm.getDefaultDisplay().getRefreshRate() : 0f;
        return rate > 0f ? (long) Math.ceil(1000f / rate) : 0L;
    }

}
