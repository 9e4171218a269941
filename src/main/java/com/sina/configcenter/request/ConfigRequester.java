/*
 * Performs a configuration request for a URL and reports the outcome through a ConfigCallback.
 */
package com.sina.configcenter.request;

import com.sina.configcenter.core.ConfigCallback;

public interface ConfigRequester {
    void request(String requestUrl, ConfigCallback callback);
}
