/*
 * Lap timer based on System.nanoTime. Each toString reports the time since construction or the
 * previous toString, then restarts the lap; for example, 1234567 us prints as "1234.567(ms)".
 */
package com.sina.modularmedia.support;

public class Stopwatch {

    private long lastTimeUs = System.nanoTime() / 1000L;

    @Override
    public String toString() {
        long nanoTime = System.nanoTime();
        long elapsedUs = nanoTime / 1000L - lastTimeUs;
        lastTimeUs = nanoTime / 1000L;
        return elapsedUs / 1000L + "." + String.format("%03d", elapsedUs % 1000L) + "(ms)";
    }
}
