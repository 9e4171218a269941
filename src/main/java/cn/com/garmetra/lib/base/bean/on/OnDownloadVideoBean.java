/*
 * Carries one video id, which this class exposes only through a setter.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnDownloadVideoBean implements BaseModel {

    private String videoId;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
