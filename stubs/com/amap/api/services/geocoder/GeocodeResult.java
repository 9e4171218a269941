// Stand-in for the AMap search SDK's geocode result (the AMap SDK is not on Maven Central).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
