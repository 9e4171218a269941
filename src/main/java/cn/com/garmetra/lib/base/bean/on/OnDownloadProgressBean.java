/*
 * Pairs a video id with a progress tip string, each with a getter and setter; both read null until
 * assigned.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnDownloadProgressBean implements BaseModel {

    private String videoId;
    private String progressTip;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getProgressTip() {
        return progressTip;
    }

    public void setProgressTip(String progressTip) {
        this.progressTip = progressTip;
    }
}
