// Stand-in for the AMap search SDK's reverse-geocoded address (the AMap SDK is not on Maven Central).
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {

    private final List<BusinessArea> businessAreas = new ArrayList<>();

    /** The business areas around the point. */
    public List<BusinessArea> getBusinessAreas() {
        return businessAreas;
    }
}
