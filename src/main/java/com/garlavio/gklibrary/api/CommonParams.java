package com.garlavio.gklibrary.api;

/**
 * Common parameters sent with every gk request. DeviceParams reads these getters. Every getter
 * has a default, so an implementation supplies only the values it has; the provider-style ones
 * (getIp, getChannel, getUid, getNetworkType, getEnvironment) feed getClientIp, getChannelCode,
 * getAuthUid, getConnectionType and getAppEnv. A getter left at its default returns null, and
 * DeviceParams then leaves that parameter out.
 */
public interface CommonParams {

    default String getClientIp() {
        return getIp();
    }

    default String getDeviceId() {
        return null;
    }

    default String getFrom() {
        return null;
    }

    default String getWm() {
        return null;
    }

    default String getChannelCode() {
        return getChannel();
    }

    default String getWeiboUid() {
        return null;
    }

    default String getAuthUid() {
        return getUid();
    }

    default String getUidCategory() {
        return null;
    }

    default String getConnectionType() {
        return getNetworkType();
    }

    default String getCityCode() {
        return null;
    }

    default String getLongitude() {
        return null;
    }

    default String getLatitude() {
        return null;
    }

    default String getAppVersion() {
        return null;
    }

    default String getUstat() {
        return null;
    }

    default String getAppEnv() {
        return getEnvironment();
    }

    default String getLDid() {
        return null;
    }

    default String getLoginType() {
        return null;
    }













    default String getUid() {
        return null;
    }

    default String getLegacyValue() {
        return null;
    }

    default String getImei() {
        return null;
    }

    default String getChannel() {
        return null;
    }

    default String getMac() {
        return null;
    }

    default String getAndroidId() {
        return null;
    }

    default String getOaid() {
        return null;
    }

    default String getNetworkType() {
        return null;
    }

    default String getSystemInfo() {
        return null;
    }

    default String getIp() {
        return null;
    }

    default String getEnvironment() {
        return null;
    }

    default String getUserAgent() {
        return null;
    }

    default String getExtra() {
        return null;
    }

    default String getReservedA() {
        return null;
    }

    default String getReservedD() {
        return null;
    }

    default String getReservedH() {
        return null;
    }

    default String getReservedN() {
        return null;
    }
}
