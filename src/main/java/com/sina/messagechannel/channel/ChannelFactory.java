/*
 * Maps a channel type name to its singleton controller: "MQTT" and any other name give
 * MqttChannel, "LOOP" gives LoopChannelManager; a null name throws from the string switch.
 */
package com.sina.messagechannel.channel;

import com.sina.messagechannel.channel.loop.LoopChannelManager;
import com.sina.messagechannel.channel.mqtt.MqttChannel;

/**
 * 各个通道类型
 */
public class ChannelFactory {

    public static ChannelController getChannel(String type) {
        switch (type) {
            case "MQTT":
                return MqttChannel.getInstance();

            case "LOOP":
                return LoopChannelManager.getInstance();
        }
        return MqttChannel.getInstance();
    }
}
