/*
 * Coordinates two ways of receiving pushes: a socket runner owned by SocketPushController and an
 * HTTP polling task owned by HttpPushTask, both built from the same service. Repeated socket
 * failures reported by the runner first enable and then start HTTP polling. Each successful HTTP
 * response carries a connect type that is written to the shared ConnectionState, may start the
 * socket, and decides whether the polling alarm is cancelled or rescheduled with jitter. The
 * remaining methods forward feedback, heartbeats and start, stop and status requests to the socket
 * controller.
 */
package com.sina.push.spns.connection;

import com.sina.push.spns.message.PushMessage;
import com.sina.push.spns.message.PushMessageParser;
import com.sina.push.spns.response.HttpPushMsgPacket;
import com.sina.push.spns.service.BusinessDataMessage;
import com.sina.push.spns.service.ServiceMessage;
import com.sina.push.spns.service.SinaPushService;
import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;
import com.sina.push.spns.storage.PushLogger;

import java.util.Random;

public class ConnectionManager {

    private SinaPushService service;
    private PushConfig config;
    private PushLogger info;
    private SocketPushController socketController;
    private HttpPushTask httpTask;

    public ConnectionManager(SinaPushService service) {
        this.service = service;
        this.config = service.getConfig();
        this.info = service.getPushLogger();
        this.socketController = new SocketPushController(service);
        this.httpTask = new HttpPushTask(service);

        // The polling alarm is armed at startup only when the stored connect type is 0 or 2, the
        // types that keep HTTP polling open.
        ConnectionState connectionState = ConnectionState.getInstance(config);
        if (connectionState.isConnected()) {
            httpTask.scheduleAlarm();
        }
    }

    public void toggleSocket() {
        if (socketController != null) {
            socketController.toggleRunner();
        }
    }

    public void startHttpTask(int type) {
        if (httpTask != null) {
            httpTask.startTask(type);
        }
    }

    /**
     * attempts is the runner's count of consecutive failures before the current one. The first
     * failure passes 0 and does nothing, and the second passes 1 and enables HTTP. Every later
     * failure starts a type 5 request while HTTP stays enabled, and a successful HTTP response
     * disables it again.
     */
    public void onSocketFailure(long attempts) {
        if (attempts == 1) {
            this.httpTask.setEnabled(true);
        }
        if (attempts >= 2) {
            Logger.debug("SocketPushTaskRunner.doesn't work\uff0cRun HttpPushTask");
            if (httpTask.isEnabled()) {
                startHttpTask(5);
            }
        }
    }

    public void sendFeedback(PushMessage message) {
        if (socketController != null) {
            socketController.sendClickFeedBack(message);
        }
    }

    public void onHttpPushResponse(HttpPushMsgPacket packet) {

        // Type 1 means socket only, so the socket is started if idle and polling is stopped. Type
        // 2 starts the socket but keeps polling, and type 0 leaves the socket alone.
        int connectType = packet.getConnectType();
        if (connectType != 0) {
            if (connectType == 1) {
                if (!isSocketRunning()) {
                    toggleSocket();
                }
                this.httpTask.cancelAlarm();
            } else if (connectType == 2) {
                if (!isSocketRunning()) {
                    toggleSocket();
                }
            }
        }

        ConnectionState.getInstance(config)
                .setConnectType(packet.getConnectType());
        this.httpTask.setEnabled(false);

        if (ConnectionState.getInstance(config).isConnected()) {
            long reconnectWait = packet.getReconnectWait() * 1000;  // seconds to milliseconds
            Logger.debug("isHttpConnectionOpen, reset HttpPushTaskAlarm interval=" + reconnectWait);
            if (reconnectWait > 0) {
                // spread reconnects by up to one minute either way
                Random random = new Random();
                // nextInt(120) - 60 gives -60 to +59 s, so a 300 s wait becomes 240000 to 359000
                // ms. A wait under 60 s can turn non-positive, and then the existing alarm is left
                // as it was.
                long variation = (long) (random.nextInt(120) - 60) * 1000;
                reconnectWait += variation;
                if (reconnectWait > 0) {
                    Logger.debug("adjust http connection interval=" + reconnectWait + ",var=" + variation);
                    this.httpTask.setInterval(reconnectWait);
                    this.httpTask.cancelAlarm();
                    this.httpTask.scheduleAlarm();
                }
            }
        }
    }

    public void handlePushMessage(ServiceMessage message) {
        if (message == null)
            return;

        // Only type 6 is handled: its business bytes are parsed into a PushMessage and sent as
        // click feedback, and every other type is ignored.
        switch(message.getType()) {
        case 6:
            if (socketController != null) {
                byte[] businessData = ((BusinessDataMessage) message).getBusinessData();
                PushMessageParser pmp = new PushMessageParser(businessData);
                socketController.sendClickFeedBack(pmp.parse());
            }
            break;
        }
    }

    public void disconnect() {
        if (socketController != null) {
            socketController.stopRunner();
        }
    }

    /**
     * stopRunner clears the runner's running flag first, so the following toggleSocket sees it
     * stopped and starts a new thread rather than interrupting.
     */
    public void reconnect() {
        disconnect();
        toggleSocket();
    }

    public void cancelHttpAlarm() {
        if (httpTask != null) {
            httpTask.cancelAlarm();
        }
    }

    public boolean isSocketRunning() {
        return (socketController != null)
                ? socketController.isRunnerRunning()
                : false;
    }

    /**
     * 1 means the socket is in its data state, 2 that it is running in another state, and 0 that
     * it is stopped or retrying; HttpPushTask sends this value as lc_state.
     */
    public int getSocketState() {
        return (socketController != null)
                ? socketController.getConnectState()
                : 0;
    }

    public void sendHeartbeat() {
        if (socketController != null) {
            socketController.sendHeartbeat();
        }
    }

    public SocketPushController getSocketController() {
        return (socketController != null)
                ? socketController
                : null;
    }
}
