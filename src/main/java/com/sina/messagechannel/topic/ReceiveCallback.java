/*
 * Receives each dispatched message's uuid, topic and content from TopicManager.dispatch.
 */
package com.sina.messagechannel.topic;

public interface ReceiveCallback {

    void onMessage(String uuid, String topic, String content);
}
