package com.sina.configcenter;

import com.sina.configcenter.request.ConfigRequester;

/**
 * 配置中心的初始化参数
 */
public class ConfigCenterBuilder {

    /**
     * Performs the network request for ConfigLoader; read through ConfigRequestProxy.
     */
    public ConfigRequester requester;

    public ConfigCenterBuilder setRequester(ConfigRequester requester) {
        this.requester = requester;
        return this;
    }
}
