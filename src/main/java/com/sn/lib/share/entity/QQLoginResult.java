/*
 * Holds a QQ login response; only pfkey is exposed, and toString prints every field.
 */
package com.sn.lib.share.entity;

public final class QQLoginResult {

    private int    ret;
    private String pay_token;
    private String pf;
    private String expires_in;
    private String openid;
    private String pfkey;
    private String msg;
    private String access_token;

    /**
     * QQShareHelper.buildThirdInfo passes this value as the unionId argument of
     * ThirdInfo.createQq.
     */
    public String getPfkey() {
        return pfkey;
    }

    @Override
    public String toString() {
        return "QQLoginResultEntity{" +
                "ret=" + ret +
                ", pay_token='" + pay_token + '\'' +
                ", pf='" + pf + '\'' +
                ", expires_in='" + expires_in + '\'' +
                ", openid='" + openid + '\'' +
                ", pfkey='" + pfkey + '\'' +
                ", msg='" + msg + '\'' +
                ", access_token='" + access_token + '\'' +
                '}';
    }
}
