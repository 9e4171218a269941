/*
 * Keeps the registry of topics to callbacks and, for each topic, the highest message id already
 * seen, persisted in a SharedPreferences file. Subscribing registers the topic with MqttChannel
 * and seeds its stored id, "0" when none is persisted; removing the last callback drops the
 * in-memory id and unregisters the topic. MessagePostManager filters batches by these ids, calls
 * dispatch for each new item and calls saveMsgId to move the mark. A read-write lock guards the
 * registry, the ignored list and id writes, and dispatch runs callbacks outside that lock.
 */
package com.sina.messagechannel.topic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.messagechannel.MessageChannel;
import com.sina.messagechannel.bean.MessageItemBean;
import com.sina.messagechannel.channel.mqtt.MqttChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 订阅关系管理器
 * <p>
 * 主要订阅或者取消订阅，订阅通过 ＃addSubscription 方法实现，取消订阅通过 ＃removeSubscription 方法实现
 * 可以订阅多个topic，每个topic可对应多个callBack 在收到服务器消息后会回调这些callBack
 */
public class TopicManager {

    /**
     * Each list holds a callback at most once; a list can remain in the map, empty, after its last
     * callback is removed.
     */
    private final Map<String, List<ReceiveCallback>> subscribers = new HashMap<>();

    private static volatile TopicManager instance;

    /**
     * Message ids as strings per topic; "0" marks a topic with no known id yet.
     */
    private HashMap<String, String> maxMsgIds = new HashMap<String, String>();

    private SharedPreferences prefs;

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    // 设置前台不处理的topic消息系列
    private ArrayList<String> ignoredTopics = new ArrayList<String>();

    /**
     * Runs on the first getInstance and reads MessageChannel's context. If that fails, the
     * exception is printed, prefs stays null and the map starts empty. "_private" is then seeded
     * with "0" in memory only, not in prefs.
     */
    private TopicManager() {

        try {
            prefs = MessageChannel.getInstance().getContext().getSharedPreferences("Message_Channel_Max_MsgId", Context.MODE_PRIVATE);
            maxMsgIds = (HashMap<String, String>) prefs.getAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!maxMsgIds.containsKey("_private")){
            maxMsgIds.put("_private", "0");
        }
    }

    public static TopicManager getInstance() {
        if (instance == null) {
            synchronized (TopicManager.class) {
                if (instance == null) {
                    instance = new TopicManager();
                }
            }
        }
        return instance;
    }

    public Map<String, List<ReceiveCallback>> getSubscribers() {
        return subscribers;
    }

    public HashMap<String, String> getMaxMsgIds() {
        return maxMsgIds;
    }

    /**
     * True only when MQTT is enabled and the stored id is exactly "0"; an unknown topic yields
     * null and so false.
     */
    public boolean isTopicSynced(String topic) {
        return MessageChannel.getInstance().isMqttEnabled()	&& "0".equals(maxMsgIds.get(topic));
    }

    /**
     * 设置前台不处理的topic消息系列
     */
    public void setIgnoredTopics(List<String> ignoredTopics){
        // Replaces the contents in place; addAll copies the references, so later changes to the
        // caller's list have no effect here.
        lock.writeLock().lock();
        try {
            if(this.ignoredTopics != null){
                this.ignoredTopics.clear();
                this.ignoredTopics.addAll(ignoredTopics);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 保持当前topic的最大Id，并且把这个数据持久化缓存到sharedPreferences
     */
    public void saveMsgId(String topic, String msgId) {
        // The id is overwritten unconditionally, even by a lower one. Memory is updated under the
        // lock, and persisting with apply happens after the lock is released.
        lock.writeLock().lock();
        try {
            maxMsgIds.put(topic, msgId);
        } finally {
            lock.writeLock().unlock();
        }
        prefs.edit().putString(topic, msgId).apply();
    }

    /**
     * 订阅一个topic，同时设置一个callback用来接受消息的回调方法
     */
    public void subscribe(ReceiveCallback callback, String topic) {
        if (TextUtils.isEmpty(topic) || callback == null) {
            return;
        }
        addSubscription(new TopicSubscription(topic, callback));
    }

    /**
     * 添加topic订阅关系
     */
    public void addSubscription(TopicSubscription subscription) {
        if (subscription == null || TextUtils.isEmpty(subscription.getTopic()) || subscription.getCallback() == null) {
            return;
        }
        lock.writeLock().lock();
        try {
            List<ReceiveCallback> callbacks = subscribers.get(subscription.getTopic());
            if (callbacks == null || callbacks.size() == 0) {
                callbacks = new ArrayList<>();
                subscribers.put(subscription.getTopic(), callbacks);

                // A topic already in the map, such as one loaded at startup, keeps its id.
                // Otherwise the id is read back from prefs, which matters after removeSubscription
                // dropped the entry: a topic saved at "120", unsubscribed and then resubscribed
                // gets "120" again, not "0". Topics starting with "_private" are not seeded here.
                if (!maxMsgIds.containsKey(subscription.getTopic()) && !subscription.getTopic().startsWith("_private")) {
                    Map<String, String> all = prefs == null ? null : (Map<String, String>) prefs.getAll();
                    String maxMsgId = all == null ? null : all.get(subscription.getTopic());
                    maxMsgIds.put(subscription.getTopic(), maxMsgId == null?"0":maxMsgId);
                }
            }
            // contains uses equals, so adding the same callback twice registers it once.
            if (!callbacks.contains(subscription.getCallback())) {
                callbacks.add(subscription.getCallback());
            }
            // Called on every subscribe, including repeats for a topic already registered.
            MqttChannel.getInstance().registerTopic(subscription.getTopic());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void unsubscribe(String topic, ReceiveCallback callback) {
        if (TextUtils.isEmpty(topic) || callback == null) {
            return;
        }
        removeSubscription(new TopicSubscription(topic, callback));
    }

    public void removeSubscription(TopicSubscription subscription) {
        if (subscription == null || TextUtils.isEmpty(subscription.getTopic()) || subscription.getCallback() == null) {
            return;
        }
        lock.writeLock().lock();
        try {
            List<ReceiveCallback> callbacks = subscribers.get(subscription.getTopic());
            if (callbacks != null && callbacks.size() > 0) {
                callbacks.remove(subscription.getCallback());
            }

            // Also true for a topic that was never subscribed. The id leaves memory but stays in
            // prefs, and the empty list stays in subscribers.
            if (callbacks == null || callbacks.size() == 0) {
                maxMsgIds.remove(subscription.getTopic());
                MqttChannel.getInstance().unregisterTopic(subscription.getTopic());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void dispatch(MessageItemBean message) {

        if (message == null) {
            return;
        }

        String topic = message.getTopic();
        if (TextUtils.isEmpty(topic)) {
            return;
        }

        // "_private" items are routed to "_private/" plus the item type, so subscribers must
        // register that expanded name; the ignored check uses it too.
        if ("_private".equals(topic)) {
            topic=topic+"/"+message.getType();
        }

        // Callbacks run on a copy taken under this read lock, after it is released, so a callback
        // may subscribe or unsubscribe.
        List<ReceiveCallback> callbacks = null;
        boolean ignored = false;
        lock.readLock().lock();
        try {
            callbacks = subscribers.get(topic);
            callbacks = callbacks == null ? null : new ArrayList<>(callbacks);
            ignored = ignoredTopics.contains(topic);
        } finally {
            lock.readLock().unlock();
        }
        try {
            if (callbacks != null && callbacks.size() > 0) {
                for (ReceiveCallback callback : callbacks) {
                    // For an ignored topic no callback runs. Each callback's exception is caught,
                    // so one failing callback does not stop the others.
                    if (callback != null && !ignored) {
                        try {
                            callback.onMessage(message.getUuid(), topic, message.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
