/*
 * Holds a WeChat token response; only access_token and openid have getters, and toString prints
 * all six fields.
 */
package com.sn.lib.share.entity;

public final class WXLoginResult {

    private String access_token;
    /**
     * An int here, unlike QQLoginResult's String expires_in, so a missing value reads as 0.
     */
    private int    expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;

    public String getAccessToken() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    @Override
    public String toString() {
        return "WXLoginResultEntity{" +
                "access_token='" + access_token + '\'' +
                ", expires_in=" + expires_in +
                ", refresh_token='" + refresh_token + '\'' +
                ", openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}
