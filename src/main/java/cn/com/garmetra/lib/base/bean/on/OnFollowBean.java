/*
 * Carries a follow event as three strings: authUid, action and isFromNet. authUid and action have
 * getters and setters, while isFromNet can only be set here.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnFollowBean implements BaseModel {

    private String authUid;
    /** "0" 取消关注，其它为关注 */
    private String action;
    private String isFromNet;

    public String getAuthUid() {
        return authUid;
    }

    public void setAuthUid(String authUid) {
        this.authUid = authUid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setIsFromNet(String isFromNet) {
        this.isFromNet = isFromNet;
    }
}
