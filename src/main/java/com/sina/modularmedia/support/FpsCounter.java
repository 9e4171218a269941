/*
 * Logs the number of frames recorded in each one-second window of caller timestamps in
 * microseconds, with name as the prefix.
 */
package com.sina.modularmedia.support;

public class FpsCounter {

    private String tag;

    private String name;

    private long lastTimeUs = -1;

    private int frameCount;

    /**
     * 
     * @param name 打印的message前缀
     */
    public FpsCounter(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public void recordFrame(long timeUs) {
        if (0 > lastTimeUs) {
            lastTimeUs = timeUs;
            frameCount = 1;
        } else {
            if (1000000 < timeUs - lastTimeUs) {
                Logger.info(tag, name + frameCount);
                // The window start advances in whole seconds: start 0 and a frame at 2,500,000 log
                // the count and move the start to 2,000,000. The count restarts at 1 for the
                // current frame.
                lastTimeUs += (timeUs - lastTimeUs) / 1000000 * 1000000;
                frameCount = 1;
            } else {
                frameCount++;
            }
        }
    }
}
