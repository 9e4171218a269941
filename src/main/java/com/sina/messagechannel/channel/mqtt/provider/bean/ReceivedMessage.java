/*
 * Immutable holder that pairs an MQTT topic with its Paho MqttMessage and the time this holder was
 * built.
 */
package com.sina.messagechannel.channel.mqtt.provider.bean;

import java.util.Date;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ReceivedMessage {

    private final String topic;

    private final MqttMessage message;

    private final Date timestamp;

    public ReceivedMessage(String topic, MqttMessage message) {
        this.topic = topic;
        this.message = message;
        // The timestamp comes from construction time, so it marks when this object was made, not
        // any time carried inside the message.
        this.timestamp = new Date();
    }

    public String getTopic() {
        return topic;
    }

    public MqttMessage getMessage() {
        return message;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "ReceivedMessage{" +
                "topic='" + topic + '\'' +
                ", message=" + message +
                ", timestamp=" + timestamp +
                '}';
    }
}
