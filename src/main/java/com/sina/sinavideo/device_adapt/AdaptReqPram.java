/*
 * Builds the GET URL for the device-adaptation query from the device model and hardware name
 * reported by Build.
 */
package com.sina.sinavideo.device_adapt;

import android.os.Build;

import java.net.URLEncoder;

/**
 * 适配接口参数组装类
 */

public class AdaptReqPram{
    private String REQUEST_URL = "http://sdk-host.example/api/sdk/info?";

    public String getRequestUrl(){
        StringBuilder stringBuilder = new StringBuilder(REQUEST_URL);

        // The result has the form base?dev_model=<model>&cpu_info=<hardware>&min_sdk_ver=1. An
        // empty encoding still leaves the bare key, for example "cpu_info=".
        stringBuilder.append(getDevModel()).append("&").append(getCpuInfo()).append("&min_sdk_ver=1");

        return stringBuilder.toString();
}

    /**
     * 构造参数 cpu_info=xxx
     */
    private String getCpuInfo(){
        return "cpu_info=" + toURLEncoded(Build.HARDWARE);
    }

    /**
     * 构造参数 dev_model=xxx
     */
    private String getDevModel(){
        return "dev_model=" + toURLEncoded(Build.MODEL);
    }

    /**
     * Returns "" for a null or empty value and on any exception, so a bad value leaves an empty
     * parameter instead of breaking the URL. The value is turned into default-charset bytes and
     * read back as UTF-8 before it is percent-encoded.
     */
    private String toURLEncoded(String value) {
        if (value == null || value.equals(""))
        {
            return "";
        }

        try
        {
            String encoded = new String(value.getBytes(), "UTF-8");

            encoded = URLEncoder.encode(encoded, "UTF-8");

            return encoded;
        }
        catch (Exception e)
        {
        }

        return "";
    }
}
