/*
 * Carries a comment deletion as a video id, a toMid, an int status and a message, each with a
 * getter and setter. status is a primitive, so it reads 0 until set, while the three strings read
 * null.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnCommentDeleteSuccessBean implements BaseModel {

    private String videoId;
    private String toMid;
    private int status;
    private String msg;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getToMid() {
        return toMid;
    }

    public void setToMid(String toMid) {
        this.toMid = toMid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
