// Stand-in for the AMap location SDK's options (the AMap SDK is not on Maven Central). The app
// sets them through the SDK's setters; the stand-in only keeps them.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private final boolean[] flags = new boolean[4];
    private final long[] intervals = new long[2];

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean value) {
        flags[0] = value;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean value) {
        flags[1] = value;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean value) {
        flags[2] = value;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean value) {
        flags[3] = value;
        return this;
    }

    public AMapLocationClientOption setInterval(long millis) {
        intervals[0] = millis;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long millis) {
        intervals[1] = millis;
        return this;
    }
}
