/*
 * Describes the config-center HTTP call. It is built with the request type string as its only
 * parameter, expects a ConfigDataBean response and targets the v1/conf/index path.
 * ConfigCenterFetcher attaches the caller's ConfigCallback before sending it through HttpClient.
 */
package cn.com.garmetra.lib.base.configcenter.api;

import cn.com.garmetra.lib.base.net.BaseApi;

import com.sina.configcenter.bean.ConfigDataBean;
import com.sina.configcenter.core.ConfigCallback;

public class ConfigRequest extends BaseApi<ConfigDataBean> {

    private ConfigCallback callback;

    public ConfigRequest(String type) {
        super(ConfigDataBean.class);
        addParam("", type);
        initialize();
    }

    /**
     * Returns this so the call can be chained right after construction, as the fetcher does.
     */
    public ConfigRequest setCallback(ConfigCallback callback) {
        this.callback = callback;
        return this;
    }

    private void initialize() {
    }

    @Override
    public String getPath() {
        return "v1/conf/index";
    }
}
