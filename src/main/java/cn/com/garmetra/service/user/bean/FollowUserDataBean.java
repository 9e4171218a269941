/*
 * Response model for the follow action, holding a single string follow status as returned by the
 * server.
 */
package cn.com.garmetra.service.user.bean;

import com.common.lib.model.BaseModel;

public class FollowUserDataBean implements BaseModel {
    /**
     * 是否已关注对方
     */
    private String followStatus;

    public String getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }
}
