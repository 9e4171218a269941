/*
 * Reports the outcome of one asynchronous MQTT action back to the shared channel and to the
 * Connection it belongs to. Each instance is built for a single Action and its topic arguments.
 * When the client calls onSuccess or onFailure, MqttChannel is notified first, then a switch on
 * the action updates the connection's status and status log. A successful connect also
 * resubscribes the subscriptions the connection holds. Exceptions raised during this handling are
 * caught and sent to MessageChannel as a stack-trace string instead of being thrown back to the
 * caller.
 */
package com.sina.messagechannel.channel.mqtt.provider;

import android.content.Context;
import android.util.Log;

import com.sina.messagechannel.MessageChannel;
import com.sina.messagechannel.channel.mqtt.MqttChannel;
import com.sina.messagechannel.channel.mqtt.provider.Connection.ConnectionStatus;
import com.sina.messagechannel.channel.mqtt.provider.bean.Subscription;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class ActionListener implements IMqttActionListener {
    /**
     * Pairs the failed action with the client's throwable so onActionFailure receives both in one
     * object.
     */
    public class ActionEvent {
        Action action;
        Throwable throwable;

        public ActionEvent(Action action, Throwable throwable) {
            this.action = action;
            this.throwable = throwable;
        }

        public Action getAction() {
            return action;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }

    /**
     * UNSUBSCRIBE has no case in either switch, so for it only the MqttChannel notification
     * happens.
     */
    public enum Action {
        CONNECT, DISCONNECT, SUBSCRIBE, PUBLISH, UNSUBSCRIBE
    }

    /**
     * The {@link Context} in which the {@link ActionListener} was created.
     */
    private final Context context;

    private final Action action;
    private final Connection connection;
    /**
     * Varargs, so a call with no topics yields an empty array that Arrays.toString renders as
     * "[]"; the topics are used only to build log text.
     */
    private final String[] topics;

    /**
     * Creates an ActionListener for callback from MQTT client actions.
     *
     * @param context    the context where the listener was created
     * @param action     the action that is being listened for
     * @param connection the connection the action belongs to
     * @param topics     the arguments of the action
     */
    public ActionListener(Context context, Action action,
                          Connection connection, String... topics) {
        this.context = context;
        this.action = action;
        this.connection = connection;
        this.topics = topics;
    }

    /**
     * The action associated with this listener has been successful.
     *
     * @param asyncActionToken the token associated with the action
     */
    @Override
    public void onSuccess(IMqttToken
                                  asyncActionToken) {
        try {
            // Runs before the switch, so MqttChannel is notified before handleConnect or
            // handleDisconnect changes the connection status.
            MqttChannel.getInstance().onActionSuccess(action);

            switch (action) {
                case CONNECT:
                    handleConnect();
                    break;
                case DISCONNECT:
                    handleDisconnect();
                    break;
                case SUBSCRIBE:
                    handleSubscribe();
                    break;
                case PUBLISH:
                    handlePublish();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Catches failures from both the channel callback and the per-action handlers, so one
            // failure also skips the handling that would have followed it.
            MessageChannel.getInstance().notifyEvent("action on success", stackTraceToString(e));
        }

    }

    private void handlePublish() {
        // With topics {"a/b"} this gives "publish[a/b]"; with no topics it gives "publish[]".
        String actionTaken = "publish" + Arrays.toString(this.topics);

        this.connection.logStatus(actionTaken);
        System.out.print("Published");
    }

    private void handleSubscribe() {
        String actionTaken = "subscribe" + Arrays.toString(this.topics);
        this.connection.logStatus(actionTaken);
        System.out.print(actionTaken);

    }

    private void handleDisconnect() {
        this.connection.setStatus(ConnectionStatus.DISCONNECTED);
        this.connection.logStatus("disconnect");
        Log.i("ActionListener", connection.getConnectionId() + " disconnected.");
    }

    private void handleConnect() {
        // Status is set to CONNECTED before resubscribing, so it stays CONNECTED even if a
        // resubscribe throws.
        this.connection.setStatus(ConnectionStatus.CONNECTED);
        this.connection.logStatus("Client Connected");
        Log.i("ActionListener", connection.getConnectionId() + " connected.");
        try {
            //Auto resubscribe.
            ArrayList<Subscription> subscriptionList = connection.getSubscriptions();
            // Each stored subscription is resubscribed with its saved QoS; these subscribe calls
            // pass no listener, so their results never come back through this class.
            for (Subscription subscription : subscriptionList) {
                Log.i("ActionListener", "Auto-subscribing to: "+subscription.getTopic()+"@ QoS: "+subscription.getQos());
                connection.getClient().subscribe(subscription.getTopic(), subscription.getQos());
            }
        } catch (Exception e) {
            // An exception from any one subscribe ends the loop, so the remaining subscriptions
            // are not requested; the failure is reported under the event name "connect".
            MessageChannel.getInstance().notifyEvent("connect", stackTraceToString(e));
        }
    }

    /**
     * The action associated with the object was a failure
     *
     * @param token     the token associated with the action that has failed
     * @param exception a throwable which caught the problem
     */
    @Override
    public void onFailure(IMqttToken token, Throwable exception) {
        try {
            // Wraps the action and throwable before the switch, so MqttChannel sees the failure
            // even when the action has no case below.
            ActionEvent actionEvent = new ActionEvent(action, exception);
            MqttChannel.getInstance().onActionFailure(actionEvent);
            switch (action) {
                case CONNECT:
                    handleConnectFailure(exception);
                    break;
                case DISCONNECT:
                    handleDisconnectFailure(exception);
                    break;
                case SUBSCRIBE:
                    handleSubscribeFailure(exception);
                    break;
                case PUBLISH:
                    handlePublishFailure(exception);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            MessageChannel.getInstance().notifyEvent("action on failure", stackTraceToString(e));
        }
    }

    private void handlePublishFailure(Throwable exception) {
        // This local variable shadows the action field only inside this method; the log text has
        // the form "Publish failed[topic]".
        String action = "Publish failed" + Arrays.toString(this.topics);
        connection.logStatus(action);

        System.out.print("Publish failed");
    }

    private void handleSubscribeFailure(Throwable exception) {

        String action = "Subscribe fail" + Arrays.toString(this.topics);
        connection.logStatus(action);
        System.out.print(action);


    }

    private void handleDisconnectFailure(Throwable exception) {
        // A failed disconnect still marks the connection DISCONNECTED, the same status a
        // successful one sets.
        this.connection.setStatus(ConnectionStatus.DISCONNECTED);
        this.connection.logStatus("Disconnect Failed - an error occured");
    }

    private void handleConnectFailure(Throwable exception) {
        // Unlike a lost or closed connection, a failed connect sets ERROR rather than
        // DISCONNECTED.
        this.connection.setStatus(ConnectionStatus.ERROR);
        this.connection.logStatus("Client failed to connect");
        System.out.println("Client failed to connect");

    }

    /**
     * Renders the full printed stack trace of e, including causes, into a string for
     * MessageChannel events.
     */
    public String stackTraceToString(Throwable e) {
        if (e != null) {
            PrintWriter pw = null;
            try {
                StringWriter sw = new StringWriter();
                pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                return sw.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (pw != null) {
                    try {
                        // The writer is closed in finally, whether or not printing succeeded.
                        pw.close();
                    } catch (Exception ex) {

                    }
                }
            }
        }
        // Reached when e is null or printing the trace threw, so callers get an empty string
        // rather than null.
        return "";
    }
}
