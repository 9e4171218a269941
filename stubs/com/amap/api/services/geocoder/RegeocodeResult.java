// Stand-in for the AMap search SDK's reverse-geocode result (the AMap SDK is not on Maven Central).
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private RegeocodeAddress address;

    /** The address found, or null. */
    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
