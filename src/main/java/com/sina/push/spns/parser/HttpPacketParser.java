/*
 * Turns the message-pull response string into an HttpPushMsgPacket and wraps JSON errors in
 * PushException.
 */
package com.sina.push.spns.parser;

import com.sina.push.spns.exception.PushException;
import com.sina.push.spns.response.HttpPushMsgPacket;
import com.sina.push.spns.response.PushMsgPacket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 sc_get_msgs 的响应：
 * {"result":0,"connect_type":1,"reconnect_wait":300,"msgs":[{"msgid":"...","data":"..."}]}
 */
public class HttpPacketParser {

    private HttpPacketParser() {
    }

    public static HttpPushMsgPacket parse(String response) throws PushException {
        // Null and "" are rejected here, before they reach JSONObject.
        if (response == null || response.length() == 0) {
            throw new PushException("empty response");
        }
        try {
            JSONObject object = new JSONObject(response);
            List<PushMsgPacket> messages = new ArrayList<PushMsgPacket>();
            JSONArray array = object.optJSONArray("msgs");
            // A missing or non-array "msgs" leaves the list empty, and array entries that are not
            // objects are skipped instead of failing the whole response.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        messages.add(PushMsgPacket.fromJson(item));
                    }
                }
            }
            // Absent fields take defaults of result -1, connect type 0 and wait 0, so {"result":0}
            // parses to result 0, connect type 0, wait 0 and no messages.
            return new HttpPushMsgPacket(object.optInt("result", -1), object.optInt("connect_type", 0),
                    object.optInt("reconnect_wait", 0), messages);
        } catch (JSONException e) {
            throw new PushException("bad http push response: " + e.getMessage(), e);
        }
    }
}
