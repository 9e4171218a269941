/*
 * Receipt for one message, which toUploadMessage turns into a feedback frame. DataState sends it
 * with action "arrive", and PushMessageParser builds it from app data.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.socket.UploadMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用回传的一条消息回执（如点击），经长连接上报为 {"msgid":"...","action":"..."}。
 */
public class PushMessage {

    private final String id;
    private final String action;

    public PushMessage(String id, String action) {
        this.id = id;
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public UploadMessage toUploadMessage() {
        JSONObject object = new JSONObject();
        try {
            // Nulls become empty strings, so both keys are always sent: new PushMessage(null,
            // "click") gives {"msgid":"","action":"click"}.
            object.put("msgid", id == null ? "" : id);
            object.put("action", action == null ? "" : action);
        } catch (JSONException ignored) {
        }
        return new UploadMessage(UploadMessage.TYPE_FEEDBACK, object.toString().getBytes());
    }

    @Override
    public String toString() {
        return "PushMessage{id=" + id + ", action=" + action + "}";
    }
}
