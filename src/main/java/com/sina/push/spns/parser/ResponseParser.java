/*
 * Checks raw push-interface responses for a server error and reads the log-switch reply.
 */
package com.sina.push.spns.parser;

import com.sina.push.spns.exception.PushException;
import com.sina.push.spns.exception.PushServiceException;
import com.sina.push.spns.response.LoggablePacket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接口通用响应解析。出错的响应形如 {"errno":..., "errmsg":"..."}。
 */
public class ResponseParser {

    private ResponseParser() {
    }

    /**
     * 响应带 errno 时抛出 PushServiceException；不是 JSON 的响应交给后面的解析去报错。
     */
    public static void checkResponse(String response) throws PushServiceException {
        if (response == null) {
            throw new PushServiceException(-1, "empty response");
        }
        try {
            JSONObject object = new JSONObject(response);
            // The presence of the key decides, not its value: {"errno":0} also throws, with code
            // 0, and a missing errmsg becomes "".
            if (object.has("errno")) {
                throw new PushServiceException(object.optInt("errno", -1), object.optString("errmsg", ""));
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * {"open":1}
     */
    public static LoggablePacket parseLoggablePacket(String response) throws PushException {
        try {
            // A missing "open" gives -1, which is neither 1 nor 0.
            return new LoggablePacket(new JSONObject(response).optInt("open", -1));
        } catch (JSONException e) {
            throw new PushException("bad log_get response: " + e.getMessage(), e);
        }
    }
}
