// Stand-in for the AMap search SDK's reverse-geocode query (the AMap SDK is not on Maven Central).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;
    private final float radius;
    private final String coordinateType;

    public RegeocodeQuery(LatLonPoint point, float radius, String coordinateType) {
        this.point = point;
        this.radius = radius;
        this.coordinateType = coordinateType;
    }
}
