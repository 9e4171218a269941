/*
 * Base of the socket push states: each state holds the shared controller, performs one step in
 * process, and uses fail to reset after errors.
 */
package com.sina.push.spns.connection.state;

import com.sina.push.spns.connection.SocketPushController;

/**
 * 长连接状态机的一个状态。process() 做完本状态的一步并切换 controller 的当前状态，返回值：
 * 0 成功；17 gdid 失效；33 鉴权失败；34 缺少 appid；48 网络失败（稍后重试）；49 推送已关闭；64 被中断。
 */
public abstract class PushState {

    public static final int RESULT_OK = 0;
    public static final int RESULT_GDID_INVALID = 17;
    public static final int RESULT_AUTH_FAILED = 33;
    public static final int RESULT_NO_APPID = 34;
    public static final int RESULT_NETWORK_FAILED = 48;
    public static final int RESULT_DISABLED = 49;
    public static final int RESULT_INTERRUPTED = 64;

    /**
     * Shared by all states, which switch the controller's current state among themselves.
     */
    protected final SocketPushController controller;

    public PushState(SocketPushController controller) {
        this.controller = controller;
    }

    public abstract int process();

    /**
     * 出错时关闭连接并回到空闲状态。
     */
    protected int fail(int result) {
        // The null check covers failures that happen before any connection was set; the given code
        // is returned unchanged.
        if (controller.getConnection() != null) {
            controller.getConnection().close();
        }
        controller.setCurrentState(controller.getIdleState());
        return result;
    }
}
