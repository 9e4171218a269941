/*
 * Gson model for a qe match response: the BaseBean envelope plus a map from id to HitRes, whose
 * fields are a string response, a sysconf map and a conf map.
 */
package com.garlavio.gklibrary.bean;

import com.garlavio.gklibrary.api.BaseBean;

import java.util.Map;

public class QEItemBean extends BaseBean {

    public Map<String, HitRes> hit;

    public boolean isOk(){
        return code == 0;
    }

    public boolean isOkAndHasData(){
        return isOk() && hit != null && !hit.isEmpty();
    }

    @Override
    public String toString() {
        return "QEItemBean{" +
                "hit=" + hit +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

    public static class HitRes {
        /**
         * HitCache sets this to the map key for each entry it keeps.
         */
        public String id;
        public Map<String, String> sysconf;
        /**
         * HitCache skips any entry where this or sysconf is null.
         */
        public String hitresp;
        public Map<String, String> conf;

        @Override
        public String toString() {
            return "HitRes{" +
                    "id='" + id + '\'' +
                    ", sysconf=" + sysconf +
                    ", hitresp='" + hitresp + '\'' +
                    ", conf=" + conf +
                    '}';
        }
    }
}
