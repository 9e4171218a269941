/*
 * Counts down from defaultCount at one step per second on a Handler, then tells a listener once it
 * reaches zero. start queues an immediate tick. Each tick either calls onFinish at zero or
 * decrements count and queues the next tick one second later, so from 60 the listener fires about
 * 60 seconds after start. stop cancels the pending tick, so onFinish does not fire.
 */
package cn.com.garmetra.service.record.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class PublishCountdown {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String tag = "PublishManager";
    public static int defaultCount = 60;
    private CountdownListener listener;
    public long count;

    public PublishCountdown(CountdownListener listener) {
        this.listener = listener;
        this.count = defaultCount;
    }

    public void start() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3769, new Class[0], void.class).isSupported) {
            return;
        }
        // Any tick still queued from an earlier start is dropped, so only one chain decrements
        // count.
        handler.removeMessages(0);
        count = defaultCount;
        handler.sendEmptyMessage(0);
    }

    public void reset() {
        // Only resets the value and neither starts nor stops the tick chain, so a running
        // countdown carries on from the default.
        count = defaultCount;
    }

    public void stop() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3770, new Class[0], void.class).isSupported) {
            return;
        }
        handler.removeMessages(0);
    }

    /**
     * Created with the no-argument Handler constructor while the object is built, so it binds to
     * the Looper of the creating thread, and ticks and onFinish run on that thread.
     */
    Handler handler = new Handler() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void handleMessage(Message msg) {
            if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 3771, new Class[]{Message.class},
                    void.class).isSupported) {
                return;
            }
            Log.i(tag, "mCount:" + count);
            if (count == 0) {
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            count--;
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    };


    public interface CountdownListener {

        void onFinish();
    }
}
