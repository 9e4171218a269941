// Stand-in for the AMap search SDK's business area (the AMap SDK is not on Maven Central).
package com.amap.api.services.geocoder;

public class BusinessArea {

    private String name;

    /** The area's name. */
    public String getName() {
        return name;
    }
}
