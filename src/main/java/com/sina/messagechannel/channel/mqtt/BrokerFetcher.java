/*
 * Fetches MQTT broker details over HTTP with one request that is built once and reused. On success
 * it stores the BrokerBean on MqttChannel, reports, resets the retry count and calls
 * MessageChannel.startChannel. Failures retry at once, and after three failed attempts it resets
 * the count and calls MqttChannel.fallbackToPolling. retryCount is shared across calls and only
 * goes back to zero on success or fallback.
 */
package com.sina.messagechannel.channel.mqtt;

import com.sina.http.HttpDelegate;
import com.sina.http.HttpManager;
import com.sina.http.cache.CacheMode;
import com.sina.http.callback.DefaultCallback;
import com.sina.http.model.Response;
import com.sina.http.request.GetRequest;
import com.sina.messagechannel.MessageChannel;
import com.sina.messagechannel.bean.BrokerBean;

import java.util.concurrent.atomic.AtomicInteger;

public class BrokerFetcher {

    private static volatile BrokerFetcher instance;
    private HttpDelegate httpExecutor;
    private GetRequest<BrokerBean> request;
    private AtomicInteger retryCount;

    private BrokerFetcher() {
        httpExecutor = HttpManager.getInstance();
        request = new GetRequest<BrokerBean>(MessageChannel.getInstance().getAppSecret());
        request.cacheMode(CacheMode.NO_CACHE);
        request.setResponseClass(BrokerBean.class);
        retryCount = new AtomicInteger();
    }

    public static BrokerFetcher getInstance() {
        if (instance == null) {
            synchronized (BrokerFetcher.class) {
                if (instance == null) {
                    instance = new BrokerFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * Asynchronous; the result arrives in the callback below.
     */
    public void fetchBroker() {
        try {
            final long startTime = System.currentTimeMillis();
            httpExecutor.execute(request, new DefaultCallback<BrokerBean>() {
                @Override
                public void onSuccess(Response<BrokerBean> response) {
                    BrokerBean bean = response.body();
                    MqttChannel.getInstance().setBrokerBean(bean);
                    MessageChannel.getInstance().notifyMessage(startTime, System.currentTimeMillis(), 0, bean.getData().getBroker(), 0);
                    // Reset after success so that a later fetch gets the full three attempts
                    // again.
                    retryCount.set(0);
                    MessageChannel.getInstance().startChannel();
                }

                @Override
                public void onError(Response<BrokerBean> response) {
                    // Reports the number of retries made before this failure: 0, 1, then 2.
                    MessageChannel.getInstance().notifyMessage(startTime, System.currentTimeMillis(), 1, response.getException() == null ? null : response.getException().toString(), retryCount.get());
                    // Trace: the first failure raises the count to 1 and retries, the second to 2
                    // and retries, and the third to 3, which is not below 3, so it falls back.
                    if (retryCount.incrementAndGet() < 3) {
                        // Retries with no delay and reuses the same request object.
                        fetchBroker();
                    } else {
                        retryCount.set(0);
                        MqttChannel.getInstance().fallbackToPolling();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
