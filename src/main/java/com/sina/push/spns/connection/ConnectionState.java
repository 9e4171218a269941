/*
 * Holds one process-wide view of the connect type, stored in PushConfig. The config passed to the
 * first getInstance call is kept, and later arguments are ignored.
 */
package com.sina.push.spns.connection;

import com.sina.push.spns.storage.PushConfig;

public class ConnectionState {
    private static ConnectionState instance;
    private PushConfig config;

    private ConnectionState(PushConfig config) {
        this.config = config;
    }

    public static synchronized ConnectionState getInstance(PushConfig config) {
        if (instance == null) {
            instance = new ConnectionState(config);
        }
        return instance;
    }

    public int getConnectType() {
        return config.getConnectType();
    }

    /**
     * Unboxing means a null argument throws NullPointerException.
     */
    public void setConnectType(Integer connectType) {
        config.setConnectType(connectType.intValue());
    }

    // connect types 0 and 2 keep HTTP polling open
    public boolean isConnected() {
        int connectType = getConnectType();
        return connectType == 0
                || connectType == 2;
    }

}
