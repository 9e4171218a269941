/*
 * Log queue that, when full, drops about a fifth of its limit in rows instead of emptying the
 * table.
 */
package com.sina.simasdk.cache.queue;

import com.sina.simasdk.core.SdkSettings;

public class WifiBestLog extends LogTable {
    private static WifiBestLog instance;

    public static WifiBestLog getInstance() {
        if (instance == null) {
            instance = new WifiBestLog();
        }
        return instance;
    }

    @Override
    protected void trimIfFull() {
        if (getCount() > SdkSettings.getInstance().cacheThresholdBytes) {
            // With a limit of 1000 this is the ceiling of about 199.99999, so trimTo removes 200
            // rows.
            trimTo((int) Math.ceil(SdkSettings.getInstance().cacheThresholdBytes * 0.19999999f));
        }
    }

    @Override
    protected String getTableName() {
        return "sima_wifibest";
    }
}
