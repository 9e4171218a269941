/*
 * Carries a praise event as a video id and an action string. The getters and setters store and
 * return both values unchanged and do not check the action.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnPraiseBean implements BaseModel {

    private String videoId;
    /** "1" 点赞，"0" 取消点赞 */
    private String action;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
