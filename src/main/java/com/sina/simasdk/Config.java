/*
 * Remote configuration source: enable switch, interval, and region-specific parameters with an
 * upload callback.
 */
package com.sina.simasdk;

import com.sina.simasdk.logging.LogUploadTask.UploadCallback;

public interface Config {
    boolean isEnabled();

    int getInterval();

    String getParam(String region, UploadCallback callback);
}
