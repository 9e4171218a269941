/*
 * Keeps location and weather preferences in one preference store named LOCATION_SETTING, reached
 * through a lazily created singleton built on the application context. It holds the weather city
 * code, a one-way flag set once the first location fix is done, and a key city stored as a model
 * object under its own key.
 */
package com.sn.lib.location.settings;

import android.content.Context;

import com.common.lib.appcompat.BaseContextWrapper;
import com.common.lib.base.BasePreferences;
import com.sn.lib.location.util.weather.TqtCity;

/**
 * describe: 定位相关的设置
 */
public class LocationSettings extends BasePreferences {
    private static volatile LocationSettings instance;

    public static LocationSettings getInstance() {

        // Double-checked locking: the volatile field makes sure a thread that sees a non-null
        // instance also sees it fully built.
        if (null == instance) {
            synchronized (LocationSettings.class) {
                if (null == instance) {
                    instance = new LocationSettings(BaseContextWrapper.getAppContext(), "LOCATION_SETTING");
                }
            }
        }
        return instance;
    }

    private LocationSettings(Context context, String preferencesName) {
        super(context, preferencesName);

    }

    public void setWeatherCityCode(String cityCode) {
        putString("WEATHER_CITY_CODE", cityCode);
    }

    public boolean isFirstLocateDone() {
        return getBoolean("WEATHER_FIRST_LOCATE_DONE", false);
    }

    public void markFirstLocateDone() {
        putBoolean("WEATHER_FIRST_LOCATE_DONE", true);
    }

    public TqtCity getKeyCity() {
        return getModel("WEATHER_KEY_CITY", TqtCity.class);
    }

    public void setKeyCity(TqtCity city) {
        putModel("WEATHER_KEY_CITY", city);
    }
}
