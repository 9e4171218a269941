package com.garlavio.gklibrary.b;

/**
 * Common parameters sent with every gk request. DeviceParams reads the getters without a suffix.
 * Every getter has a default, so an implementation supplies only the values it has: the suffixed
 * getters (getDeviceId3, getFrom2, ...) and the provider-style ones (getIp, getChannel,
 * getNetworkType, getEnvironment) feed the unsuffixed ones. A getter left at its default returns
 * null, and DeviceParams then leaves that parameter out.
 */
public interface CommonParams {

    default String getClientIp() {
        return getIp();
    }

    default String getDeviceId() {
        return getDeviceId3();
    }

    default String getFrom() {
        return getFrom2();
    }

    default String getWm() {
        return null;
    }

    default String getChannelCode() {
        return getChannel();
    }

    default String getWeiboUid() {
        return getWeiboUid2();
    }

    default String getAuthUid() {
        String authUid = getAuthUid3();
        return authUid != null ? authUid : getUid();
    }

    default String getUidCategory() {
        return null;
    }

    default String getConnectionType() {
        String connectionType = getConnectionType2();
        return connectionType != null ? connectionType : getNetworkType();
    }

    default String getCityCode() {
        return getCityCode2();
    }

    default String getLongitude() {
        return getLongitude2();
    }

    default String getLatitude() {
        return getLatitude2();
    }

    default String getAppVersion() {
        return getAppVersion2();
    }

    default String getUstat() {
        return null;
    }

    default String getAppEnv() {
        String appEnv = getAppEnv2();
        return appEnv != null ? appEnv : getEnvironment();
    }

    default String getLDid() {
        return getLDid2();
    }

    default String getLoginType() {
        return getLoginType2();
    }

    default String getDeviceId3() {
        return null;
    }

    default String getFrom2() {
        return null;
    }

    default String getWeiboUid2() {
        return null;
    }

    default String getAuthUid3() {
        return null;
    }

    default String getConnectionType2() {
        return null;
    }

    default String getCityCode2() {
        return null;
    }

    default String getLongitude2() {
        return null;
    }

    default String getLatitude2() {
        return null;
    }

    default String getAppVersion2() {
        return null;
    }

    default String getAppEnv2() {
        return null;
    }

    default String getLDid2() {
        return null;
    }

    default String getLoginType2() {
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
