/*
 * Keeps the error-send sample value as a raw string and returns it as an int, parsing it with
 * NumberUtils on every read.
 */
package cn.com.garmetra.module.user.account.bean;

import com.sn.lib.utils.NumberUtils;

public class NewsAccountConfig {

    private String errorSendSample;

    public int getErrorSendSample() {
        return NumberUtils.parseInt(errorSendSample);
    }

    public void setErrorSendSample(String errorSendSample) {
        this.errorSendSample = errorSendSample;
    }
}
