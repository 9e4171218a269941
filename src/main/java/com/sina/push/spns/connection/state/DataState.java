/*
 * The steady state of the push connection. Each process call blocks on one frame from the gateway,
 * records the time and dispatches the frame, so callers loop on process to keep receiving.
 */
package com.sina.push.spns.connection.state;

import android.os.SystemClock;

import com.sina.push.spns.connection.SocketPushController;
import com.sina.push.spns.message.PushMessage;
import com.sina.push.spns.response.PushMsgPacket;
import com.sina.push.spns.socket.SocketConnection;
import com.sina.push.spns.storage.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 已登录网关：每次读取一帧。推送消息交给 SinaPushService 并回执 "arrive"；心跳回应取消心跳超时。
 * 读超时或连接断开时回到空闲状态，由 runner 稍后重连。
 */
public class DataState extends PushState {

    public DataState(SocketPushController controller) {
        super(controller);
    }

    @Override
    public int process() {
        SocketConnection connection = controller.getConnection();
        if (connection == null || connection.isClosed()) {
            return fail(RESULT_NETWORK_FAILED);
        }
        try {
            SocketConnection.Packet packet = connection.read();
            // Any frame, heartbeat or push, counts as activity.
            controller.setLastActivityTime(SystemClock.elapsedRealtime());
            switch (packet.getType()) {
                case SocketConnection.PACKET_PUSH:
                    PushMsgPacket msgPacket = PushMsgPacket.fromJson(new JSONObject(packet.getBodyString()));
                    Logger.debug("DataState rec push: " + msgPacket.getMsgID());
                    controller.getService().handlePushMsgPacket(msgPacket);
                    // The arrive receipt goes out only after the service has taken the message; if
                    // the send fails, the IOException path disconnects.
                    connection.send(new PushMessage(msgPacket.getMsgID(), "arrive").toUploadMessage());
                    break;
                case SocketConnection.PACKET_HEARTBEAT:
                    controller.cancelHeartbeat();
                    break;
                default:
                    Logger.debug("DataState: ignore packet " + packet.getType());
                    break;
            }
            return RESULT_OK;
        } catch (IOException e) {
            Logger.debug("DataState read failed: " + e.getMessage());
            // Does not call fail(), so handling the state is left to controller.disconnect.
            controller.disconnect();
            return RESULT_NETWORK_FAILED;
        } catch (JSONException e) {
            // A malformed push body is logged and skipped without a receipt, and the connection
            // stays in DataState.
            controller.getInfo().writeErrorLog(String.valueOf(14), DataState.class.getName(), "process", e.getMessage());
            return RESULT_OK;
        }
    }
}
