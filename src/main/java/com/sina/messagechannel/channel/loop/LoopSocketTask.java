/*
 * Switches from polling to MQTT by cancelling the poll schedule, then starting the broker lookup
 * and connection.
 */
package com.sina.messagechannel.channel.loop;

import com.sina.messagechannel.channel.mqtt.MqttChannel;

public class LoopSocketTask implements Runnable {

    @Override
    public void run() {
        LoopChannelManager.getInstance().stop();
        MqttChannel.getInstance().initBroker();
    }
}
