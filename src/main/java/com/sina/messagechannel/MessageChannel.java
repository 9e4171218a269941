/*
 * Holds the process-wide settings and channel state for message delivery, and passes channel
 * events on to one optional listener. init stores the keys, context and flags and calls
 * MqttChannel.initBroker. startChannel picks "MQTT" or "LOOP" through getChannelType, stops the
 * previously started type if it differs, and starts the chosen one through ChannelFactory.
 * Subscriptions and ignored topics are handed to TopicManager. Each notify method forwards to the
 * listener when one is set and does nothing otherwise.
 */
package com.sina.messagechannel;

import android.content.Context;
import android.text.TextUtils;

import com.sina.messagechannel.config.ClientInfo;
import com.sina.messagechannel.channel.ChannelFactory;
import com.sina.messagechannel.channel.mqtt.MqttChannel;
import com.sina.messagechannel.topic.ReceiveCallback;
import com.sina.messagechannel.topic.TopicManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 初始化MessageChannel，需要调用的方法：
 * 1：init（Context context, String key, String secret, boolean forceLoop, boolean mqttEnabled, ClientInfo config）
 * <p>
 * 2：订阅topic：可以进行多次订阅，或者取消订阅：
 * {@link TopicManager#subscribe(ReceiveCallback, String)}
 * {@link TopicManager#unsubscribe(String, ReceiveCallback)}
 * <p>
 * 3：收到消息的时候会回调之前订阅的方法：
 * ReceiveCallback＃onMessage（String uuid, String topic, String content）
 */
public class MessageChannel {

    /**
     * Volatile plus the double-checked lock in getInstance means a thread that reads a non-null
     * instance sees it fully constructed, and only one instance is ever created.
     */
    private static volatile MessageChannel instance;

    private String appKey;
    private boolean forceLoop;
    /**
     * Defaults to true until init overwrites it; TopicManager.isTopicSynced reads it, while
     * getChannelType does not.
     */
    private boolean mqttEnabled=true;

    private String appSecret;

    private ClientInfo config;

    private Context context;

    /**
     * Type last started by startChannel or set by setChannelType; null before that, which
     * stopChannel and stopChannelType treat as nothing to stop.
     */
    private String channelType;

    /**
     * Only one listener is held; setting another replaces it, and null turns every notify call
     * into a no-op.
     */
    private MessageListener listener;

    private MessageChannel() {
    }

    public static MessageChannel getInstance() {
        if (instance == null) {
            synchronized (MessageChannel.class) {
                if (instance == null) {
                    instance = new MessageChannel();
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites every setting and calls initBroker again on each call. Call it before the first
     * subscribe, because TopicManager reads getContext once, when its singleton is first created.
     */
    public void init(Context context, String key, String secret, boolean forceLoop, boolean mqttEnabled, ClientInfo config) {
        appKey = key;
        appSecret = secret;
        this.config = config;
        this.context = context;
        this.forceLoop = forceLoop;
        this.mqttEnabled = mqttEnabled;

        MqttChannel.getInstance().initBroker();
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public interface MessageListener {

        void onTopicsUpdated(long channelId, long taskId, Set<String> topics, int responseCode, String responseMsg);

        void onMessage(long channelId, long taskId, String topic, int responseCode, String responseMsg, int size);

        void onMessageDelivered(long channelId, long taskId, String topic, int responseCode, String responseMsg, int size);

        void onEvent(String topic, String messageId);

        void onEventAck(String topic, String messageId);

        void onEventData(String topic, String messageId, String data);

        void onEventDataAck(String topic, String messageId, String data);

        void onMapEvent(String topic, String messageId, Map<String, Object> data);

        void onMapEventAck(String topic, String messageId, Map<String, Object> data);

        void onError(String topic, Exception e);
    }

    public Context getContext() {
        return context;
    }

    public void subscribe(ReceiveCallback callback, String topic) {
        TopicManager.getInstance().subscribe(callback, topic);
    }

    public void unsubscribe(String topic, ReceiveCallback callback) {
        TopicManager.getInstance().unsubscribe(topic, callback);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public ClientInfo getConfig() {
        return config;
    }

    /**
     * Trace: on the first call with a broker present, type is "MQTT" and channelType is null, so
     * stopChannelType returns at once and MQTT starts. If the broker later disappears, the next
     * call gets "LOOP", stops MQTT, then starts LOOP. Repeating the same type calls start again
     * without stopping first.
     */
    public void startChannel() {
        String type = getChannelType();
        if (type == null) {
            return;
        }
        switch (type) {
            case "MQTT":
            case "LOOP":
                if (!type.equals(channelType)) stopChannelType(channelType);
                channelType = type;
                ChannelFactory.getChannel(channelType).start();
                break;
        }
    }


    /**
     * channelType stays set after stopping, so a later startChannel of the same type starts it
     * again without a stop first.
     */
    public void stopChannel() {
        if (TextUtils.isEmpty(channelType)) {
            return;
        }
        ChannelFactory.getChannel(channelType).stop();
    }

    public void stopChannelType(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        ChannelFactory.getChannel(type).stop();
    }

    /**
     * forceLoop always wins. Otherwise the answer follows hasBroker at call time, so two calls can
     * return different types.
     */
    public String getChannelType() {
        if (forceLoop) {
            return "LOOP";
        } else {
            if (MqttChannel.getInstance().hasBroker()) {
                return "MQTT";
            } else {
                return "LOOP";
            }
        }
    }

    /**
     * @param ignoredTopics 设置前台不处理的topic消息系列
     */
    public void setIgnoredTopics(List<String> ignoredTopics) {
        TopicManager.getInstance().setIgnoredTopics(ignoredTopics);
    }

    /**
     * Sends only when getChannelType, re-evaluated on each call, is "MQTT", whatever channelType
     * was last started; otherwise it returns false without sending.
     */
    public boolean publish(String eventType, String eventId) {
        boolean ret = false;
        if (getChannelType().equals("MQTT")) {
            ret = MqttChannel.getInstance().publish(eventType, eventId);
        }
        return ret;
    }

    public boolean isForceLoop() {
        return forceLoop;
    }

    public boolean isMqttEnabled() {
        return mqttEnabled;
    }

    /**
     * Records the type without starting or stopping anything. It changes which channel stopChannel
     * stops and whether startChannel stops the old type first.
     */
    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    /**
     * Passes the keySet view of TopicManager's live subscriber map, not a snapshot; it also lists
     * topics whose callback list was emptied by unsubscribe.
     */
    public void notifyTopicSet(long channelId, long taskId, int responseCode, String responseMsg) {
        if (listener != null) {
            listener.onTopicsUpdated(channelId, taskId, TopicManager.getInstance().getSubscribers().keySet(), responseCode, responseMsg);
        }
    }

    public void notifyMessage(long channelId, long taskId, int responseCode, String responseMsg, int size) {
        if (listener != null) {
            listener.onMessage(channelId, taskId, appSecret, responseCode, responseMsg, size);
        }
    }

    public void notifyMessageBatch(long channelId, long taskId, String topic, int responseCode, String responseMsg, int size) {
        if (listener != null) {
            listener.onMessageDelivered(channelId, taskId, topic, responseCode, responseMsg, size);
        }
    }

    public void notifyEvent(String eventType, String eventId) {
        if (listener != null) {
            listener.onEvent(eventType, eventId);
        }
    }

    public void notifyEventDataAck(String eventType, String eventId, String data) {
        if (listener != null) {
            listener.onEventDataAck(eventType, eventId, data);
        }
    }

    public void notifyEventData(String eventType, String eventId, String data) {
        if (listener != null) {
            listener.onEventData(eventType, eventId, data);
        }
    }

    public void notifyEventAck(String eventType, String eventId) {
        if (listener != null) {
            listener.onEventAck(eventType, eventId);
        }
    }

    public void notifyMapEvent(String eventType, String eventId, Map<String, Object> data) {
        if (listener != null) {
            listener.onMapEvent(eventType, eventId, data);
        }
    }

    public void notifyMapEventAck(String eventType, String eventId, Map<String, Object> data) {
        if (listener != null) {
            listener.onMapEventAck(eventType, eventId, data);
        }
    }

    public void notifyError(String eventType, Exception e) {
        if (listener != null) {
            listener.onError(eventType, e);
        }
    }
}
