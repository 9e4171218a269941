/*
 * Carries a user's authUid, nickname and avatar strings. The class provides only setters, so its
 * own methods never read these values back.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnUserInfoChangedBean implements BaseModel {

    private String authUid;
    private String nickname;
    private String avatar;

    public void setAuthUid(String authUid) {
        this.authUid = authUid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
