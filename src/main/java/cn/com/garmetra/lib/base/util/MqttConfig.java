/*
 * Holds MQTT connection settings (URL, port and a debug flag) in a preference store named "test".
 * Each getter falls back to a built-in default when its key is unset, and each setter writes
 * through the Sync put variants. A lazily created singleton owns one PreferenceUtils, built from
 * AppContext.getAppContext() when the instance is constructed. That context must therefore exist
 * before the first getInstance call.
 */
package cn.com.garmetra.lib.base.util;

import cn.com.garmetra.lib.base.app.AppContext;

import com.sn.lib.utils.PreferenceUtils;

public class MqttConfig {
    private static String prefsName = "test";
    private static String mqttUrlKey = "mqtt_url";
    private static String mqttPortKey = "mqtt_url_port";
    private static String mqttDebugKey = "mqtt_url_debug";

    private static String defaultMqttUrl = "http://192.168.2.1";
    private static String defaultMqttPort = "8888";

    private static volatile MqttConfig instance;

    private MqttConfig() {
    }

    public static MqttConfig getInstance() {
        // Double-checked locking on a volatile field creates only one instance even when several
        // threads make the first call at once.
        if (instance == null) {
            synchronized (MqttConfig.class) {
                if (instance == null) {
                    instance = new MqttConfig();
                }
            }
        }
        return instance;
    }

    /**
     * This field is initialized inside the constructor, so the store is bound to whatever app
     * context exists at first use.
     */
    private PreferenceUtils prefs = new PreferenceUtils(AppContext.getAppContext(), prefsName);

    public String getMqttUrl() {
        return prefs.getString(mqttUrlKey, defaultMqttUrl);
    }

    public String getMqttPort() {
        return prefs.getString(mqttPortKey, defaultMqttPort);
    }

    public boolean isMqttDebug() {
        return prefs.getBoolean(mqttDebugKey, false);
    }

    public void setMqttUrl(String url) {
        prefs.putStringSync(mqttUrlKey, url);
    }

    public void setMqttPort(String port) {
        prefs.putStringSync(mqttPortKey, port);
    }

    public void setMqttDebug(boolean debug) {
        prefs.putBooleanSync(mqttDebugKey, debug);
    }
}
