/*
 * Performs the network request the config center needs, as a process-wide singleton. For each
 * request it builds a ConfigRequest from the given string and subscribes to HttpClient's Rx
 * request. On success it copies the message, unique ids, response time and status from the HTTP
 * envelope into a ConfigCenterBean, together with the parsed data, and passes that to the
 * callback. When the result is null, or the request fails, it calls onFirstBoot instead, so the
 * callback receives exactly one of onSuccess or onFirstBoot.
 */
package cn.com.garmetra.lib.base.configcenter.fetcher;

import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.configcenter.api.ConfigRequest;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.HttpClient;

import com.sina.configcenter.bean.ConfigCenterBean;
import com.sina.configcenter.bean.ConfigDataBean;
import com.sina.configcenter.core.ConfigCallback;
import com.sina.configcenter.request.ConfigRequester;

public class ConfigCenterFetcher implements ConfigRequester {

    /**
     * Being volatile, a reader outside the lock never sees a half-built instance during
     * double-checked creation.
     */
    private static volatile ConfigCenterFetcher instance = null;

    private ConfigCenterFetcher() {
    }

    public static ConfigCenterFetcher getInstance() {
        if (instance == null) {
            synchronized (ConfigCenterFetcher.class) {
                if (instance == null) {
                    instance = new ConfigCenterFetcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void request(String json, ConfigCallback callback) {
        final ConfigRequest api = new ConfigRequest(json);
        api.setCallback(callback);
        HttpClient.getInstance().rxRequest(api).subscribe(new BiuBiuObserver<ConfigDataBean>() {
            @Override
            public void onSuccess(HttpResponse response, ConfigDataBean result) {
                // A null callback is allowed, in which case the response is dropped.
                if (callback == null) {
                    return;
                }
                if (result != null) {
                    ConfigCenterBean bean = new ConfigCenterBean();
                    bean.setMsg(response.getMsg());
                    bean.setData(result);
                    bean.setLocalUni(response.getLocalUni());
                    // The response time becomes a string because ConfigCenterBean takes it in that
                    // form.
                    bean.setResTime(String.valueOf(response.getResTime()));
                    bean.setStatus(response.getStatus());
                    bean.setUni(response.getUni());
                    callback.onSuccess(bean);
                } else {
                    // An empty result is reported the same way as a network error.
                    callback.onFirstBoot();
                }
            }

            @Override
            public void onError(HttpResponse response, String code, String msg) {
                if (callback != null) {
                    callback.onFirstBoot();
                }
            }
        });
    }

}
