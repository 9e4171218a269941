/*
 * Plain mutable holder for the device attributes gathered while computing the device id. Every
 * setter stores its argument as given, null included, with no validation or derivation.
 */
package com.sina.push.spns.log;

/**
 * 计算设备 id 时采集到的各项设备信息。
 */
public class DeviceInfo {

    /**
     * A field that is never set stays null.
     */
    private String mac;
    private String serial;
    private String androidId;
    private String mode;
    private String imei;
    private String uuid;
    private String manufacturer;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
