/*
 * Event model pairing a video id with a boolean private flag.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

/**
 * 是否设置私密
 * </p>
 *
 */
public class OnPrivacySetClickBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 是否私密
     */
    private boolean isPrivacy;

    /**
     * 视频ID
     */
    private String videoId;

    /**
     * Reads false when never set; the isPrivacy and setPrivacy pair exposes the flag as a bean
     * property named privacy.
     */
    public boolean isPrivacy() {
        return isPrivacy;
    }

    public void setPrivacy(boolean privacy) {
        isPrivacy = privacy;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
