/*
 * Entry state of the push state machine. It checks its preconditions in order (enable flag, appid,
 * interrupt, network), and if all pass it opens a socket to the auth server and moves to
 * AuthState.
 */
package com.sina.push.spns.connection.state;

import android.text.TextUtils;

import com.sina.push.spns.connection.SocketPushController;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.socket.SocketConnection;
import com.sina.push.spns.storage.Logger;
import com.sina.push.spns.storage.PushConfig;

import java.io.IOException;

/**
 * 空闲：连上鉴权服务器后进入 AuthState。
 */
public class IdleState extends PushState {

    static final String AUTH_HOST = "api.pushservice.example";
    static final int AUTH_PORT = 8080;
    /**
     * Read timeout in ms for the short auth exchange, 20 s.
     */
    private static final int AUTH_READ_TIMEOUT = 20000;

    public IdleState(SocketPushController controller) {
        super(controller);
    }

    @Override
    public int process() {
        PushConfig config = controller.getConfig();
        if (!config.isPushServiceEnabled()) {
            // The first four checks return without touching any connection or state, so the
            // machine stays idle and the returned code tells the caller why.
            return RESULT_DISABLED;
        }
        if (TextUtils.isEmpty(config.getAppId())) {
            return RESULT_NO_APPID;
        }
        if (Thread.currentThread().isInterrupted()) {
            return RESULT_INTERRUPTED;
        }
        if (NetworkState.refresh(controller.getService().getApplicationContext()) == NetworkState.NetworkType.NONE) {
            Logger.debug("IdleState: no network");
            return RESULT_NETWORK_FAILED;
        }
        try {
            SocketConnection connection = new SocketConnection(AUTH_HOST, AUTH_PORT, AUTH_READ_TIMEOUT, config);
            // The controller owns the connection from here; AuthState reads it and then closes it.
            controller.setConnection(connection);
            controller.setCurrentState(controller.getAuthState());
            return RESULT_OK;
        } catch (IOException e) {
            Logger.debug("IdleState connect failed: " + e.getMessage());
            controller.getInfo().reportException(e, AUTH_HOST + ":" + AUTH_PORT);
            return fail(RESULT_NETWORK_FAILED);
        }
    }
}
