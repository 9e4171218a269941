/*
 * Process-wide holder for the common request parameters: a lazily created singleton owning one
 * CommonParams object. getCommonParams returns that live object rather than a copy, so changes
 * made through its setters are seen by every later reader. setCommonParams swaps in a whole new
 * object. CommonParams fields are plain, and their setters don't synchronize.
 */
package com.sina.sinaapilib;

/**
 * Holds the common parameters shared by the API requests. getCommonParams never returns null;
 * values not set yet read as null.
 */
public class ApiManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread can't
     * see a reference to a partly constructed instance.
     */
    private static volatile ApiManager instance;

    /**
     * volatile so that a replacement made by setCommonParams on one thread is seen by readers on
     * other threads; the fields inside CommonParams get no such guarantee.
     */
    private volatile CommonParams commonParams = new CommonParams();

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        // The unlocked check avoids taking the lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    public CommonParams getCommonParams() {
        // Callers holding a reference obtained before a setCommonParams call keep the old object
        // and don't see the new values.
        return commonParams;
    }

    /**
     * A null argument keeps the current parameters.
     */
    public void setCommonParams(CommonParams commonParams) {
        if (commonParams != null) {
            this.commonParams = commonParams;
        }
    }

    /**
     * 公共参数
     */
    public static class CommonParams {
        /**
         * Every field starts as null and has a plain getter and setter with no validation.
         */
        private String deviceId;
        private String from;
        private String chwm;
        private String weiboUid;
        private String authUid;
        private String connectionType;
        private String cityCode;
        private String longitude;
        private String latitude;
        private String appVersion;
        private String appEnv;
        private String lDid;
        private String loginType;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getChwm() {
            return chwm;
        }

        public void setChwm(String chwm) {
            this.chwm = chwm;
        }

        public String getWeiboUid() {
            return weiboUid;
        }

        public void setWeiboUid(String weiboUid) {
            this.weiboUid = weiboUid;
        }

        public String getAuthUid() {
            return authUid;
        }

        public void setAuthUid(String authUid) {
            this.authUid = authUid;
        }

        public String getConnectionType() {
            return connectionType;
        }

        public void setConnectionType(String connectionType) {
            this.connectionType = connectionType;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getAppEnv() {
            return appEnv;
        }

        public void setAppEnv(String appEnv) {
            this.appEnv = appEnv;
        }

        public String getLDid() {
            return lDid;
        }

        public void setLDid(String lDid) {
            this.lDid = lDid;
        }

        public String getLoginType() {
            return loginType;
        }

        public void setLoginType(String loginType) {
            this.loginType = loginType;
        }
    }
}
