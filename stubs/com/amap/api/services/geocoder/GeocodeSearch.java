// Stand-in for the AMap geocoder (the AMap SDK is not on Maven Central). The AMap search service
// cannot be reached: every reverse-geocode query answers "no result" to the listener.
package com.amap.api.services.geocoder;

import android.content.Context;

public class GeocodeSearch {

    /** The code the stand-in answers with: the service is unreachable. */
    private static final int NO_SERVICE = 1800;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult geocodeResult, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        if (listener != null) {
            listener.onRegeocodeSearched(null, NO_SERVICE);
        }
    }
}
