// Stand-in for the AMap location client (the AMap SDK is not on Maven Central). Positioning is a
// device service that is not here: startLocation, stopLocation and onDestroy only track the
// state, and no fix is ever delivered.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {

    private AMapLocationClientOption option;
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Starts locating. */
    public void startLocation() {
        started = true;
    }

    /** Stops locating. */
    public void stopLocation() {
        started = false;
    }

    /** Releases the client. */
    public void onDestroy() {
        started = false;
        listener = null;
    }
}
