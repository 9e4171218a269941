/*
 * Detects rapid tap bursts. Each tick within 400 ms of the previous one adds to a count, and the
 * fifth such tap fires the listener and resets the count.
 */
package cn.com.garmetra.module.user.util;

public class ClickCounter {
    private long windowMillis = 400;
    private long threshold = 5;
    private long lastTapTime = 0;
    private int count;
    private OnTriggerListener listener;

    public static ClickCounter getInstance() {
        return new ClickCounter();
    }

    public void tick() {
        long now = System.currentTimeMillis();
        long duration = now - lastTapTime;
        // A gap over the window, or a clock that moved backwards, restarts counting. For example,
        // taps at 0, 300 and 800 ms give counts 1, 2 and 1.
        if (duration > windowMillis || duration < 0) {
            count = 0;
        }
        lastTapTime = now;
        count++;
        if (count >= threshold) {
            // trigger!
            if (listener != null) {
                listener.onTrigger();
            }

            // Zeroing the last tap time makes the next tick's gap exceed the window.
            lastTapTime = 0;
            count = 0;
        }
    }

    public interface OnTriggerListener {
        void onTrigger();
    }

    public void setListener(OnTriggerListener listener) {
        this.listener = listener;
    }
}
