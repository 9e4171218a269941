/*
 * Describes one upstream frame as a type code and an unencrypted body for SocketConnection.send.
 */
package com.sina.push.spns.socket;

/**
 * 客户端经长连接发给服务器的一帧：1 字节类型 + 正文。正文由 SocketConnection 加密、加长度头后发送。
 */
public class UploadMessage {

    /** 鉴权请求 */
    public static final int TYPE_AUTH = 1;
    /** 心跳 */
    public static final int TYPE_HEARTBEAT = 2;
    /** 消息点击/到达回执 */
    public static final int TYPE_FEEDBACK = 3;
    /** 业务数据上行 */
    public static final int TYPE_BUSINESS = 4;
    /** 登录网关 */
    public static final int TYPE_BIND = 5;

    private final int type;
    private final byte[] body;

    public UploadMessage(int type, byte[] body) {
        this.type = type;
        // A null body becomes an empty array, so send writes a frame of length 0 instead of
        // failing.
        this.body = body == null ? new byte[0] : body;
    }

    public int getType() {
        return type;
    }

    public byte[] getBody() {
        return body;
    }
}
