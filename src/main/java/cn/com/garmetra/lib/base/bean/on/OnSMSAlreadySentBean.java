/*
 * Holds one SMS token string, stored and returned unchanged by its setter and getter.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnSMSAlreadySentBean implements BaseModel {

    private String smsToken;

    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }
}
