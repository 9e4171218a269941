/*
 * Log queue whose table is emptied outright once it grows past the configured limit.
 */
package com.sina.simasdk.cache.queue;

import com.sina.simasdk.core.SdkSettings;

public class InstantLog extends LogTable {
    private static InstantLog instance;

    public static InstantLog getInstance() {
        if (instance == null) {
            instance = new InstantLog();
        }
        return instance;
    }

    @Override
    protected void trimIfFull() {
        // Compares row count to the limit; with a limit of 100, once 101 rows are stored the next
        // insert first wipes them all.
        if (getCount() > SdkSettings.getInstance().cacheThresholdBytes) {
            clearAll();
        }
    }

    @Override
    protected String getTableName() {
        return "sima_instant";
    }

}
