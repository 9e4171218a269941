/*
 * Holds a user's authUid, nickname, avatar and biuId strings. There are no setters, so nothing in
 * this class changes the values.
 */
package cn.com.garmetra.lib.base.bean.user;

import com.common.lib.model.BaseModel;

public class UserInfoBean implements BaseModel {

    private String authUid;
    private String nickname;
    private String avatar;
    private String biuId;

    public String getAuthUid() {
        return authUid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBiuId() {
        return biuId;
    }
}
