/*
 * Decodes a byte payload as UTF-8 JSON into a PushMessage on each parse call; failures are logged
 * and yield null.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.storage.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析应用发来的业务数据（BusinessDataMessage，UTF-8 JSON：{"msgid":"...","action":"click"}）。
 */
public class PushMessageParser {

    private final byte[] data;

    public PushMessageParser(byte[] data) {
        this.data = data;
    }

    /**
     * 数据为空或不是 JSON 时返回 null。
     */
    public PushMessage parse() {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(new String(data, "UTF-8"));
            // Missing keys take defaults: {"msgid":"7"} parses to id "7" with action "click", and
            // {} parses to an empty id with "click".
            return new PushMessage(object.optString("msgid", ""), object.optString("action", "click"));
        } catch (JSONException e) {
            Logger.warn("PushMessageParser: " + e.getMessage());
        } catch (java.io.UnsupportedEncodingException e) {
            Logger.warn("PushMessageParser: " + e.getMessage());
        }
        return null;
    }
}
