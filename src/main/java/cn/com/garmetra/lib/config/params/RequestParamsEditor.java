/*
 * Declares setters for request parameters that RequestParams cannot look up itself, or that
 * callers need to override. Each setter returns the editor so calls can be chained, and
 * RequestParams stores every value in static fields.
 */
package cn.com.garmetra.lib.config.params;

/**
 * RequestParams编辑器，用于修改RequestParams中需要修改，获取不到的字段
 */

public interface RequestParamsEditor {

    /**
     * Passing -1 makes RequestParams query the network type again on its next getNetType.
     */
    RequestParamsEditor setNetType(int netType);

    RequestParamsEditor setChannel(String channel);

    RequestParamsEditor setAuthToken(String authToken);

    RequestParamsEditor setCity(String city);

    RequestParamsEditor setImei(String imei);

    RequestParamsEditor setAuthUid(String authUid);

    RequestParamsEditor setAuthGuid(String authGuid);

    RequestParamsEditor setLocation(String location);

    RequestParamsEditor setSign(String sign);

    RequestParamsEditor setUserAgent(String userAgent);

    RequestParamsEditor setAId(String aid);

    RequestParamsEditor setVersion(String version);

    RequestParamsEditor setSeId(String seId);

    RequestParamsEditor setActFrom(String actFrom);
}
