/*
 * Pairs a message id with its payload string as received from the server.
 */
package com.sina.push.spns.response;

import org.json.JSONObject;

/**
 * 一条推送消息：消息 id 和消息体（应用约定的 JSON 字符串）。
 */
public class PushMsgPacket {

    private final String msgID;
    private final String msgData;

    public PushMsgPacket(String msgID, String msgData) {
        this.msgID = msgID;
        this.msgData = msgData;
    }

    /**
     * {"msgid":"...","data":"..."}
     */
    public static PushMsgPacket fromJson(JSONObject object) {
        // A missing "msgid" or "data" becomes "", so an entry without an id gets an empty id
        // rather than null.
        return new PushMsgPacket(object.optString("msgid", ""), object.optString("data", ""));
    }

    public String getMsgID() {
        return msgID;
    }

    public String getMsgData() {
        return msgData;
    }
}
