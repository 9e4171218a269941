/*
 * Delivers polled message batches to subscribers in the background. post wraps each non-null
 * MessageBean in a task on a cached thread pool, so batches run concurrently and in no fixed
 * order. For each topic in a batch, the task sends through TopicManager.dispatch only the items
 * whose id sorts above that topic's stored max id. It then records the batch's max id as the
 * topic's new mark. compareMsgId decides "above".
 */
package com.sina.messagechannel.post;

import android.text.TextUtils;

import com.sina.messagechannel.bean.MessageBean;
import com.sina.messagechannel.bean.MessageItemBean;
import com.sina.messagechannel.thread.NamedThreadFactory;
import com.sina.messagechannel.topic.TopicManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分发消息给订阅者
 * <p>
 * 1：use MessagePostManager＃post
 */
public class MessagePostManager {

    private static volatile MessagePostManager instance;

    /**
     * A cached pool creates threads on demand and reuses idle ones, so tasks from successive post
     * calls can overlap.
     */
    private ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("MessagePostManager"));

    private MessagePostManager() {

    }

    public static MessagePostManager getInstance() {
        if (instance == null) {
            synchronized (MessagePostManager.class) {
                if (instance == null) {
                    instance = new MessagePostManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: "100" vs "99" are both digit-only with lengths 3 and 2, giving 1, so "100" is
     * newer, though plain String order would rank it lower. "99" vs "98" have equal length and
     * fall through to compareTo, giving a positive result. "a10" vs "a9" also use String order,
     * giving a negative result.
     */
    public static int compareMsgId(String a, String b) {
        if (TextUtils.isDigitsOnly(a) && TextUtils.isDigitsOnly(b) && a.length() != b.length()) {
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }

    /**
     * 分发消息给订阅者
     */
    public void post(MessageBean message) {
        if (message != null) {
            PollingTask task = new PollingTask(message);
            executor.execute(task);
        }
    }

    private class PollingTask implements Runnable {

        private MessageBean message;

        public PollingTask(MessageBean message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                if (message == null || message.getData() == null) {
                    return;
                }
                List<MessageBean.DataBean.PollingInfoBean> pollingInfos = message.getData().getPollingInfo();
                if (pollingInfos == null || pollingInfos.size() == 0) {
                    return;
                }
                for (MessageBean.DataBean.PollingInfoBean pollingInfo : pollingInfos) {
                    if (pollingInfo == null) continue;
                    List<MessageItemBean> messages = pollingInfo.getMessageList();
                    // With MQTT enabled, a newly subscribed topic holds "0" and counts as synced,
                    // so its items are skipped and only the max id below is saved; the next batch
                    // then dispatches items above that id. With MQTT disabled, the stored "0" is
                    // compared instead, so an item "5" beats "0" and is dispatched.
                    if (!TopicManager.getInstance().isTopicSynced(pollingInfo.getTopic()) && messages != null && messages.size() > 0) {
                        // Walks from last to first. The stored max is not changed inside this
                        // loop, so every item above it is dispatched, in reverse list order.
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            MessageItemBean message = messages.get(i);
                            // A message is dispatched only when both ids are non-empty and its
                            // msgId sorts after the stored max (by length first for digit-only ids,
                            // otherwise in String order). A topic with no stored id gets nothing dispatched.
                            if (!TextUtils.isEmpty(TopicManager.getInstance().getMaxMsgIds().get(pollingInfo.getTopic()))
                                    && !TextUtils.isEmpty(message.getMsgId())
                                    && compareMsgId(message.getMsgId(), TopicManager.getInstance().getMaxMsgIds().get(pollingInfo.getTopic())) > 0) {
                                TopicManager.getInstance().dispatch(message);
                            }
                        }
                    }
                    // Runs for synced and skipped topics too; a batch reporting "0" leaves the
                    // earlier mark in place.
                    if (!"0".equals(pollingInfo.getMaxMsgId())) {
                        TopicManager.getInstance().saveMsgId(pollingInfo.getTopic(), pollingInfo.getMaxMsgId());
                    }
                }
            } catch (Exception e) {
                // An exception here ends the whole task, leaving later topics of the batch
                // unprocessed; dispatch catches callback exceptions itself.
                e.printStackTrace();
            }
        }
    }
}
