package com.sina.news.jsbridge;

/**
 * Global switch of the bridge. While it is off, BridgeWebView does not inject the bridge script
 * and drops calls in both directions.
 */
public class JsBridgeConfig {

    private static volatile boolean sEnabled = true;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }
}
