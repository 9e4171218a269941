/*
 * Parses a push message body into an id plus an Extra of display fields. fromJson reads the id and
 * hands the nested object to Extra.fromJson; the getters then expose the result, and there are no
 * setters.
 */
package com.sina.push;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条推送的数据。各通道下发的消息体都是同一段 JSON：
 * {"id":"消息id","extra":{"title":"","content":"","picUrl":"","layoutStyle":0,"sound":"","route":""}}
 */
public class PushData {

    private String id;
    private Extra extra;

    /**
     * Used by fromJson, which fills the fields directly.
     */
    public PushData() {
    }

    public PushData(String id, Extra extra) {
        this.id = id;
        this.extra = extra;
    }

    /**
     * 解析消息体；空串或非法 JSON 返回 null。缺少 extra 时给一个空的 Extra，调用方不必判空。
     */
    public static PushData fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            PushData data = new PushData();
            // A missing id becomes an empty string, not null.
            data.id = object.optString("id", "");
            data.extra = Extra.fromJson(object.optJSONObject("extra"));
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public Extra getExtra() {
        return extra;
    }

    public static class Extra {

        private String title;
        private String content;
        private String picUrl;
        private int layoutStyle;
        private String sound;
        private String route;

        /**
         * A null object, which optJSONObject gives when "extra" is absent or not an object, leaves
         * every string null and layoutStyle 0. Otherwise each missing key falls back to "" or 0,
         * so {"title":"t"} yields title "t" and empty strings for the rest.
         */
        static Extra fromJson(JSONObject object) {
            Extra extra = new Extra();
            if (object != null) {
                extra.title = object.optString("title", "");
                extra.content = object.optString("content", "");
                extra.picUrl = object.optString("picUrl", "");
                extra.layoutStyle = object.optInt("layoutStyle", 0);
                extra.sound = object.optString("sound", "");
                extra.route = object.optString("route", "");
            }
            return extra;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public int getLayoutStyle() {
            return layoutStyle;
        }

        public String getSound() {
            return sound;
        }

        public String getRoute() {
            return route;
        }
    }
}
