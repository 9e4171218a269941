/*
 * Topic and callback pair, set only in the constructor, passed as one argument to TopicManager's
 * addSubscription and removeSubscription.
 */
package com.sina.messagechannel.topic;

public class TopicSubscription {

    private String topic;

    private ReceiveCallback callback;

    public String getTopic() {
        return topic;
    }

    public ReceiveCallback getCallback() {
        return callback;
    }

    public TopicSubscription(String topic, ReceiveCallback callback) {
        this.topic = topic;
        this.callback = callback;
    }
}
