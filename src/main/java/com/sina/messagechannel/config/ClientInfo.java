package com.sina.messagechannel.config;

/**
 * Describes the client to the message service (sent with broker and polling requests). Apps
 * subclass it and override what they know; the rest falls back to the values below.
 */
public abstract class ClientInfo {

    public String getDeviceId() {
        return null;
    }

    public String getConfigValue() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getUserToken() {
        return null;
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    public String getExtraInfo() {
        return null;
    }

    public String getAppName() {
        return null;
    }

    public boolean shouldCleanSession() {
        return true;
    }

    /**
     * Whether the MQTT client reconnects by itself after a lost connection.
     */
    public boolean isMqttOptionEnabled() {
        return true;
    }

    /**
     * The local device id; the device id unless overridden.
     */
    public String getLdid() {
        return getDeviceId();
    }

    public String getImei() {
        return getDeviceId();
    }

    /**
     * The client's source tag; the config value unless overridden.
     */
    public String getFrom() {
        return getConfigValue();
    }

    public String getWeiboUid() {
        return getUserId();
    }

    public String getWeiboSuid() {
        return getUserToken();
    }

    /**
     * The client group; the app name unless overridden.
     */
    public String getGroup() {
        return getAppName();
    }

    /**
     * Prefix of the business topics (chat, msg) a page subscribes to; the client group unless
     * overridden.
     */
    public String getTopicPrefix() {
        return getGroup();
    }
}
