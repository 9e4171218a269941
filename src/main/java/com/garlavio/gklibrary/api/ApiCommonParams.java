/*
 * Adapts the HTTP library's shared parameter holder to the CommonParams interface. Each getter
 * fetches ApiManager's common params at call time and returns the matching value, so a change
 * there is seen on the next call. The four reserved getters return null.
 */
package com.garlavio.gklibrary.api;

import com.sina.sinaapilib.ApiManager;

public class ApiCommonParams implements CommonParams {
    @Override
    public String getDeviceId() {
        // ApiManager is looked up on every call rather than kept in a field, so none of these
        // values is cached here.
        return ApiManager.getInstance().getCommonParams().getDeviceId();
    }

    @Override
    public String getFrom() {
        return ApiManager.getInstance().getCommonParams().getFrom();
    }

    @Override
    public String getChannelCode() {
        // The channel code is taken from the library's getChwm value.
        return ApiManager.getInstance().getCommonParams().getChwm();
    }

    @Override
    public String getWeiboUid() {
        return ApiManager.getInstance().getCommonParams().getWeiboUid();
    }

    @Override
    public String getAuthUid() {
        return ApiManager.getInstance().getCommonParams().getAuthUid();
    }

    @Override
    public String getConnectionType() {
        return ApiManager.getInstance().getCommonParams().getConnectionType();
    }

    @Override
    public String getCityCode() {
        return ApiManager.getInstance().getCommonParams().getCityCode();
    }

    @Override
    public String getLongitude() {
        return ApiManager.getInstance().getCommonParams().getLongitude();
    }

    @Override
    public String getLatitude() {
        return ApiManager.getInstance().getCommonParams().getLatitude();
    }

    @Override
    public String getAppVersion() {
        return ApiManager.getInstance().getCommonParams().getAppVersion();
    }

    @Override
    public String getAppEnv() {
        return ApiManager.getInstance().getCommonParams().getAppEnv();
    }

    @Override
    public String getLDid() {
        return ApiManager.getInstance().getCommonParams().getLDid();
    }

    @Override
    public String getLoginType() {
        return ApiManager.getInstance().getCommonParams().getLoginType();
    }

    /**
     * Reserved slots are not backed by ApiManager; this getter and the three below return null, so
     * CommonParams callers must accept null for them.
     */
    @Override
    public String getReservedA() {
        return null;
    }

    @Override
    public String getReservedD() {
        return null;
    }

    @Override
    public String getReservedH() {
        return null;
    }

    @Override
    public String getReservedN() {
        return null;
    }
}
