/*
 * Manages one MQTT connection over WebSocket through a Connection wrapper. start builds the
 * connection once from the stored BrokerBean and the client settings, then connects
 * asynchronously. Status changes come back through propertyChange, which updates connected,
 * subscribes every current topic on connect and schedules a reconnect after a disconnect nobody
 * asked for. onActionSuccess and onActionFailure report the results of connect, subscribe and
 * unsubscribe. brokerBean must be set before the first start, because the URL is built from it;
 * fallbackToPolling hands control back to LoopChannelManager.
 */
package com.sina.messagechannel.channel.mqtt;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.sina.messagechannel.MessageChannel;
import com.sina.messagechannel.bean.BrokerBean;
import com.sina.messagechannel.channel.ChannelController;
import com.sina.messagechannel.channel.loop.LoopChannelManager;
import com.sina.messagechannel.channel.mqtt.provider.ActionListener;
import com.sina.messagechannel.channel.mqtt.provider.Connection;
import com.sina.messagechannel.channel.mqtt.provider.MqttCallbackHandler;
import com.sina.messagechannel.channel.mqtt.provider.MqttTraceCallback;
import com.sina.messagechannel.config.ClientInfo;
import com.sina.messagechannel.topic.TopicManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class MqttChannel implements ChannelController, PropertyChangeListener {

    private static volatile MqttChannel instance;
    /**
     * A no-arg Handler binds to the Looper of the thread that creates the singleton, so delayed
     * tasks run on that thread.
     */
    private Handler handler = new Handler();
    private BrokerBean brokerBean;
    private Connection connection;
    private ClientInfo settings;
    private MqttConnectOptions connectOptions;
    /**
     * Last known connection state, updated from status events and cleared on disconnect; it is not
     * a live query.
     */
    private boolean connected = false;
    /**
     * Whether the channel should stay up; keepAliveTask and the reconnect path both check it.
     */
    private boolean started = false;
    private String currentUrl;
    private long lastConnectTime;
    /**
     * Marks a requested disconnect so that propertyChange does not reconnect; a successful connect
     * clears it.
     */
    private boolean manuallyStopped = false;
    /**
     * Serialises start and stop.
     */
    private final Object lock = new Object();

    // 已启动但连接断开时，每3秒尝试重连
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            if (started && connection != null && connection.isDisconnected()) {
                start();
            }
            // Reposts itself on every run, so the loop keeps going after stop and simply does
            // nothing while started is false.
            handler.postDelayed(this, 3000);
        }
    };

    /**
     * Connect failures since the last successful connect, included in the batch reports.
     */
    private AtomicInteger failCount = new AtomicInteger();

    private MqttChannel() {
        settings = MessageChannel.getInstance().getConfig();
    }

    public static MqttChannel getInstance() {
        if (instance == null) {
            synchronized (MqttChannel.class) {
                if (instance == null) {
                    instance = new MqttChannel();
                }
            }
        }
        return instance;
    }

    // 首次获取broker
    public void initBroker() {
        // The broker fetch runs asynchronously, and the keep-alive loop starts 3 s later whatever
        // the fetch result is.
        BrokerFetcher.getInstance().fetchBroker();
        handler.postDelayed(keepAliveTask, 3000);
    }

    public void setBrokerBean(BrokerBean brokerBean) {
        this.brokerBean = brokerBean;
    }

    /**
     * Clean session and a 30 s connect timeout. Keep-alive is 60 s unless the broker gives a
     * non-zero value: "30" gives 30, "0" keeps 60. A non-numeric value throws
     * NumberFormatException to the caller.
     */
    public void createConnectOptions() {
        connectOptions = new MqttConnectOptions();
        connectOptions.setCleanSession(true);
        connectOptions.setConnectionTimeout(30);
        int keepAliveInterval = 60;
        if (brokerBean != null && Integer.parseInt(brokerBean.getData().getKeepAliveInterval()) != 0)
            keepAliveInterval = Integer.parseInt(brokerBean.getData().getKeepAliveInterval());
        connectOptions.setKeepAliveInterval(keepAliveInterval);
        if (settings != null)
            connectOptions.setAutomaticReconnect(settings.isMqttOptionEnabled());
        else connectOptions.setAutomaticReconnect(true);
    }

    private void createConnection() {
        // Built only once, so a later BrokerBean does not change the URL of the existing
        // connection.
        if (connection != null) return;
        try {
            connection = Connection.create("SINA_NEWS_TAG", MessageChannel.getInstance().getConfig().getDeviceId(), buildConnectUrl(), MessageChannel.getInstance().getContext());
            connection.addPropertyChangeListener(this);
            connection.getClient().setCallback(new MqttCallbackHandler(MessageChannel.getInstance().getContext(), connection));
            // set traceCallback
            connection.getClient().setTraceCallback(new MqttTraceCallback());

            // Options are built here from the current brokerBean, and the connect call reuses
            // them.
            createConnectOptions();
            connection.setCallback(connectOptions);
            MessageChannel.getInstance().notifyEventAck("MQTTSDK", "create connection");
        }catch (Exception e){
            MessageChannel.getInstance().notifyError("MQTTSDK",e);
            e.printStackTrace();
        }

    }

    private String buildConnectUrl() {
        String host = brokerBean.getData().getBroker();
        StringBuilder url = new StringBuilder();

        appendParam(url, "deviceId", settings.getDeviceId());
        appendParam(url, "ldid", settings.getLdid());
        appendParam(url, "deviceModel", settings.getDeviceModel());
        appendParam(url, "from", settings.getFrom());
        appendParam(url, "imei", settings.getImei());
        appendParam(url, "osVersion", settings.getOsVersion());
        appendParam(url, "weiboSuid", settings.getWeiboSuid());
        appendParam(url, "weiboUid", settings.getWeiboUid());
        appendParam(url, "group", settings.getGroup());
        url.deleteCharAt(url.length() - 1);

        currentUrl = "ws://" + host + "/mqtt?" + url.toString();
        MessageChannel.getInstance().notifyEventAck("MQTTSDK", currentUrl);
        return currentUrl;
    }

    private void appendParam(StringBuilder url, String param, String settings) {
        if (!TextUtils.isEmpty(settings)) {
            // Uri.encode percent-encodes both the name and the value.
            url.append(Uri.encode(param)).append("=").append(Uri.encode(settings)).append("&");
        }
    }

    @Override
    public boolean start() {
        synchronized (lock) {
            started = true;

            // An attempt already made or in progress is kept, but started is still set.
            if (this.connection != null && (this.connection.isConnected() || this.connection.isConnecting())) {
                return true;
            }

            createConnection();

            return connectClient();
        }
    }

    private boolean connectClient() {
        if (this.connection == null)
            return false;
        // The type is set before the attempt, so it reads MQTT even when the connect fails.
        MessageChannel.getInstance().setChannelType("MQTT");
        try {
            String[] topics = new String[1];
            // The device id is the only topic given to the connect listener.
            topics[0] = MessageChannel.getInstance().getConfig().getDeviceId();
            this.connection.setStatus(Connection.ConnectionStatus.CONNECTING);

            ActionListener callback = new ActionListener(MessageChannel.getInstance().getContext(),
                    ActionListener.Action.CONNECT, this.connection, topics);
            // Start of the timing window reported when the connect result arrives.
            lastConnectTime = System.currentTimeMillis();
            // Asynchronous; success or failure arrives later through the ActionListener.
            this.connection.getClient().connect(connectOptions, null, callback);
            MessageChannel.getInstance().notifyEventAck("MQTTSDK", "restart");
        } catch (Exception e) {
            MessageChannel.getInstance().notifyError("MQTTSDK", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean stop() {
        synchronized (lock) {
            started = false;
            return disconnect(true);
        }
    }

    /**
     * manual is recorded only when a client exists, and propertyChange reads it to decide whether
     * to reconnect. Returns true only when a connection exists and the disconnect call did not
     * throw.
     */
    private boolean disconnect(boolean manual) {
        started = false;
        if (connection != null) {
            try {
                MqttAndroidClient client = connection.getClient();
                if (client != null) {
                    manuallyStopped = manual;
                    client.disconnect();
                }
                connected = false;
                MessageChannel.getInstance().notifyEventAck("MQTTSDK", "stop mqtt");

                return true;
            } catch (Exception e) {
                // After a failed disconnect, the state is read back from the connection.
                connected = connection.isConnected();
                e.printStackTrace();
                MessageChannel.getInstance().notifyError("MQTTSDK", e);
                return false;
            }
        }
        connected = false;
        return false;
    }

    public void onActionSuccess(Object obj) {

        try {
            // Any object other than an Action throws here and is reported in the catch.
            ActionListener.Action action = (ActionListener.Action) obj;
            // Handle action specific tasks.
            if (ActionListener.Action.CONNECT.equals(action)) {
                manuallyStopped = false;
                // Reports code 2 with the failures seen before this success, then clears the
                // count.
                MessageChannel.getInstance().notifyMessageBatch(lastConnectTime, System.currentTimeMillis(), currentUrl, 2, null, failCount.get());
                failCount.set(0);

            }
            if (ActionListener.Action.SUBSCRIBE.equals(action)) {
                MessageChannel.getInstance().notifyEventData(TopicManager.getInstance().getSubscribers().keySet().toString(), "1", null);
            } else if (ActionListener.Action.UNSUBSCRIBE.equals(action)) {
                MessageChannel.getInstance().notifyEventDataAck(TopicManager.getInstance().getSubscribers().keySet().toString(), "1", null);
            }
            MessageChannel.getInstance().notifyEventAck("MQTTSDK", action.name());
        }catch (Exception e){
            e.printStackTrace();
            MessageChannel.getInstance().notifyError("MQTTSDK",e);
        }
    }

    public void onActionFailure(Object obj) {

        try {
            ActionListener.ActionEvent actionEvent = (ActionListener.ActionEvent) obj;
            ActionListener.Action action = actionEvent.getAction();
            // Reports only when failCount is 0 and then raises it to 1, so within a run of
            // failures only the first is reported, until a success resets the count.
            if ((ActionListener.Action.CONNECT.equals(action) || !connection.isConnected()) && failCount.get() == 0) {
                MessageChannel.getInstance().notifyMessageBatch(lastConnectTime, System.currentTimeMillis(), currentUrl, 3, actionEvent.getThrowable() == null ? "" : actionEvent.getThrowable().toString(), failCount.incrementAndGet());
            }
            if (ActionListener.Action.SUBSCRIBE.equals(action)) {
                MessageChannel.getInstance().notifyEventData(TopicManager.getInstance().getSubscribers().keySet().toString(), "0", actionEvent.getThrowable().getMessage());
            } else if (ActionListener.Action.UNSUBSCRIBE.equals(action)) {
                MessageChannel.getInstance().notifyEventDataAck(TopicManager.getInstance().getSubscribers().keySet().toString(), "0", null);
            }
            // Every failure, reported or not above, ends in this event with the action name and
            // exception text.
            MessageChannel.getInstance().notifyMapEvent("MQTTSDK", action.name() + (actionEvent.getThrowable() == null ? "" : actionEvent.getThrowable().toString()), null);
        }catch (Exception exceptio){
            exceptio.printStackTrace();
            MessageChannel.getInstance().notifyError("MQTTSDK",exceptio);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * stop marks the disconnect as manual, so no MQTT reconnect competes with polling.
     */
    public void fallbackToPolling() {
        stop();
        LoopChannelManager.getInstance().start();
    }

    public boolean hasBroker() {
        return brokerBean != null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {

        // Every property change is reported before filtering by name.
        MessageChannel.getInstance().notifyEventAck("MQTTSDK", "propertyChange:new -" + propertyChangeEvent.getNewValue() + ":old-" + propertyChangeEvent.getOldValue());
        if (!propertyChangeEvent.getPropertyName().equals("CONNECTION_STATUS_PROPERTY")) {
            return;
        }
        // Only CONNECTED counts as connected; every other status clears the flag.
        this.connected = Connection.ConnectionStatus.CONNECTED.equals(propertyChangeEvent.getNewValue());
        if (this.connected) {
            // Each transition to CONNECTED subscribes all current topics again, including those
            // added while offline.
            Set<String> keys = TopicManager.getInstance().getSubscribers().keySet();
            for (String topic : keys) {
                registerTopic(topic);
            }
        }
        // Reacts only to CONNECTED→DISCONNECTED without a manual stop. disconnect(false) clears
        // started, so keepAliveTask stands by and this delayed task does the restart.
        if (Connection.ConnectionStatus.CONNECTED.equals(propertyChangeEvent.getOldValue()) && Connection.ConnectionStatus.DISCONNECTED.equals(propertyChangeEvent.getNewValue()) && !manuallyStopped) {
            // 非主动断开时，300ms后延迟重连
            disconnect(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because a stop or another attempt may happen during the 300
                    // ms.
                    if (!manuallyStopped && !connection.isConnecting() && !connection.isConnected())
                        start();

                }
            }, 300);

        }

    }

    /**
     * Does nothing while not connected; propertyChange subscribes the topic on the next connect.
     */
    public void registerTopic(String topic) {
        try {
            if (connection != null && connection.isConnected()) {
                connection.subscribe(topic);
                MessageChannel.getInstance().notifyEventAck("MQTTSDK", "registerTopic" + topic);
            }
        }catch (Exception e){
            MessageChannel.getInstance().notifyError("MQTTSDK",e);
        }
    }

    /**
     * Tried whenever a connection object exists, even while disconnected; errors are reported, not
     * thrown.
     */
    public void unregisterTopic(String topic) {
        try {
            if (connection != null) {
                connection.unsubscribe(topic);
                MessageChannel.getInstance().notifyEventAck("MQTTSDK", "unregisterTopic" + topic);
            }
        }catch (Exception e){
            MessageChannel.getInstance().notifyError("MQTTSDK",e);
        }
    }

    /**
     * True only once the message was handed to a connected connection; false when not connected or
     * when publish throws.
     */
    public boolean publish(String topic, String msg) {
        try {
            if (connection != null && connection.isConnected()) {
                connection.publish(topic, msg);
                MessageChannel.getInstance().notifyEventAck("MQTTSDK", "publish" + topic);
                return true;
            }
            return false;
        } catch (Exception e) {
            MessageChannel.getInstance().notifyError("MQTTSDK",e);
            return false;
        }
    }
}
