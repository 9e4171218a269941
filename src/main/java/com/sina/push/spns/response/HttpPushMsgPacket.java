/*
 * Holds the status, connect type and retry wait from one HTTP pull, together with the messages it
 * carried.
 */
package com.sina.push.spns.response;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP 拉取消息的结果。result：0 成功，1 需要重试；connectType：1 改用长连接，2 长连接和 HTTP 并用，
 * 0 只用 HTTP；reconnectWait：下次拉取的间隔（秒）。
 */
public class HttpPushMsgPacket {

    private final int result;
    private final int connectType;
    private final int reconnectWait;
    private final List<PushMsgPacket> pushMsgList;

    public HttpPushMsgPacket(int result, int connectType, int reconnectWait, List<PushMsgPacket> pushMsgList) {
        this.result = result;
        this.connectType = connectType;
        this.reconnectWait = reconnectWait;
        // Null becomes an empty list so getMessageCount and toString can call size() without a
        // check. A non-null list is stored without copying, so later changes to it show through
        // getPushMsgList.
        this.pushMsgList = pushMsgList == null ? new ArrayList<PushMsgPacket>() : pushMsgList;
    }

    public int getResult() {
        return result;
    }

    public int getConnectType() {
        return connectType;
    }

    public int getReconnectWait() {
        return reconnectWait;
    }

    public List<PushMsgPacket> getPushMsgList() {
        return pushMsgList;
    }

    /**
     * Returns 0 when the response carried no messages.
     */
    public int getMessageCount() {
        return pushMsgList.size();
    }

    @Override
    public String toString() {
        return "HttpPushMsgPacket{result=" + result + ", connectType=" + connectType
                + ", reconnectWait=" + reconnectWait + ", messages=" + pushMsgList.size() + "}";
    }
}
