package com.sina.messagechannel.channel.mqtt.provider.bean;

/**
 * A topic subscription with its MQTT quality of service.
 */
public class Subscription {

    private final String topic;
    private final int qos;
    private String lastMessage;

    public Subscription(String topic, int qos) {
        this.topic = topic;
        this.qos = qos;
    }

    public String getTopic() {
        return topic;
    }

    public int getQos() {
        return qos;
    }

    /**
     * Keeps the payload of the latest message received on the topic.
     */
    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public String toString() {
        return "Subscription{topic=" + topic + ", qos=" + qos + "}";
    }
}
