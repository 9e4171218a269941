package com.garlavio.gklibrary.b;

import com.sina.sinaapilib.ApiManager;

/**
 * CommonParams backed by ApiManager's shared parameters. Each getter reads ApiManager again on
 * every call, so it returns the value current at that moment rather than one taken at
 * construction.
 */
public class ApiCommonParams implements CommonParams {
    @Override
    public String getDeviceId3() {
        return ApiManager.getInstance().getCommonParams().getDeviceId();
    }

    @Override
    public String getFrom2() {
        return ApiManager.getInstance().getCommonParams().getFrom();
    }

    @Override
    public String getChannelCode() {
        // The channel code is read from ApiManager's chwm value.
        return ApiManager.getInstance().getCommonParams().getChwm();
    }

    @Override
    public String getWeiboUid2() {
        return ApiManager.getInstance().getCommonParams().getWeiboUid();
    }

    @Override
    public String getAuthUid3() {
        return ApiManager.getInstance().getCommonParams().getAuthUid();
    }

    @Override
    public String getConnectionType2() {
        return ApiManager.getInstance().getCommonParams().getConnectionType();
    }

    @Override
    public String getCityCode2() {
        return ApiManager.getInstance().getCommonParams().getCityCode();
    }

    @Override
    public String getLongitude2() {
        return ApiManager.getInstance().getCommonParams().getLongitude();
    }

    @Override
    public String getLatitude2() {
        return ApiManager.getInstance().getCommonParams().getLatitude();
    }

    @Override
    public String getAppVersion2() {
        return ApiManager.getInstance().getCommonParams().getAppVersion();
    }

    @Override
    public String getAppEnv2() {
        return ApiManager.getInstance().getCommonParams().getAppEnv();
    }

    @Override
    public String getLDid2() {
        return ApiManager.getInstance().getCommonParams().getLDid();
    }

    @Override
    public String getLoginType2() {
        return ApiManager.getInstance().getCommonParams().getLoginType();
    }

    /**
     * The four reserved getters always return null.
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
