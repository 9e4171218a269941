/*
 * Package-level helpers that each return one key=value query fragment with a URL-encoded device
 * value. The values come from Build fields, CpuInfo or SDKToolkit.
 */
package com.sina.sinavideo.device_adapt;

import android.os.Build;

import com.sina.sinavideo.CpuInfo;
import com.sina.sinavideo.utilities.SDKToolkit;

import java.net.URLEncoder;

public class DeviceInfo {
    static String getCpuInfo() {
        return "cpu_info=" + toURLEncoded(CpuInfo.getInstance().getHardware());
    }

    static String getGPUArch() {
        return "req_gpu_arch=" + toURLEncoded(SDKToolkit.getHardwareString());
    }

    static String getUA() {
        // Manufacturer and model are trimmed and joined with no separator, so "ACME " and " X1"
        // become "ACMEX1".
        return "req_ua=" + toURLEncoded(Build.MANUFACTURER.trim() + Build.MODEL.trim());
    }

    static String getDevModel() {
        return "dev_model=" + toURLEncoded(Build.MODEL);
    }

    static String getReqDevModel() {

        return "req_dev_model=" + toURLEncoded(Build.MODEL);
    }

    /**
     * Works like the encoder in AdaptReqPram, except that a failure prints a stack trace; it still
     * returns "" in that case.
     */
    private static String toURLEncoded(String value) {
        if ((value == null) || (value.equals(""))) {
            return "";
        }
        try {
            String encoded = new String(value.getBytes(), "UTF-8");
            encoded = URLEncoder.encode(encoded, "UTF-8");
            return encoded;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
