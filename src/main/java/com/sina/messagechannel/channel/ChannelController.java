package com.sina.messagechannel.channel;

/**
 * A transport (MQTT or polling loop) that MessageChannel starts and stops.
 */
public interface ChannelController {

    /**
     * @return false when the channel could not be started
     */
    boolean start();

    boolean stop();
}
