package com.sina.modularmedia.support;

import android.util.Log;

import com.sina.modularmedia.datatype.TimeSource;

import junit.framework.Assert;

/**
 * TimeSource that measures microseconds since the last reset() using System.nanoTime; getTimeUs
 * asserts that reset has run. The static sleep wraps Thread.sleep and logs an interrupt instead of
 * throwing.
 */
public class SystemClock implements TimeSource {

    private long startTimeUs;

    private boolean running;

    @Override
    public void reset() {
        this.startTimeUs = System.nanoTime() / 1000L;
        running = true;
    }

    @Override
    public long getTimeUs() {
        Assert.assertTrue(running);
        return System.nanoTime() / 1000L - startTimeUs;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.e("SystemClock", "Thread.sleep failed: " + e.getMessage());
        }
    }

}
