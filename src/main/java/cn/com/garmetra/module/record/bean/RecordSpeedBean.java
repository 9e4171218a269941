/*
 * Pairs a raw recording file with a speed value; both are set by the constructor and stay publicly
 * mutable.
 */
package cn.com.garmetra.module.record.bean;

import java.io.File;

public class RecordSpeedBean {

    public File videoRawRecord;
    public float speedValue;

    public RecordSpeedBean(File videoRawRecord, float speedValue) {
        this.videoRawRecord = videoRawRecord;
        this.speedValue = speedValue;
    }
}
