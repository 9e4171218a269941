/*
 * Holds the SDK's process-wide settings and device identity in one eagerly created singleton, and
 * other classes read its public fields directly. init derives the cache directory, collects device
 * details once, copies the Options and then derives the upload identity fields. applyConfig can be
 * called again later to replace the user ids and merge extra JSON info. Device collection reads
 * telephony, Wi-Fi, package and display data, and most steps are guarded so a failure leaves an
 * empty string. When no telephony id exists, it falls back to a random id kept in a file.
 */
package com.sina.simasdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sina.simasdk.Config;
import com.sina.simasdk.Options;
import com.sina.simasdk.utils.AppContext;
import com.sina.simasdk.utils.DataUtils;
import com.sina.simasdk.utils.Md5Utils;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class SdkSettings {
    public String appKey;
    public String version;
    public String channel;
    public String serial;
    public String source;
    public String region;
    public String networkType = "unknown";
    public String uid;
    public String deviceId;
    public String lastSessionId;
    public long sessionStartWallTime;
    public long sessionStartElapsedTime;
    public JSONObject extraInfo;
    public boolean debugMode;
    /**
     * The default is 204800 (200 × 1024). init replaces it with any non-zero options.startTime.
     */
    public long maxCacheBytes = 200L * 1024L;
    /**
     * NonInstantCacheManager uses this as a limit on the log count. init replaces it only with a
     * positive options.endTime.
     */
    public long cacheThresholdBytes = 1000L;
    public boolean retry;
    public boolean async;
    public boolean debug;
    public boolean enabled;
    /**
     * Null is allowed, and the cache managers then gate uploads on network state alone.
     */
    public Config networkPolicy;
    public String telephonyId;
    public String mac;
    public String subscriberPrefix;
    public String carrierName;
    public String imei;
    public String fakeDid;
    public String screenSize;
    public String sessionId;
    public String userAgent;
    public String appVersion;
    public String appPackage;
    public String spareValue;
    public String ssId;
    public String slbs = "";
    public boolean httpsEnabled;
    public boolean useHttps;
    public String beaconHost;
    public boolean plainPayload;
    public String partnerKey;
    public String userKey;
    public String unionId;
    public String packageName;
    public String carrier;
    public String channelWm;
    public String from;

    /**
     * Static and set by init. loadFakeDid builds its file path from it.
     */
    public static String cacheDirPath;

    private static SdkSettings instance = new SdkSettings();

    private SdkSettings() {}

    public static SdkSettings getInstance() {
        return instance;
    }

    public void init(Context context, Options options) {
        // Set first because loadFakeDid, reached through collectDeviceInfo, needs this path.
        cacheDirPath =
                context.getFilesDir().getAbsolutePath()
                        + File.separator
                        + "crossplt"
                        + File.separator
                        + "filecache"
                        + File.separator
                        + "bip";
        // Given a context, collectDeviceInfo sets telephonyId to at least an empty string on a
        // normal return, so device info is gathered only on the first init.
        if (this.telephonyId == null) {
            AppContext.init();
            AppContext.setContext(context);
            collectDeviceInfo(context);
        }
        this.enabled = options.enabled;
        this.appKey = nonNull(options.appKey);
        this.version = nonNull(options.version);
        this.channel = nonNull(options.channel);
        this.source = nonNull(options.source);
        this.region = nonNull(options.region);
        this.serial = nonNull(options.serial);
        // resolveImei must run after collectDeviceInfo because its fallback id hashes the
        // telephony id and MAC gathered there.
        applyConfig(options);
        resolveImei(options.imei);
        // The same compress flag sets debugMode here and, inverted, plainPayload below.
        this.debugMode = options.compress;
        // Zero keeps the default, but a negative start time is still taken. The end time must be
        // positive to be used.
        if (options.startTime != 0L) this.maxCacheBytes = options.startTime;
        if (options.endTime > 0L) this.cacheThresholdBytes = options.endTime;
        this.retry = options.retry;
        this.async = options.async;
        this.debug = options.debug;
        this.networkPolicy = options.config;
        // Upload identity fields, derived from the options and the collected device info.
        this.partnerKey = this.appKey;
        this.channelWm = this.channel;
        this.from = this.source;
        // Copied after resolveImei so it carries the supplied or derived id.
        this.unionId = this.imei;
        this.packageName = nonNull(this.appPackage);
        this.carrier = nonNull(this.carrierName);
        this.plainPayload = !options.compress;
    }

    /**
     * Replaces uid and deviceId on each call, storing null as an empty string. It also merges
     * extra info parsed as a JSON object from options.mac.
     */
    public void applyConfig(Options options) {
        this.uid = nonNull(options.uid);
        this.deviceId = nonNull(options.deviceId);
        this.userKey = this.uid;
        JSONObject incoming;
        try {
            // Null, or text that is not a JSON object, gives an empty object, so the merge below
            // adds nothing.
            incoming = new JSONObject(nonNull(options.mac));
        } catch (Exception e) {
            incoming = new JSONObject();
        }
        // The first call adopts the parsed object. Later calls overwrite matching keys and keep
        // the rest, so a stored {a:1,b:2} merged with {b:3} becomes {a:1,b:3}.
        if (this.extraInfo == null) {
            this.extraInfo = incoming;
        } else {
            Iterator<String> keys = incoming.keys();
            // An exception stops the merge, and keys already copied stay in place.
            try {
                while (keys.hasNext()) {
                    String k = keys.next();
                    this.extraInfo.put(k, incoming.get(k));
                }
            } catch (Exception e) {
            }
        }
        try {
            // Added on every call, so the SDK version key survives any merge.
            this.extraInfo.put("sdkver", "1.0.43");
        } catch (Exception e) {
        }
    }

    // Uses the supplied id if non-blank, otherwise derives one from device identifiers
    private void resolveImei(String key) {
        boolean valid = false;
        if (key != null && !key.isEmpty()) {
            // Surrounding whitespace is dropped, so "  abc " becomes "abc" and an all-space id
            // falls through to the hash.
            String trimmed = key.trim();
            if (!trimmed.isEmpty()) {
                this.imei = trimmed;
                valid = true;
            }
        }
        // A null telephonyId or mac is concatenated as the text "null".
        if (!valid)
            this.imei =
                    Md5Utils.md5(
                            this.telephonyId
                                    + "_"
                                    + this.mac
                                    + "_"
                                    + Build.MANUFACTURER
                                    + "_"
                                    + Build.MODEL);
    }

    private void writeFakeDid(File file) {
        // Builds eight random bytes, each from two 4-bit values: a high nibble of 3 and a low
        // nibble of 10 give 3*16+10 = 58. The hex text is kept and written to the file so later
        // runs read it back.
        byte[] device = new byte[8];
        Random random = new Random();
        for (int i = 0; i < device.length; ++i) {
            int rand =
                    (random.nextInt() & 15) * 16
                            + (random.nextInt() & 15);
            device[i] = (byte) rand;
        }
        this.fakeDid = Md5Utils.bytesToHex(device, null);
        DataUtils.writeFile(file, this.fakeDid);
    }

    private void loadFakeDid(Context context) {
        // A non-empty telephony id takes priority, so the file is used only when that id is null
        // or empty.
        if (!TextUtils.isEmpty(this.telephonyId)) {
            this.fakeDid = this.telephonyId;
        } else {
            this.fakeDid = "";
            String path = cacheDirPath + File.separator + "fake_did";
            try {
                File file = DataUtils.createFile(path);
                // The content of an existing file is reused, and an empty file gets a new random
                // id.
                this.fakeDid = DataUtils.readFile(file, "\n");
                if (this.fakeDid.isEmpty()) this.writeFakeDid(file);
            } catch (Exception e) {
                e.printStackTrace();
                this.fakeDid = "";
            }
        }
    }

    private void collectDeviceInfo(Context context) {
        // Without a context nothing is collected and telephonyId stays null, so a later init tries
        // again.
        if (context == null) return;
        try {
            this.telephonyId = "";
            try {
                TelephonyManager tm =
                        (TelephonyManager)
                                context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception resets the id to an empty string. A null return is kept as it is.
                this.telephonyId = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
                this.telephonyId = "";
            }
            // Runs after telephonyId is set because it prefers that id over the stored one.
            loadFakeDid(context);
            // Reset to empty here and not filled anywhere in this method.
            this.carrierName = "";
            try {
                WifiManager wm =
                        (WifiManager)
                                context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();
                this.mac = info.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
                this.mac = "";
            }
            this.subscriberPrefix = "";
            try {
                TelephonyManager tm =
                        (TelephonyManager)
                                context.getSystemService(Context.TELEPHONY_SERVICE);
                String sub = tm.getSubscriberId();
                // Keeps the first five characters. A null or shorter id leaves the prefix empty.
                if (sub != null && sub.length() >= 5) this.subscriberPrefix = sub.substring(0, 5);
            } catch (Exception e) {
                e.printStackTrace();
                this.subscriberPrefix = "";
            }
            // Not separately guarded, so a failure here jumps to the outer catch and skips the
            // package, user-agent and screen steps.
            updateNetworkType(context);
            this.appVersion = "";
            this.appPackage = "";
            try {
                PackageInfo pi = AppContext.getPackageInfo();
                this.appVersion = pi.versionName;
                this.appPackage = pi.packageName;
            } catch (Exception e) {
                e.printStackTrace();
                this.appVersion = "";
                this.appPackage = "";
            }
            // For package p and version v on release R, this gives "p/v (Android R; <locale>;
            // <manufacturer> <model>/<product>)".
            this.userAgent =
                    this.appPackage
                            + "/"
                            + this.appVersion
                            + " (Android "
                            + Build.VERSION.RELEASE
                            + "; "
                            + Locale.getDefault().toString()
                            + "; "
                            + Build.MANUFACTURER
                            + " "
                            + Build.MODEL
                            + "/"
                            + Build.PRODUCT
                            + ")";
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm =
                    (WindowManager)
                            context.getSystemService(Context.WINDOW_SERVICE);
            // Outside any inner guard, so a failure here leaves screenSize unset.
            wm.getDefaultDisplay().getMetrics(metrics);
            // For example, a 1080 by 1920 pixel display gives "1080x1920".
            this.screenSize =
                    String.format(
                            "%dx%d",
                            Integer.valueOf(metrics.widthPixels),
                            Integer.valueOf(metrics.heightPixels));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null active network info leaves "unknown", as does any connection that is neither mobile nor
     * Wi-Fi.
     */
    public void updateNetworkType(Context context) {
        String type = "unknown";
        ConnectivityManager cm =
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null)
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    type = "mobile";
                    String sub = info.getSubtypeName();
                    // Unlisted subtypes keep "mobile" unless their subtype name is one of the
                    // three 3G names checked in the default branch.
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            type = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            type = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            type = "3G";
                            break;
                        default:
                            if (!"TD-SCDMA".equalsIgnoreCase(sub)
                                    && !"WCDMA".equalsIgnoreCase(sub)
                                    && !"CDMA2000".equalsIgnoreCase(sub)) break;
                            type = "3G";
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = "wifi";
            }
        this.networkType = type;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
