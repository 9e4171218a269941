/*
 * Provides one process-wide tracker that takes a single location fix from the AMap client, keeps
 * the last address and coordinates, and tells registered callbacks about new positions and city
 * codes. start builds a one-shot client. Its listener stops and destroys the client on every fix,
 * stores the fix, then resolves and persists a city code on a private HandlerThread, where
 * business areas may also be reverse-geocoded. A failed or zero-latitude fix falls back to the
 * city saved in LocationSettings. The callback list is guarded by the instance lock, while the
 * location fields are written from the listener and from the handler thread without it.
 */
package com.sn.lib.location.amap;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.common.lib.appcompat.BaseContextWrapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.location.bean.LocationBusinessAreaBean;
import com.sn.lib.location.settings.LocationSettings;
import com.sn.lib.location.util.weather.CityCodeResolver;
import com.sn.lib.location.util.weather.TqtCity;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationManager {

    private boolean started;
    private AMapLocationClient locationClient = null;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AMapLocationManager instance;

    private String address;
    private double latitude;
    private double longitude;
    private String cityCode;

    public interface LocationCallback {
        void onLocationChanged(double longitude, double latitude, String address);
        void onAddressChanged(String cityCode);
    }

    private List<LocationCallback> callbacks;

    private AMapLocationClientOption clientOption = new AMapLocationClientOption();

    public static AMapLocationManager getInstance() {
        if (instance == null) {
            synchronized (AMapLocationManager.class) {
                if (instance == null) {
                    instance = new AMapLocationManager();
                }
            }
        }
        return instance;
    }

    private HandlerThread locationThread;
    private Handler handler;

    private AMapLocationManager() {
        callbacks = new ArrayList<>();
        // Every city-code and geocoding task is posted to this single looper, so they run one at a
        // time in posting order.
        locationThread = new HandlerThread("gaode location thread");
        locationThread.start();
        handler = new Handler(locationThread.getLooper());
    }

    public void addCallback(LocationCallback callback) {
        if (callback == null) return;
        // The new callback first gets the current values, which are 0.0 and null before any fix,
        // and these calls run outside the lock. Adding the same callback twice registers it twice.
        callback.onLocationChanged(longitude, latitude, address);
        callback.onAddressChanged(cityCode);
        synchronized (this) {
            if (callbacks == null) {
                callbacks = new ArrayList<>();
            }
            callbacks.add(callback);
        }
    }

    public void notifyLocationChanged() {
        // The emptiness check is outside the lock but the loop holds it, so callbacks run under
        // the lock on whichever thread calls this.
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (this) {
                for (LocationCallback cb : callbacks) {
                    cb.onLocationChanged(longitude, latitude, address);
                }
            }
        }
    }

    public void notifyAddressChanged() {
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (this) {
                for (LocationCallback cb : callbacks) {
                    cb.onAddressChanged(cityCode);
                }
            }
        }
    }

    private void requestCityCode() {
        if (handler == null) return;
        // Resolving, persisting and notifying all happen on the handler thread, using whatever
        // latitude, longitude and address are set when the task runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                cityCode = CityCodeResolver.resolve(BaseContextWrapper.getAppContext().getResources(),
                        latitude, longitude, address);
                persistCity();
                notifyAddressChanged();
            }
        });
    }

    public String getCityCode() {
        // An empty code starts an asynchronous resolve and returns "" at once; the code arrives
        // later through onAddressChanged.
        if (TextUtils.isEmpty(cityCode)) {
            requestCityCode();
            return "";
        }
        return cityCode;
    }

    private void initLocationClient() {
        locationClient = new AMapLocationClient(BaseContextWrapper.getAppContext());
        clientOption = createClientOption();
        locationClient.setLocationOption(clientOption);
        locationClient.setLocationListener(locationListener);
    }

    private AMapLocationClientOption createClientOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Settings for one high-accuracy, GPS-first fix with address details, a 10 * 1000 ms
        // network timeout and a 2 * 1000 ms interval.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(true);
        option.setHttpTimeOut(10 * 1000L);
        option.setInterval(2 * 1000L);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(false);
        return option;
    }

    /**
     * The stored city is used only when it has a code and a nonzero latitude. A stored city with
     * an empty code or a latitude of exactly 0 is left alone.
     */
    private void loadCachedCity() {
        TqtCity city = LocationSettings.getInstance().getKeyCity();
        if (city != null && !TextUtils.isEmpty(city.getCode()) && city.getLatitude() != 0) {
            // Restoring the fields does not call notifyLocationChanged; callbacks hear of it only
            // through the city-code task, which also saves the same city again.
            address = city.getAddress();
            latitude = city.getLatitude();
            longitude = city.getLongitude();
            requestCityCode();
        }
    }

    private void persistCity() {
        // Runs on the handler thread after each resolve. The code is saved on its own and again
        // inside a TqtCity snapshot with the address and coordinates; the first-locate flag is set
        // once and left set.
        LocationSettings.getInstance().setWeatherCityCode(cityCode);
        if (!LocationSettings.getInstance().isFirstLocateDone()) {
            LocationSettings.getInstance().markFirstLocateDone();
        }
        persistTqtCity();
    }

    private void persistTqtCity() {
        TqtCity city = new TqtCity();
        city.setAddress(address);
        city.setLatitude(latitude);
        city.setLongitude(longitude);
        city.setCode(cityCode);
        LocationSettings.getInstance().setKeyCity(city);
    }

    /**
     * Repeat calls are ignored until stop(). After a release both clientOption and the client are
     * null, so a new client and its option are made here.
     */
    public void start() {
        if (started) return;
        started = true;

        clearBusinessAreaBean();

        if (clientOption == null) {
            clientOption = new AMapLocationClientOption();
            clientOption.setNeedAddress(true);
        }

        // On the first start and after each stop the client is null, and initLocationClient
        // replaces clientOption with the createClientOption settings before it is applied below.
        if (locationClient == null) {
            initLocationClient();
        }

        locationClient.setLocationOption(clientOption);
        locationClient.startLocation();
    }

    public void stop() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        started = false;
        // stop always destroys the client, so the next start builds a new one; the listener calls
        // stop on every fix.
        releaseClient();
    }

    private void releaseClient() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            clientOption = null;
            started = false;
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCoordinateString() {
        // Latitude comes first, e.g. 31.2 and 121.5 give "31.2,121.5"; before any fix the result
        // is "0.0,0.0".
        return getLatitude() + "," + getLongitude();
    }

    //region Business Area

    private boolean businessAreaRequested = false;
    /**
     * Set while a reverse-geocode query is pending, so a later fix does not start another; only
     * the result callback clears it.
     */
    private boolean geocoding = false;
    private Long lastBusinessAreaTime = 0L;
    private LocationBusinessAreaBean businessAreaBean = null;

    public void clearBusinessAreaBean() {
        businessAreaBean = null;
    }

    private void requestBusinessArea(final AMapLocation location) {
        // Nothing happens unless a business-area request is pending. A null location ends the
        // request, records the time and clears any earlier result.
        if (!businessAreaRequested) return;
        if (location == null) {
            lastBusinessAreaTime = System.currentTimeMillis();
            businessAreaRequested = false;
            businessAreaBean = null;
            return;
        }
        if (location != null && handler != null && !geocoding) {
            try {
                geocoding = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GeocodeSearch geocoderSearch = new GeocodeSearch(BaseContextWrapper.getAppContext());
                        LatLonPoint point = new LatLonPoint(location.getLatitude(), location.getLongitude());
                        // Reverse-geocodes within a radius of 1000 around the fix with the
                        // "autonavi" coordinate type. requestCityCode was posted to the same
                        // looper just before, so its task runs first.
                        RegeocodeQuery query = new RegeocodeQuery(point, 1000, "autonavi");
                        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                                geocoding = false;
                                // An empty result clears geocoding but keeps the request pending
                                // for a later fix.
                                if (result == null || result.getRegeocodeAddress() == null) {
                                    return;
                                }
                                List<BusinessArea> businessAreas = result.getRegeocodeAddress().getBusinessAreas();
                                if (businessAreas == null || businessAreas.isEmpty()) {
                                    return;
                                }
                                String lc6 = null;
                                // Non-empty names are joined with commas and null entries are
                                // skipped, e.g. "A", null, "B" gives "A,B"; if no name qualifies,
                                // lc6 stays null.
                                for (int i = 0; i < businessAreas.size(); i++) {
                                    BusinessArea businessArea = businessAreas.get(i);
                                    if (businessArea != null && !TextUtils.isEmpty(businessArea.getName())) {
                                        if (lc6 == null) {
                                            lc6 = businessArea.getName();
                                        } else {
                                            lc6 = lc6 + "," + businessArea.getName();
                                        }
                                    }
                                }
                                // The bean is stored only if the request is still open. lc4 takes
                                // the current cityCode field and the other fields come from the
                                // original fix.
                                if (businessAreaRequested) {
                                    LocationBusinessAreaBean bean = new LocationBusinessAreaBean();
                                    bean.setLc1(location.getProvince());
                                    bean.setLc2(location.getCity());
                                    bean.setLc3(location.getDistrict());
                                    bean.setLc4(cityCode);
                                    bean.setLc5(location.getAdCode());
                                    bean.setLc6(lc6);
                                    businessAreaBean = bean;
                                    lastBusinessAreaTime = System.currentTimeMillis();
                                    businessAreaRequested = false;
                                }
                            }

                            @Override
                            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                            }
                        });
                        geocoderSearch.getFromLocationAsyn(query);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //endregion

    //region Location Listener

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        @Instrumented
        public void onLocationChanged(AMapLocation location) {
            VdsAgent.onLocationChanged(this, location);
            // A latitude of exactly 0 counts as a failed fix: any business-area request is ended,
            // the client is released and the saved city is loaded instead.
            if (location == null || location.getLatitude() == 0) {
                requestBusinessArea(null);
                stop();
                loadCachedCity();
                return;
            }
            // On success the client is released first, then the fields are updated before the
            // city-code task is posted, so that task sees the new fix. Location callbacks run
            // synchronously at the end.
            stop();
            address = location.getAddress();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            requestCityCode();
            requestBusinessArea(location);
            notifyLocationChanged();
        }
    };

    //endregion
}
