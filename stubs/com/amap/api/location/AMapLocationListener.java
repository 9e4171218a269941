// Stand-in for the AMap location SDK's listener (the AMap SDK is not on Maven Central).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
