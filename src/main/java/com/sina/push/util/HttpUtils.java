/*
 * Builds the User-Agent string for push requests from the device Build fields and the SinaPush
 * product settings.
 */
package com.sina.push.util;

import android.os.Build;

import com.sina.push.SinaPush;

/**
 * 推送 SDK 的网络请求辅助。
 */
public class HttpUtils {

    private HttpUtils() {
    }

    /**
     * SPNS 使用的 User-Agent：厂商-机型__产品名__版本__android__系统版本，空值写成空串。
     */
    public static String getUserAgent() {
        SinaPush sinaPush = SinaPush.getInstance();
        return nonNull(Build.MANUFACTURER) + "-" + nonNull(Build.MODEL)
                + "__" + nonNull(sinaPush.getProductName())
                + "__" + nonNull(sinaPush.getFrom())
                + "__" + sinaPush.getPlatform()
                + "__android" + nonNull(Build.VERSION.RELEASE);
    }

    private static String nonNull(String value) {
        // Spaces become underscores so that each field stays a single token; for example "Mi 9"
        // becomes "Mi_9". A null becomes an empty string.
        return value == null ? "" : value.replace(" ", "_");
    }
}
