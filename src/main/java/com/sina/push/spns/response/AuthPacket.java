/*
 * Holds the long-connection auth reply parsed from JSON. Its values are set only in fromJson and
 * read through the getters.
 */
package com.sina.push.spns.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长连接鉴权结果：result 为 0 时带回 aid 和网关地址；17 表示 gdid 失效。
 */
public class AuthPacket {

    private int result;
    private String aid;
    private String gatewayIp;
    private int gatewayPort;

    /**
     * {"result":0,"aid":"...","gateway_ip":"...","gateway_port":8080}
     */
    public static AuthPacket fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        AuthPacket packet = new AuthPacket();
        packet.result = object.optInt("result", -1);
        packet.aid = object.optString("aid", "");
        packet.gatewayIp = object.optString("gateway_ip", "");
        packet.gatewayPort = object.optInt("gateway_port", 0);
        return packet;
    }

    public int getResult() {
        return result;
    }

    public String getAid() {
        return aid;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public int getGatewayPort() {
        return gatewayPort;
    }

    @Override
    public String toString() {
        return "AuthPacket{result=" + result + ", aid=" + aid + ", gateway=" + gatewayIp + ":" + gatewayPort + "}";
    }
}
