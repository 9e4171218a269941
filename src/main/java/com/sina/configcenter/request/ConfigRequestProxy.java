/*
 * Singleton ConfigRequester that forwards each request to the requester held in ConfigCenter's
 * config.
 */
package com.sina.configcenter.request;

import com.sina.configcenter.ConfigCenter;
import com.sina.configcenter.core.ConfigCallback;

public class ConfigRequestProxy implements ConfigRequester {

    private static volatile ConfigRequestProxy instance;
    private ConfigRequester requester;

    private ConfigRequestProxy() {

        // The requester is read once, when the singleton is built; if config was null then, it
        // stays null and every later request is dropped without calling the callback.
        if (ConfigCenter.getInstance().config != null) {
            requester = ConfigCenter.getInstance().config.requester;
        }

    }

    public static ConfigRequestProxy getInstance() {
        if (instance == null) {
            synchronized (ConfigRequestProxy.class) {
                if (instance == null) instance = new ConfigRequestProxy();
            }
        }
        return instance;
    }


    @Override
    public void request(String requestUrl, ConfigCallback callback) {

        if (requester != null) requester.request(requestUrl, callback);
    }
}
