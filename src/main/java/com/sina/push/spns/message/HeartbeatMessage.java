/*
 * Builds the heartbeat frame for the long connection: the aid and the numeric appid are serialized
 * to JSON and wrapped as a heartbeat UploadMessage.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.socket.UploadMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长连接心跳，正文 {"aid":"...","appid":...}。
 */
public class HeartbeatMessage {

    private final String aid;
    private final int appId;

    public HeartbeatMessage(String aid, int appId) {
        this.aid = aid;
        this.appId = appId;
    }

    public UploadMessage toUploadMessage() {
        JSONObject object = new JSONObject();
        try {
            // A null aid is sent as an empty string, so the key is always present.
            object.put("aid", aid == null ? "" : aid);
            object.put("appid", appId);
        } catch (JSONException ignored) {
        }
        return new UploadMessage(UploadMessage.TYPE_HEARTBEAT, object.toString().getBytes());
    }

    @Override
    public String toString() {
        return "HeartbeatMessage{aid=" + aid + ", appid=" + appId + "}";
    }
}
