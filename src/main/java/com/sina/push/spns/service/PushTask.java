/*
 * Gives alarms and the send queue one object for heartbeats, HTTP pulls and upstream messages.
 * Each call looks up the service's ConnectionManager when it runs, so the calls must come after
 * SinaPushService.onCreate.
 */
package com.sina.push.spns.service;

import com.sina.push.spns.connection.ConnectionManager;
import com.sina.push.spns.connection.SocketPushController;
import com.sina.push.spns.message.PushMessageParser;

/**
 * 闹钟和发送队列操作长连接的入口：心跳、HTTP 拉取、上行消息都转给 ConnectionManager。
 */
public class PushTask {

    private final SinaPushService service;
    private final HeartbeatInfo heartbeatInfo = new HeartbeatInfo();

    public PushTask(SinaPushService service) {
        this.service = service;
    }

    /**
     * 心跳间隔和最近一次收发数据的时间（elapsedRealtime），取自长连接控制器。
     */
    public class HeartbeatInfo {

        public long getHeartbeatInterval() {
            SocketPushController controller = service.getConnectionManager().getSocketController();
            return controller != null ? controller.getPushInterval() : 0;
        }

        public long getLastActiveTime() {
            SocketPushController controller = service.getConnectionManager().getSocketController();
            return controller != null ? controller.getLastActivityTime() : 0;
        }
    }

    public HeartbeatInfo getHeartbeatInfo() {
        return heartbeatInfo;
    }

    public void sendHeartbeat() {
        service.getConnectionManager().sendHeartbeat();
    }

    /**
     * 以给定的请求类型发起一次 HTTP 拉取。
     */
    public void sendMessageOfType(int type) {
        service.getConnectionManager().startHttpTask(type);
    }

    /**
     * 应用发来的上行消息；无法解析的业务数据直接丢弃。
     */
    public void sendMessage(ServiceMessage message) {
        // Business data is parsed first and dropped without notice when the parser returns null;
        // every other message type goes straight to the connection manager.
        if (message instanceof BusinessDataMessage
                && new PushMessageParser(((BusinessDataMessage) message).getBusinessData()).parse() == null) {
            return;
        }
        ConnectionManager connectionManager = service.getConnectionManager();
        connectionManager.handlePushMessage(message);
    }
}
