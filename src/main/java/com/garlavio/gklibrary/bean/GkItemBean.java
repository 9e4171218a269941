/*
 * Gson model for a gk match response: the BaseBean envelope plus a map from id to HitRes. Each
 * HitRes wraps a Res holding the boolean result and a sysconf string map. HitCache reads sysconf's
 * "launch" entry to decide when a hit is published.
 */
package com.garlavio.gklibrary.bean;

import com.google.gson.annotations.SerializedName;
import com.garlavio.gklibrary.api.BaseBean;

import java.util.Map;

public class GkItemBean extends BaseBean {

    public boolean isOk(){
        return code == 0;
    }

    /**
     * GkMatchRequest drops the response unless this holds, so an empty hit map is treated like an
     * error code.
     */
    public boolean isOkAndHasData(){
        return isOk() && hit != null && !hit.isEmpty();
    }

    public Map<String, HitRes> hit;

    public static class HitRes {
        @SerializedName(value = "rs")
        public Res response;
        public String reason;
        public String id;

        @Override
        public String toString() {
            return "HitRes{" +
                    "response=" + response +
                    ", reason='" + reason + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    public static class Res {
        @SerializedName(value = "resp")
        public boolean result;
        public Map<String, String> sysconf;

        @Override
        public String toString() {
            return "Res{" +
                    "result=" + result +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "GkItemBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", hit=" + hit +
                '}';
    }
}
