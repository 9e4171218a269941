/*
 * Builds a hashed device identifier from the serial, Android ID, MAC, IMEI, an optional random
 * UUID, manufacturer and model, caches it in a static field and copies the raw values into one
 * shared DeviceInfo, so getDeviceInfo is only filled after getDeviceId has run. Bitmaps are cached
 * as files in an external-storage directory named from the sanitized source path: getBitmap reads
 * that cache through loadBitmap, falls back to HttpRequest, and saveBitmap writes to the same
 * names. The placeholder table drives the identifier checks. The other helpers format IP
 * addresses, build multipart form text, target intents, convert bytes and report the language.
 */
package com.sina.push.spns.storage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sina.push.spns.log.DeviceInfo;
import com.sina.push.spns.net.HttpRequest;
import com.sina.push.spns.net.NetworkState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.SneakyThrows;

/**
 * 设备相关工具类
 */
@SuppressLint("NewApi")
public class DeviceUtils {

    /**
     * Single shared instance returned by getDeviceInfo; its fields stay unset until getDeviceId
     * has run once in this process.
     */
    private static final DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Maps an identifier kind to lowercase strings handled as special values; isValidValue looks
     * up a kind here, and matchesPlaceholder combines every "imei" entry with every "mac" entry.
     */
    private static HashMap<String, String[]> placeholderValues = new HashMap<String, String[]>();

    static {
        placeholderValues.put("imei", new String[]{"", "null"});
        placeholderValues.put("mac", new String[]{"", "00:00:00:00:00:00", "02:00:00:00:00:00", "ff:ff:ff:ff:ff:ff"});
        placeholderValues.put("android_id", new String[]{"", "9774d56d682e549c"});
        placeholderValues.put("serial", new String[]{"", "unknown"});
    }

    public static Bitmap scaleBitmap(Context context, Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        final double NOMINAL_HEIGHT = 800.0;
        final double NOMINAL_WIDTH = 480.0;
        final double WIDTH = 350;

        // Target box is 350 px on an 800x480 reference screen, scaled to the real screen. On a
        // 1080x1920 screen it is 787.5 wide and 840 high, so a 1000x500 bitmap gets widthRatio
        // 0.7875 and heightRatio 1.68, and scale is 0.7875.
        double boxHeight = (dm.heightPixels / NOMINAL_HEIGHT) * WIDTH;
        double heightRatio = boxHeight / height;

        double boxWidth = (dm.widthPixels / NOMINAL_WIDTH) * WIDTH;
        double widthRatio = boxWidth / width;

        // If either ratio is NaN, every comparison below fails and the final branch leaves scale
        // at 0.
        float scale = 0;

        if (heightRatio >= 1 && widthRatio >= 1) {
            scale = 1;
        } else if (heightRatio >= 1 && widthRatio < 1) {
            scale = (float) widthRatio;
        } else if (heightRatio < 1 && widthRatio >= 1) {
            scale = (float) heightRatio;
        } else if (heightRatio < 1 && widthRatio < 1) {
            // Both ratios below 1: the smaller one wins, so the whole bitmap fits inside the box.
            scale = (float) (heightRatio > widthRatio ? widthRatio : heightRatio);
        } else {
            scale = 0;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap cutBitmap = null, bm = null;

        try {
            // If createBitmap throws, for example on a zero scale, the exception is printed and
            // null is returned.
            cutBitmap = bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            Logger.e("bmWidth bmHeight scale heightRatio widthRatio :" + width + " " + height + " " + scale + " " + heightRatio + " " + widthRatio + "   " + bm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cutBitmap;
    }

    public static void saveBitmap(String file, Bitmap bmp) throws FileNotFoundException {

        String iconCacheDir = getIconCacheDir();
        // Without mounted external storage nothing is written and no error is raised.
        if (iconCacheDir == null) return;

        File f = new File(iconCacheDir);

        if (!f.exists()) f.mkdirs();

        f = new File(iconCacheDir, toSafeFileName(file));
        FileOutputStream fOut = new FileOutputStream(f);

        // Format comes from a substring test anywhere in the name, so "a.png?x" is saved as PNG
        // and anything without "png" as JPEG at quality 100.
        boolean isPng = file.toLowerCase().contains("png");

        boolean written = bmp.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fOut);

        try {
            fOut.flush();
        } catch (IOException e) {
            written = false;
        }
        try {
            fOut.close();
        } catch (IOException e) {
            written = false;
        }
        // A failed compress, flush or close deletes the file, so a truncated image is not left for
        // loadBitmap to read.
        if (!written) {
            f.delete();
        }
    }

    public static Bitmap getBitmap(String fileUrl) {

        // Cache first; a downloaded bitmap is returned but not stored by this method.
        Bitmap result = loadBitmap(fileUrl);

        if (null == result) {
            result = HttpRequest.downloadBitmap(fileUrl);
        }
        return result;
    }

    public static Bitmap loadBitmap(String file) {

        FileInputStream is = null;
        Bitmap result = null;

        try {
            if (TextUtils.isEmpty(file)) return null;

            String iconCacheDir = getIconCacheDir();
            if (iconCacheDir == null) return null;

            File f = new File(iconCacheDir, toSafeFileName(file));

            if (f.exists()) {
                is = new FileInputStream(f);
                // decodeStream returns null for data it cannot decode, which makes getBitmap fall
                // back to a download.
                result = BitmapFactory.decodeStream(is);
            }
        } catch (FileNotFoundException e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

    /**
     * 读取流数据并保存到字符串中
     */
    @SneakyThrows
    public static String readStreamToString(InputStream is) {

        // Uses the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String readLine = null;

        StringBuffer sb = new StringBuffer();

        try {
            // readLine drops line terminators, so "a\nb" comes back as "ab".
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
            }
            br.close();
        } catch (IOException e) {
            try {
                br.close();
            } catch (IOException ignored) {
            }
            // The reader is closed on both paths before the IOException is rethrown; SneakyThrows
            // lets it leave without a throws clause.
            throw e;
        }

        return sb.toString();
    }

    /**
     * Lowest byte comes first: 0x0100A8C0 gives 192.168.0.1.
     */
    public static String ipToString(int addr) {

        return ((addr & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "."
                + (addr >> 24 & 0xFF));
    }

    public static boolean isExternalStorageMounted() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    public static String getIconCacheDir() {

        String result = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            result = Environment.getExternalStorageDirectory().toString() + "/acme/mps/icon/";
        }
        return result;
    }

    private static final SimpleDateFormat dateFormat;


    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    /**
     * Returns false for an empty value, for a value equal to one of the placeholder hashes, or if
     * the check throws.
     */
    public static boolean isImeiValid(Context context, String imei) {

        if (TextUtils.isEmpty(imei)) {
            return false;
        } else {
            try {
                return !matchesPlaceholder(imei);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Compares the value against buildHash for each pair of imei and mac entries (2 x 4 = 8
     * hashes), the same format getLegacyDeviceId returns; for example, a legacy id built from an
     * empty IMEI and MAC 02:00:00:00:00:00 matches.
     */
    private static boolean matchesPlaceholder(String value) {

        for (String s : DeviceUtils.placeholderValues.get("imei")) {

            for (String t : DeviceUtils.placeholderValues.get("mac")) {

                if (value.equals(DeviceUtils.buildHash(s, t))) return true;
            }
        }

        return false;
    }

    /**
     * Returns true for an empty value, for a kind with no list, or when the lowercased value
     * equals an entry in the list; any other value returns false.
     */
    private static boolean isValidValue(String type, String value) {

        if (!TextUtils.isEmpty(value)) {

            if (!DeviceUtils.placeholderValues.containsKey(type)) return true;

            for (String ph : DeviceUtils.placeholderValues.get(type)) {

                String lowerCase = value.toLowerCase();

                if (lowerCase.equals(ph)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {

        // Without READ_PHONE_STATE this returns "", and getDeviceId takes that as the IMEI part.
        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {

            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }

        return "";
    }

    public static String buildFormData(Bundle params, String boundaryStr) {

        if (params == null)
            return "";

        StringBuilder sb = new StringBuilder();

        String key;
        String value;
        Object object;

        // Each part is "Content-Disposition" header, blank line, value, then the next delimiter;
        // the text has no leading delimiter, so the caller must write the opening "--boundary"
        // first.
        for (Iterator<String> iter = params.keySet().iterator(); iter.hasNext(); ) {

            key = iter.next();
            object = params.get(key);

            // byte[] values are skipped here.
            if (object != null && object instanceof byte[])
                continue;

            // Bundle.getString gives null for non-String values, so those are sent as empty
            // strings.
            value = params.getString(key);

            if (value == null)
                value = "";

            // Key and value are URL-encoded with the platform default encoding: {a: "x y"} with
            // boundary "B" yields the header with name "a", a blank line, then "x+y\r\n--B\r\n".
            sb.append("Content-Disposition: form-data; name=\"" + URLEncoder.encode(key) + "\"\r\n" + "\r\n" + URLEncoder.encode(value));

            sb.append("\r\n" + "--" + boundaryStr + "\r\n");
        }

        return sb.toString();
    }

    public static int bytesToInt(byte[] bytes) {
        // Reads big-endian: {0x01, 0x02} gives 1*256 + 2 = 258; an empty array gives 0.
        int last = bytes.length - 1;
        int addr = 0;
        for (int i = last; i >= 0; i--) {
            addr += (bytes[i] & 0xFF) << (last - i) * 8;
        }
        return addr;
    }

    public static void setIntentPackage(Context context, Intent intent) {

        // Only on API level 20 and above is the intent limited to this app's package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            intent.setPackage(context.getPackageName());
        }
    }

    /**
     * explicit intent
     */
    public static Intent resolveExplicitIntent(Context context, Intent intent) {

        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);

        // No match or several matches both give null; only a single service is made explicit.
        if (services == null || services.size() != 1)
            return null;

        ResolveInfo info = services.get(0);

        String packageName = info.serviceInfo.packageName;
        String className = info.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Copies the intent so the caller's intent keeps no component.
        Intent eintent = new Intent(intent);
        eintent.setComponent(component);

        return eintent;
    }

    public static String toSafeFileName(String path) {

        // A null or blank path yields null; otherwise only '/' and ':' are replaced.
        if (path == null || "".equals(path.trim())) return null;

        return path.replace('/', '_').replace(':', '_');
    }

    public static void logBytes(String key, byte[] data) {

        if (data == null || data.length == 0)
            return;

        StringBuilder sb = new StringBuilder(key + ": ");

        for (byte d : data) {
            // Bytes are written as unpadded hex, so {0x0A, 0xFF} logs "key: a ff ".
            sb.append(Integer.toHexString(d & 0xff) + " ");
        }

        Logger.e(sb.toString());
    }

    private static String buildHash(String deviceId, String mac) {

        // Joins the four parts with "_" before hashing, so the result changes with manufacturer
        // and model as well as the two identifiers.
        return Digest.hash(deviceId + "_" + mac + "_" + getManufacturer() + "_" + getModel());
    }

    private static String getSerial() {
        try {
            // Reads SERIAL by reflection; a missing field, a null value or any other Throwable
            // yields "".
            return Build.class.getField("SERIAL").get(null).toString();
        } catch (Throwable e) {
            return "";
        }
    }

    private static String getAndroidId(final Context context) {

        if (context == null)
            return "";

        try {

            // A null context, a null setting or any Throwable all give "".
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return android_id == null ? "" : android_id;

        } catch (Throwable e) {

        }

        return "";
    }

    private static String getMacAddress(final Context context) {

        if (context == null)
            return "";

        // getMacAddress may still return null.
        if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_WIFI_STATE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {

            try {
                final WifiManager wifiMgr = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));

                // A missing service, missing connection info, missing permission or any Throwable
                // yields "".
                if (wifiMgr == null)
                    return "";

                final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                return wifiInfo != null ? wifiInfo.getMacAddress() : "";
            } catch (Throwable e) {
                return "";
            }
        }

        return "";
    }

    private static String getModel() {
        return Build.MODEL;
    }

    private static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getIpAddress(final Context context) {
        String ip = "";

        // Choice of source depends on the static NetworkState.currentType.
        if (NetworkState.currentType == NetworkState.NetworkType.WIFI) {
            ip = DeviceUtils.ipToString(((WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());

        } else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // Every non-loopback address overwrites ip, so the last one found across
                        // all interfaces is returned and may be IPv6; none found or a
                        // SocketException leaves "".
                        if (!inetAddress.isLoopbackAddress()) {
                            ip = inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
        }
        return ip;
    }

    @Deprecated
    public static String getLegacyDeviceId(Context context) {

        try {

            // Null on any exception, for example when the Wi-Fi service is unavailable. The hash
            // format differs from getDeviceId.
            String imei = getImei(context);
            String mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();

            return buildHash(imei, mac);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Holds the hash for the rest of the process once getDeviceId has computed it.
     */
    private static String cachedDeviceId;

    public static String getDeviceId(Context context) {

        if (cachedDeviceId == null) {

            String serial = getSerial();
            String androidId = getAndroidId(context);
            String mac = getMacAddress(context);
            String imei = getImei(context);

            String uuid = "";

            // A random UUID is added only when all four isValidValue checks pass; it is new for
            // each process, so in that case the hash differs from one process to the next.
            if (isValidValue("imei", imei) && isValidValue("mac", mac)
                    && isValidValue("serial", serial) && isValidValue("android_id", androidId)) {
                uuid = UUID.randomUUID().toString();
            }

            String model = getModel();
            String manufacturer = getManufacturer();

            // Raw, unhashed values go into the shared DeviceInfo before the identifier is hashed.
            fillDeviceInfo(serial, androidId, mac, imei, uuid, manufacturer, model);

            // Parts are joined with "-|-", so the string always contains those separators and the
            // emptiness test below always passes, leaving the stored value hashed.
            cachedDeviceId = serial + "-|-" + androidId + "-|-" + mac + "-|-" + imei + "-|-" + uuid + "-|-" + manufacturer + "-|-" + model;

            if (!TextUtils.isEmpty(cachedDeviceId)) {
                cachedDeviceId = Digest.hash(cachedDeviceId);
            }
        }
        return cachedDeviceId;
    }

    private static void fillDeviceInfo(String serial, String androidId, String mac, String imei, String uuid, String manufacturer, String model) {
        deviceInfo.setMac(mac);
        deviceInfo.setSerial(serial);
        deviceInfo.setAndroidId(androidId);
        // Model is stored through setMode.
        deviceInfo.setMode(model);
        deviceInfo.setImei(imei);
        deviceInfo.setUuid(uuid);
        deviceInfo.setManufacturer(manufacturer);
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static String getLanguage(Context context) {

        // Uses the full locale string lowercased, so zh_CN gives "zh_cn", while any English locale
        // such as en_US is reduced to "en".
        String lang = context.getResources().getConfiguration().locale.toString()
                .toLowerCase();

        if (!TextUtils.isEmpty(lang) && lang.startsWith("en"))
            lang = "en";

        return lang;
    }
}
