/*
 * One step of the push state machine. On the connection IdleState opened to the auth server, it
 * sends an auth request, reads exactly one reply, and hands the parsed AuthPacket to the
 * controller, whose return value becomes this step's result. An I/O or JSON error, or a reply of
 * the wrong type, closes the connection and drops back to idle with the network-failure code.
 */
package com.sina.push.spns.connection.state;

import com.sina.push.spns.connection.SocketPushController;
import com.sina.push.spns.response.AuthPacket;
import com.sina.push.spns.socket.SocketConnection;
import com.sina.push.spns.socket.UploadMessage;
import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 鉴权：发送 appid/aid/gdid 等，读取 AuthPacket，由 controller.handleAuthResult 保存 aid 和网关地址。
 * 鉴权连接用完即关。
 */
public class AuthState extends PushState {

    public AuthState(SocketPushController controller) {
        super(controller);
    }

    @Override
    public int process() {
        SocketConnection connection = controller.getConnection();
        if (connection == null) {
            return fail(RESULT_NETWORK_FAILED);
        }
        PushConfig config = controller.getConfig();
        try {
            JSONObject request = new JSONObject();
            request.put("appid", config.getAppId());
            request.put("aid", config.getAid());
            request.put("gdid", config.getGdid());
            request.put("gsid", config.getGsid());
            // uid is sent as a string, so a numeric uid of 42 goes out as "42".
            request.put("uid", String.valueOf(config.getUid()));
            request.put("ua", config.getClientUa());
            request.put("wm", config.getWm());
            request.put("from", config.getFrom());
            connection.send(new UploadMessage(UploadMessage.TYPE_AUTH, request.toString().getBytes("UTF-8")));

            SocketConnection.Packet packet = connection.read();
            // Only an auth reply is accepted; any other frame means the exchange is out of step.
            if (packet.getType() != SocketConnection.PACKET_AUTH) {
                Logger.debug("AuthState: unexpected packet " + packet.getType());
                return fail(RESULT_NETWORK_FAILED);
            }
            AuthPacket authPacket = AuthPacket.fromJson(packet.getBodyString());
            Logger.debug("AuthState rec: " + authPacket);
            // Closed before the controller acts, since the next state opens its own gateway
            // connection.
            connection.close();
            // The aid is stored before handleAuthResult runs, so it is kept whatever that method
            // decides.
            controller.setAid(authPacket.getAid());
            return controller.handleAuthResult(authPacket);
        } catch (IOException e) {
            controller.getInfo().reportException(e, "auth");
            return fail(RESULT_NETWORK_FAILED);
        } catch (JSONException e) {
            controller.getInfo().writeErrorLog(String.valueOf(14), AuthState.class.getName(), "process", e.getMessage());
            return fail(RESULT_NETWORK_FAILED);
        }
    }
}
