/*
 * Sends the polling HTTP request for subscribed topics. A single GET request, built from the value
 * of getAppKey, carries device fields set once in the constructor and is reused by every poll.
 * Each pollMessages call sets the topic list and the user and source params, then runs
 * asynchronously. Success goes to channel.sendMessage and failure to channel.start, and both
 * report timing through notifyTopicSet.
 */
package com.sina.messagechannel.channel.loop;

import com.sina.http.HttpDelegate;
import com.sina.http.HttpManager;
import com.sina.http.cache.CacheMode;
import com.sina.http.callback.DefaultCallback;
import com.sina.http.model.Response;
import com.sina.http.request.GetRequest;
import com.sina.http.request.Request;
import com.sina.messagechannel.MessageChannel;
import com.sina.messagechannel.bean.MessageBean;
import com.sina.messagechannel.channel.Channel;
import com.sina.messagechannel.topic.TopicManager;

import java.util.Map;

public class MessagePoller {

    private static volatile MessagePoller instance;
    private HttpDelegate httpExecutor;
    private GetRequest<MessageBean> request;

    /**
     * Any exception is printed and swallowed; a request left unset makes each later pollMessages
     * fail inside its own catch.
     */
    private MessagePoller() {
        try {
            httpExecutor = HttpManager.getInstance();
            request = new GetRequest<>(MessageChannel.getInstance().getAppKey());
            request.cacheMode(CacheMode.NO_CACHE);
            request.setResponseClass(MessageBean.class);
            request.params("deviceModel", MessageChannel.getInstance().getConfig().getDeviceModel(), new boolean[0]);
            request.params("imei", MessageChannel.getInstance().getConfig().getImei(), new boolean[0]);
            request.params("deviceId", MessageChannel.getInstance().getConfig().getDeviceId(), new boolean[0]);
            request.params("osVersion", MessageChannel.getInstance().getConfig().getOsVersion(), new boolean[0]);
            request.params("ldid", MessageChannel.getInstance().getConfig().getLdid(), new boolean[0]);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static MessagePoller getInstance() {
        if (instance == null) {

            synchronized (MessagePoller.class) {
                if (instance == null) {
                    instance = new MessagePoller();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the caller's Channel hears the outcome later from the HTTP callback.
     */
    public void pollMessages(final Channel channel) {

        try {
            // With no subscribers nothing is sent and neither Channel method runs, so the poll
            // schedule keeps its interval.
            if(TopicManager.getInstance().getSubscribers().keySet().isEmpty())  return;

            StringBuilder topics = new StringBuilder();
            // A null or empty max-id map likewise sends no request.
            if (TopicManager.getInstance().getMaxMsgIds() != null && TopicManager.getInstance().getMaxMsgIds().size() > 0) {
                // Includes only topics that are both known here and subscribed, as "topic:id"
                // pairs: ids {a:5, b:7} with only a subscribed give "a:5".
                for (Map.Entry<String, String> entry : TopicManager.getInstance().getMaxMsgIds().entrySet()) {
                    if (TopicManager.getInstance().getSubscribers().containsKey(entry.getKey())) {
                        topics.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
                    }
                }

                // Drops the trailing comma. When no pair matched, an empty topics value is still
                // sent.
                if (topics.length() > 0) {
                    topics.deleteCharAt(topics.length() - 1);
                }

                // Set on every poll so that each request carries the current subscriptions and
                // user ids.
                request.params("topics", topics.toString(), new boolean[0]);
                request.params("weiboUid", MessageChannel.getInstance().getConfig().getWeiboUid(), new boolean[0]);
                request.params("weiboSuid", MessageChannel.getInstance().getConfig().getWeiboSuid(), new boolean[0]);
                request.params("from", MessageChannel.getInstance().getConfig().getFrom(), new boolean[0]);

                // Start of the timing window passed to notifyTopicSet.
                final long startTime = System.currentTimeMillis();
                httpExecutor.execute(request, new DefaultCallback<MessageBean>() {
                    @Override
                    public void onSuccess(Response<MessageBean> response) {
                        // A null body is still passed on; LoopPollTask filters it.
                        channel.sendMessage(response.body());
                        if (response.body() != null && response.body().getData() != null)
                            MessageChannel.getInstance().notifyTopicSet(startTime, System.currentTimeMillis(), 0, response.body().getData().getNextPollingInterval() + "-" + response.body().getData().getNextSocketInterval());
                    }

                    @Override
                    public void onRequest(Request request) {

                    }

                    @Override
                    public void onError(Response response) {
                        // channel.start acts as the failure signal, which LoopPollTask turns into
                        // onPollError.
                        channel.start();
                        // Reports code 1 with the exception text, or null when there is none.
                        MessageChannel.getInstance().notifyTopicSet(startTime, System.currentTimeMillis(), 1, response.getException() == null ? null : response.getException().toString());
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
