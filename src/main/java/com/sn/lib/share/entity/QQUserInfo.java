/*
 * Holds a QQ user profile that QQShareHelper fills by parsing the SDK result's JSON with Gson,
 * which matches these snake_case field names to the JSON keys by default; three getters feed
 * ThirdInfo.
 */
package com.sn.lib.share.entity;

public final class QQUserInfo {

    private String is_yellow_year_vip;
    private int    ret;
    private String figureurl_qq_1;
    private String figureurl_qq_2;
    /**
     * Passed unchanged as the ThirdInfo nickname.
     */
    private String nickname;
    private String yellow_vip_level;
    private String msg;
    private String figureurl_1;
    private String vip;
    private String level;
    private String figureurl_2;
    private String is_yellow_vip;
    private String gender;
    private String figureurl;

    /**
     * Used as the avatar in QQShareHelper.buildThirdInfo.
     */
    public String getFigureurlQq2() {
        return figureurl_qq_2;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Expected in Chinese; ShareUtils.mapMaleFromChinese turns only the exact male character into
     * "M" and anything else, including null, into "F".
     */
    public String getGender() {
        return gender;
    }

    @Override
    public String toString() {
        return "QQInfoEntity{" +
                "is_yellow_year_vip='" + is_yellow_year_vip + '\'' +
                ", ret=" + ret +
                ", figureurl_qq_1='" + figureurl_qq_1 + '\'' +
                ", figureurl_qq_2='" + figureurl_qq_2 + '\'' +
                ", nickname='" + nickname + '\'' +
                ", yellow_vip_level='" + yellow_vip_level + '\'' +
                ", msg='" + msg + '\'' +
                ", figureurl_1='" + figureurl_1 + '\'' +
                ", vip='" + vip + '\'' +
                ", level='" + level + '\'' +
                ", figureurl_2='" + figureurl_2 + '\'' +
                ", is_yellow_vip='" + is_yellow_vip + '\'' +
                ", gender='" + gender + '\'' +
                ", figureurl='" + figureurl + '\'' +
                '}';
    }
}
