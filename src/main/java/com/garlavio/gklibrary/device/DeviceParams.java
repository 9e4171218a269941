/*
 * Gathers device and network details once per process in a static initializer and merges them with
 * the host's CommonParams into one shared key-value map that is attached to HTTP requests. The
 * static block fills the public fields (model string, IMEI, screen size, mcc, mnc, lac) from the
 * context held by GkManager, then calls buildParams to cache the map in paramMap. addParams and
 * addUrlParams both read that cached map, so once it is built the same entries are reused for
 * every request. The class must not be initialized before GkManager.init has stored a context,
 * because the static block reads that context first.
 */
package com.garlavio.gklibrary.device;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sina.http.request.Request;
import com.garlavio.gklibrary.api.CommonParams;
import com.garlavio.gklibrary.manager.GkManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceParams {
    public static String deviceModel;
    public static String imei;
    public static int screenWidth;
    public static int screenHeight;
    public static String mcc;
    public static String mnc;
    public static String lac;

    /**
     * Cached result of buildParams; it stays null while GkManager has no config, and once built
     * this class returns it as is and never rebuilds it.
     */
    public static Map<String,String> paramMap;

    static {
        // Runs once, when the class is first initialized. getContext dereferences the reference
        // that GkManager.init assigns, so init must have run before this point; the returned
        // context can still be null if it was collected, which the later null checks handle.
        Context context = GkManager.getInstance().getContext();
        // Joins manufacturer, brand and model with double underscores into one string.
        deviceModel = Build.MANUFACTURER+"__"+ Build.BRAND+"__"+Build.MODEL;
        // A null context or a SecurityException from getDeviceId lands in the catch, is only
        // logged, and leaves imei null, so buildParams then omits the imei entry.
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager tm = ((TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE));
                imei = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a context both sizes stay 0, and buildParams still sends them as "0".
        if (screenHeight == 0 || screenWidth == 0) {
            if (context != null) {
                DisplayMetrics displaysMetrics = context.getResources().getDisplayMetrics();
                screenWidth = displaysMetrics.widthPixels;
                screenHeight = displaysMetrics.heightPixels;
            }
        }

        if (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) {
            if (context != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // getNetworkOperator returns the MCC followed by the MNC as one digit string,
                    // so "12345" splits into mcc "123" and mnc "45"; a string shorter than four
                    // characters leaves both unset.
                    String operator = telephonyManager.getNetworkOperator();
                    if (!TextUtils.isEmpty(operator) && !"null".equals(operator)) {
                        try {
                            if (operator.length() >= 4) {
                                mcc = operator.substring(0, 3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (operator.length() >= 4) {
                                mnc = operator.substring(3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    /*
                    获取lac值:
                    1.通过API>=17的getAllCellInfo方法，遍历已注册的网络信息，
                        按CDMA/GSM/LTE/WCDMA类型取得相应的值, WCDMA需要API>=18.
                    2.仍为空时通过过时方法getCellLocation获取lac.
                     */
                    try {
                        // getAllCellInfo needs API 17. The loop does not stop at the first
                        // registered cell, so when several are reported the last one's value wins.
                        // What is stored depends on the radio type: base station id for CDMA, LAC
                        // for GSM and WCDMA, and the getCi cell identity for LTE.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
                            if (allCellInfo != null) {
                                for (CellInfo cellInfo : allCellInfo) {
                                    if (cellInfo.isRegistered()) {
                                        if (cellInfo instanceof CellInfoCdma) {
                                            CellInfoCdma cdma = (CellInfoCdma) cellInfo;
                                            lac = String.valueOf(cdma.getCellIdentity().getBasestationId());
                                        } else if (cellInfo instanceof CellInfoGsm) {
                                            CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                                            lac = String.valueOf(gsm.getCellIdentity().getLac());
                                        } else if (cellInfo instanceof CellInfoLte) {
                                            CellInfoLte lte = (CellInfoLte) cellInfo;
                                            lac = String.valueOf(lte.getCellIdentity().getCi());
                                        } else if (cellInfo instanceof CellInfoWcdma) {
                                            CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                                            // The WCDMA cell identity needs API 18, so on API 17 a
                                            // WCDMA cell leaves lac unchanged.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                                lac = String.valueOf(wcdma.getCellIdentity().getLac());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Falls back to the deprecated getCellLocation when the loop found nothing or
                    // was skipped on older APIs; only CDMA and GSM locations are handled, anything
                    // else leaves lac empty.
                    if (TextUtils.isEmpty(lac)) {
                        try {
                            CellLocation cellLocation = telephonyManager.getCellLocation();
                            if (cellLocation != null) {
                                if (cellLocation instanceof CdmaCellLocation) {
                                    lac = String.valueOf(((CdmaCellLocation) cellLocation).getBaseStationId());
                                } else if (cellLocation instanceof GsmCellLocation) {
                                    lac = String.valueOf(((GsmCellLocation) cellLocation).getLac());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Builds and caches paramMap now; if GkManager has no config yet it returns null without
        // caching, and the build is retried on each later addParams or addUrlParams call.
        buildParams();
    }

    /**
     * 该工具类主要用于提供公共参数给请求
     */
    public static Request addParams(Request request) {
        // A null request returns null; otherwise each common parameter is added through
        // request.params and the same request is returned, so calls can be chained.
        if (request == null) {
            return null;
        }

        // buildParams runs up to three times here; after the first successful build each call
        // returns the same cached map, and a null config means no parameters are added at all.
        if (buildParams() != null && !buildParams().isEmpty()) {
            for (Map.Entry<String, String> entry : buildParams().entrySet()) {
                request.params(entry.getKey(), entry.getValue());
            }
        }
        return request;
    }

    /**
     * Same flow as addParams, but each entry goes into the URL query, with its single value
     * wrapped in a one-element list as addUrlParams expects.
     */
    public static Request addUrlParams(Request request) {
        if (request == null) {
            return null;
        }

        if (buildParams() != null && !buildParams().isEmpty()) {
            for (Map.Entry<String, String> entry : buildParams().entrySet()) {
                request.addUrlParams(entry.getKey(),Arrays.asList(new String[]{entry.getValue()}));
            }
        }
        return request;
    }

    /**
     * Returns the cached map when present. Otherwise each config value is copied under its wire
     * key only when non-empty, for example the channel code as "chwm" and the city code as "city",
     * followed by the device fields from the static block. Returns null, without caching, when the
     * config is null.
     */
    private static Map<String,String> buildParams() {
        if (paramMap != null) {
            return paramMap;
        }

        CommonParams config = GkManager.getInstance().getConfig();
        if (config == null) {
            return null;
        }
        paramMap = new HashMap<>();
        if (!TextUtils.isEmpty(config.getClientIp())) {
            paramMap.put("clientip", config.getClientIp());
        }
        if (!TextUtils.isEmpty(config.getDeviceId())) {
            paramMap.put("deviceId", config.getDeviceId());
        }
        if (!TextUtils.isEmpty(config.getFrom())) {
            paramMap.put("from", config.getFrom());
        }
        if (!TextUtils.isEmpty(config.getWm())) {
            paramMap.put("wm", config.getWm());
        }
        if (!TextUtils.isEmpty(config.getChannelCode())) {
            paramMap.put("chwm", config.getChannelCode());
        }
        if (!TextUtils.isEmpty(config.getWeiboUid())) {
            paramMap.put("weiboUid", config.getWeiboUid());
        }
        if (!TextUtils.isEmpty(config.getAuthUid())) {
            paramMap.put("authUid", config.getAuthUid());
        }
        if (!TextUtils.isEmpty(config.getUidCategory())) {
            paramMap.put("uidCategory", config.getUidCategory());
        }
        if (!TextUtils.isEmpty(config.getConnectionType())) {
            paramMap.put("connectionType", config.getConnectionType());
        }
        if (!TextUtils.isEmpty(config.getCityCode())) {
            paramMap.put("city", config.getCityCode());
        }
        if (!TextUtils.isEmpty(config.getLongitude())) {
            paramMap.put("lon", config.getLongitude());
        }
        if (!TextUtils.isEmpty(config.getLatitude())) {
            paramMap.put("lat", config.getLatitude());
        }
        if (!TextUtils.isEmpty(config.getAppVersion())) {
            paramMap.put("appVersion", config.getAppVersion());
        }
        if (!TextUtils.isEmpty(config.getUstat())) {
            paramMap.put("ustat", config.getUstat());
        }
        if (!TextUtils.isEmpty(config.getAppEnv())) {
            paramMap.put("appEnv", config.getAppEnv());
        }
        if (!TextUtils.isEmpty(config.getLDid())) {
            paramMap.put("lDid", config.getLDid());
        }
        if (!TextUtils.isEmpty(config.getLoginType())) {
            paramMap.put("loginType", config.getLoginType());
        }
        // platform is always present and fixed to android, whatever the config holds.
        paramMap.put("platform", "android");//参数写死
        if (!TextUtils.isEmpty(imei)) {
            paramMap.put("imei", imei);
        }
        if (!TextUtils.isEmpty(Build.VERSION.RELEASE)) {
            paramMap.put("osVersion", Build.VERSION.RELEASE);
        }
        // Width and height are added even when unknown, so they read "0" when the static block had
        // no context.
        paramMap.put("resolutionW", String.valueOf(screenWidth));
        paramMap.put("resolutionH", String.valueOf(screenHeight));
        if (!TextUtils.isEmpty(deviceModel)) {
            paramMap.put("deviceModel", deviceModel);
        }
        if (!TextUtils.isEmpty(mcc)) {
            paramMap.put("mcc", mcc);
        }
        if (!TextUtils.isEmpty(mnc)) {
            paramMap.put("mnc", mnc);
        }
        if (!TextUtils.isEmpty(lac)) {
            paramMap.put("lac", lac);
        }

        return paramMap;
    }
}
