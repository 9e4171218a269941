/*
 * Reads device and OS descriptors from Build constants, plus the IMEI through TelephonyManager
 * using the global Context from ContextUtils.
 */
package com.sn.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * <p>设备信息工具类
 * </p>
 */

public final class DeviceUtils
{
    private DeviceUtils() {
    }

    /**
     * 系统版本,如 "9"
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * [0] 品牌与型号,[1] 系统版本与 API 等级
     */
    public static String[] getDeviceInfo() {
        // Example shape: brand and model joined by one space, then "Android " + release + " (" +
        // SDK_INT + ")".
        return new String[]{Build.BRAND + " " + Build.MODEL,
                "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"};
    }

    /**
     * 设备 IMEI;无权限、无 Context 或系统不允许读取时返回空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        Context context = ContextUtils.getContext();
        // An empty string rather than null, so callers can use the result directly in string
        // building.
        if (context == null) return "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            // A missing TelephonyManager or a null id is reported the same way as a thrown
            // exception.
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
