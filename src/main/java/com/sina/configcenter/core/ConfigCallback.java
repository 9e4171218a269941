/*
 * Callback that a ConfigRequester invokes with a parsed ConfigCenterBean or through onFirstBoot.
 */
package com.sina.configcenter.core;

import com.sina.configcenter.bean.ConfigCenterBean;

public interface ConfigCallback {
    void onSuccess(ConfigCenterBean response);

    void onFirstBoot();
}
