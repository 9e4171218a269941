/*
 * Keeps the SPNS settings in one process-wide singleton backed by two stores. Aid, gdid, connect
 * type, gsid, uid and the enable switch live in PushDatabase preference rows, and everything else
 * lives in a SharedPreferences file. String settings read as "" when absent, numeric ones fall
 * back to fixed defaults, and every setter commits synchronously, so the value is stored by the
 * time the call returns.
 */
package com.sina.push.spns.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SPNS 配置。应用进程（PushSystemMethod.initialize）写入，":remote" 进程里的 SinaPushService 读取，
 * 所以只放在两个进程都能读到的地方：aid、gdid、连接类型等放在 PushDatabase 的偏好表里，
 * 其余放在多进程模式的 SharedPreferences 里。
 */
public class PushConfig {

    private static final String PREFS_NAME = "sina_push_config";

    private static final String KEY_AID = "key.aid";
    private static final String KEY_NEED_REPORT_AID = "key.need.report.aid";
    private static final String KEY_CONNECTION_TYPE = "key.connection.type";
    private static final String KEY_PUSH_SERVICE_ENABLE = "key.is.pushservice.enable";
    private static final String KEY_GSID = "key.gsid";
    private static final String KEY_UID = "key.uid";
    private static final String KEY_GDID = "key.gdid";

    private static final String KEY_APP_ID = "key.app.id";
    private static final String KEY_PACKAGE_NAME = "key.package.name";
    private static final String KEY_CLIENT_UA = "key.client.ua";
    private static final String KEY_SERVICE_ACTION = "key.service.action";
    private static final String KEY_APP_SERVICE_ACTION = "key.app.service.action";
    private static final String KEY_WM = "key.wm";
    private static final String KEY_FROM = "key.from";
    private static final String KEY_CAN_PUSH_FLAG = "key.can.push.flag";
    private static final String KEY_LOGGABLE = "key.loggable";
    private static final String KEY_NET_TRAFFIC_UPLOAD = "key.net.traffic.upload";
    private static final String KEY_NET_TRAFFIC_DOWNLOAD = "key.net.traffic.download";

    /**
     * Created on the first getInstance call and reused afterwards, so later context arguments are
     * ignored.
     */
    private static PushConfig instance;

    private final Context context;
    private final PushDatabase database;

    private PushConfig(Context context) {
        // Holds the application context when there is one, so the singleton does not keep the
        // caller's activity or service alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.database = PushDatabase.getInstance(this.context);
    }

    public static synchronized PushConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PushConfig(context);
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences getPreferences() {
        // Fetched on every call with MODE_MULTI_PROCESS so that each read can pick up writes made
        // by the other process.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    private String getString(String key) {
        return getPreferences().getString(key, "");
    }

    private void putString(String key, String value) {
        // commit writes synchronously, and a null value is stored as "".
        getPreferences().edit().putString(key, value == null ? "" : value).commit();
    }

    /**
     * 闹钟等广播 action 的后缀：优先用 appid，没有时用包名，避免同一设备上多个应用互相收到。
     */
    public String getActionSuffix() {
        String appId = getAppId();
        // An empty app id, for example before initialization, makes the package name the suffix.
        return TextUtils.isEmpty(appId) ? context.getPackageName() : appId;
    }

    public String getAid() {
        return database.getPreference(KEY_AID);
    }

    public void setAid(String aid) {
        database.updatePreference(KEY_AID, aid == null ? "" : aid);
    }

    /**
     * "1" 表示 aid 变了、还没上报给应用。
     */
    public void setAidChanged(String changed) {
        database.updatePreference(KEY_NEED_REPORT_AID, changed);
    }

    public int getConnectType() {
        try {
            // Integer.parseInt throws NumberFormatException for null, "" or non-numeric text, so
            // each of these gives connect type 1.
            return Integer.parseInt(database.getPreference(KEY_CONNECTION_TYPE));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public void setConnectType(int connectType) {
        database.updatePreference(KEY_CONNECTION_TYPE, String.valueOf(connectType));
    }

    /**
     * 未设置过时视为开启。
     */
    public boolean isPushServiceEnabled() {
        // Only the exact string "0" disables the service; null, "" and "1" all count as enabled.
        return !"0".equals(database.getPreference(KEY_PUSH_SERVICE_ENABLE));
    }

    public void setPushServiceEnabled(boolean enabled) {
        database.updatePreference(KEY_PUSH_SERVICE_ENABLE, enabled ? "1" : "0");
    }

    public String getGsid() {
        return database.getPreference(KEY_GSID);
    }

    /**
     * 未设置或非数字时为 0。
     */
    public long getUid() {
        try {
            // Long.parseLong also throws NumberFormatException for null, so a missing uid becomes
            // 0.
            return Long.parseLong(database.getPreference(KEY_UID));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getGdid() {
        return database.getPreference(KEY_GDID);
    }

    public void setGdid(String gdid) {
        database.updatePreference(KEY_GDID, gdid == null ? "" : gdid);
    }

    public String getAppId() {
        return getString(KEY_APP_ID);
    }

    public void setAppId(String appId) {
        putString(KEY_APP_ID, appId);
    }

    public String getPackageName() {
        String packageName = getString(KEY_PACKAGE_NAME);
        // An empty stored name falls back to this process's own package name.
        return TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
    }

    public void setPackageName(String packageName) {
        putString(KEY_PACKAGE_NAME, packageName);
    }

    public String getClientUa() {
        return getString(KEY_CLIENT_UA);
    }

    public void setClientUa(String clientUa) {
        putString(KEY_CLIENT_UA, clientUa);
    }

    public String getUserAgent() {
        return getClientUa();
    }

    /**
     * SinaPushService 的 action。
     */
    public String getServiceAction() {
        return getString(KEY_SERVICE_ACTION);
    }

    public void setServiceAction(String action) {
        putString(KEY_SERVICE_ACTION, action);
    }

    /**
     * 应用侧接收消息的 action（initSpnsParameters 的 spnsMessageAction）。
     */
    public String getAppServiceAction() {
        return getString(KEY_APP_SERVICE_ACTION);
    }

    public void setAppServiceAction(String action) {
        putString(KEY_APP_SERVICE_ACTION, action);
    }

    /**
     * 其他应用的推送服务共用同一个 SPNS service action。
     */
    public String getSlaveServiceAction() {
        // Returns the same value as getServiceAction.
        return getServiceAction();
    }

    public String getWm() {
        return getString(KEY_WM);
    }

    public void setWm(String wm) {
        putString(KEY_WM, wm);
    }

    public String getFrom() {
        return getString(KEY_FROM);
    }

    public void setFrom(String from) {
        putString(KEY_FROM, from);
    }

    /**
     * 1 表示收到的推送可以显示给用户；未设置时为 1。
     */
    public int getCanPushFlag() {
        // Stored as an int in the SharedPreferences and defaults to 1 when never set.
        return getPreferences().getInt(KEY_CAN_PUSH_FLAG, 1);
    }

    public void setCanPushFlag(int flag) {
        getPreferences().edit().putInt(KEY_CAN_PUSH_FLAG, flag).commit();
    }

    public boolean isLoggable() {
        return getPreferences().getBoolean(KEY_LOGGABLE, false);
    }

    public void setLoggable(boolean loggable) {
        getPreferences().edit().putBoolean(KEY_LOGGABLE, loggable).commit();
    }

    /**
     * Missing keys read as 0.
     */
    public long getLong(String key) {
        return getPreferences().getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public long getNetTrafficUpload() {
        return getLong(KEY_NET_TRAFFIC_UPLOAD);
    }

    public long getNetTrafficDownload() {
        return getLong(KEY_NET_TRAFFIC_DOWNLOAD);
    }

    /**
     * 累加长连接收发的字节数。
     */
    public synchronized void addNetTraffic(long upload, long download) {
        // Synchronized so that two threads in this process cannot both read the old totals, and
        // both counters are written in one commit. Example: addNetTraffic(15, 0) with upload at
        // 100 stores 115 and leaves download unchanged.
        SharedPreferences preferences = getPreferences();
        preferences.edit()
                .putLong(KEY_NET_TRAFFIC_UPLOAD, preferences.getLong(KEY_NET_TRAFFIC_UPLOAD, 0L) + upload)
                .putLong(KEY_NET_TRAFFIC_DOWNLOAD, preferences.getLong(KEY_NET_TRAFFIC_DOWNLOAD, 0L) + download)
                .commit();
    }
}
