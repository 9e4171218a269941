/*
 * Plain data holder for one located city: its address text, coordinates and weather city code,
 * exposed through getters and setters so it can be stored as JSON.
 */
package com.sn.lib.location.util.weather;

import com.common.lib.model.BaseModel;

/**
 * 定位得到的城市:地址、经纬度和天气城市 code,以 JSON 存在 LocationSettings 中
 */
public class TqtCity implements BaseModel {

    private String address;
    /**
     * CityCodeResolver treats latitude and longitude both 0 as having no location fix, so no code
     * is resolved for that pair.
     */
    private double latitude;
    private double longitude;
    /**
     * 天气城市 code,未解析出时为空
     */
    private String code;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
