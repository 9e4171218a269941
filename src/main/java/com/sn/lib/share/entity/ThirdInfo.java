/*
 * Normalises a third-party login profile from QQ, WeChat or Weibo into common fields plus the raw
 * platform object. Construction goes only through the three static factories, each of which fills
 * the shared fields, tags platform with a fixed name and attaches its own raw info, leaving the
 * other two raw fields null. The setters stay public, so a caller can still change platform or
 * attach another raw object afterwards.
 */
package com.sn.lib.share.entity;

public final class ThirdInfo {

    private String unionId;
    private String openId;
    private String nickname;
    private String sex;
    private String avatar;
    private String platform;

    private QQUserInfo qqInfo;
    private WXUserInfo wxInfo;
    private WBUserInfo wbInfo;

    /**
     * Private so that instances come only from the factories below.
     */
    private ThirdInfo(String unionId, String openId, String nickname, String sex, String avatar) {
        this.unionId  = unionId;
        this.openId   = openId;
        this.nickname = nickname;
        this.sex      = sex;
        this.avatar   = avatar;
    }


    /**
     * Example: createQq(a, b, c, "M", d, info) yields platform "QQ" and qqInfo info, with wxInfo
     * and wbInfo null.
     */
    public static ThirdInfo createQq(String unionId, String openId, String nickname, String sex,
                                     String avatar, QQUserInfo qqInfo) {
        final ThirdInfo info = new ThirdInfo(unionId, openId, nickname, sex, avatar);
        info.setPlatform("QQ");
        info.setQqInfo(qqInfo);
        return info;
    }

    public static ThirdInfo createWechat(String unionId, String openId, String nickname,
                                         String sex,
                                         String avatar, WXUserInfo wxInfo) {
        final ThirdInfo info = new ThirdInfo(unionId, openId, nickname, sex, avatar);
        info.setPlatform("WECHAT");
        info.setWxInfo(wxInfo);
        return info;
    }

    public static ThirdInfo createWeibo(String unionId, String openId, String nickname, String sex,
                                        String avatar, WBUserInfo wbInfo) {
        final ThirdInfo info = new ThirdInfo(unionId, openId, nickname, sex, avatar);
        info.setPlatform("WEIBO");
        info.setWbInfo(wbInfo);
        return info;
    }


    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setQqInfo(QQUserInfo qqInfo) {
        this.qqInfo = qqInfo;
    }

    public void setWxInfo(WXUserInfo wxInfo) {
        this.wxInfo = wxInfo;
    }

    public void setWbInfo(WBUserInfo wbInfo) {
        this.wbInfo = wbInfo;
    }

    /**
     * Nested raw objects are printed through their own toString, null ones as "null".
     */
    @Override
    public String toString() {
        return "ThirdInfoEntity{" +
                "unionId='" + unionId + '\'' +
                ", openId='" + openId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex='" + sex + '\'' +
                ", avatar='" + avatar + '\'' +
                ", platform='" + platform + '\'' +
                ", qqInfo=" + qqInfo +
                ", wxInfo=" + wxInfo +
                ", wbInfo=" + wbInfo +
                '}';
    }


}
