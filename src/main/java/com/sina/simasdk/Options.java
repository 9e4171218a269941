/*
 * Mutable bag of SDK start-up settings, held in public fields that callers set directly or through
 * setters returning this for chaining, and SimaSdk passes it to init and updateConfig. Fields such
 * as startTime, endTime, retry, async and compress have no setter.
 */
package com.sina.simasdk;

public class Options {

    //SDK是否可用
    public boolean enabled;

    //分配在管理后台的APPKEY
    public String appKey;

    //是否启动debug模式
    public boolean debug;

    //默认，当前版本号
    public String version;

    //默认，当前渠道号
    public String channel;

    //默认，相对固定标识
    public String source;

    //停留时长的结束时刻 timestamp
    public long endTime;

    //停留时长的开始时刻 timestamp
    public long startTime;

    //支持断网缓存功能
    public boolean retry;

    //是否启动异步上传。默认false
    public boolean async = false;

    //压缩EventAttributes.默认false
    public boolean compress = false;

    //远程配置manager
    public Config config;

    public String region;

    public String uid;

    public String deviceId;

    public String mac;

    public String imei;

    /**
     * serial has no setter, unlike the identifiers above, so it is assigned directly.
     */
    public String serial;

    /**
     * Each setter stores the value unchanged, null included, and returns this so calls can chain.
     */
    public Options setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Options setAppKey(String key) {
        this.appKey = key;
        return this;
    }

    public Options setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Options setSource(String source) {
        this.source = source;
        return this;
    }

    public Options setVersion(String ver) {
        this.version = ver;
        return this;
    }

    public Options setRegion(String region) {
        this.region = region;
        return this;
    }

    public Options setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public Options setDeviceId(String devId) {
        this.deviceId = devId;
        return this;
    }

    public Options setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public Options setImei(String imei) {
        this.imei = imei;
        return this;
    }

    /**
     * 区分线上线下环境
     */
    public Options setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Returns void, so it must be called on its own and cannot sit inside a chain.
     */
    public void setConfig(Config config) {
        this.config = config;
    }
}
