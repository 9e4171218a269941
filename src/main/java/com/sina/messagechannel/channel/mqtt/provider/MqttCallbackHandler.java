package com.sina.messagechannel.channel.mqtt.provider;

import android.content.Context;
import android.util.Log;

import com.sina.messagechannel.R;
import com.sina.messagechannel.channel.mqtt.provider.Connection.ConnectionStatus;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Handles call backs from the MQTT Client
 */
public class MqttCallbackHandler implements MqttCallback {

    /**
     * {@link Context} for the application used to format strings
     **/
    private final Context context;
    /**
     * The connection that this handler is attached to
     **/
    private Connection connection;

    /**
     * Creates an <code>MqttCallbackHandler</code> object
     *
     * @param context    The application's context
     * @param connection The connection this Handler is associated with
     */
    public MqttCallbackHandler(Context context, Connection connection) {
        this.context = context;
        this.connection = connection;
    }

    /**
     * @see MqttCallback#connectionLost(java.lang.Throwable)
     */
    @Override
    public void connectionLost(Throwable cause) {
        // The connection was lost: log it and mark the connection disconnected.
        connection.logStatus("Connection Lost");
        // Only sets DISCONNECTED. Nothing here reconnects, and the cause is not kept.
        connection.setStatus(ConnectionStatus.DISCONNECTED);
    }

    /**
     * @see MqttCallback#messageArrived(java.lang.String, MqttMessage)
     */
    @Override
    public void messageArrived(String topic, MqttMessage message)
            throws Exception {
        // Connection handles the message before the log text is built, so a failure in formatting
        // cannot block dispatch. Errors inside Connection.messageArrived are caught there.
        connection.messageArrived(topic, message);
        // log the message, QOS and retained status.
        String messageString =
                this.context.getString(R.string.messageRecieved, new String(message.getPayload()),
                        topic + ";qos:" + message.getQos() + ";retained:"
                                + message.isRetained());

        Log.i("MqttCallbackHandler", messageString);
        connection.logStatus(messageString);
    }

    /**
     * Delivery completion is not handled.
     *
     * @see MqttCallback#deliveryComplete(IMqttDeliveryToken)
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
