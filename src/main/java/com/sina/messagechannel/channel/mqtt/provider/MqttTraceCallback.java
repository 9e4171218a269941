/*
 * Forwards trace output from the Paho Android service to both the Android log and MessageChannel.
 * Debug traces go to the info log and notifyEventAck, errors go to the error log and
 * notifyMapEventAck with a null map. Exceptions go to notifyError with the logger name and message
 * joined without a separator.
 */
package com.sina.messagechannel.channel.mqtt.provider;

import android.util.Log;

import com.sina.messagechannel.MessageChannel;

import java.util.Map;

import org.eclipse.paho.android.service.MqttTraceHandler;

public class MqttTraceCallback implements MqttTraceHandler {

    @Override
    public void traceDebug(String loggerName, String message) {
        Log.i(loggerName, message);
        MessageChannel.getInstance().notifyEventAck(loggerName, message);
    }

    @Override
    public void traceError(String loggerName, String message) {
        Log.e(loggerName, message);
        MessageChannel.getInstance().notifyMapEventAck(loggerName, message, (Map) null);
    }

    @Override
    public void traceException(String loggerName, String message, Exception e) {
        Log.e(loggerName, message, e);
        MessageChannel.getInstance().notifyError(loggerName + message, e);
    }

}
