/*
 * Event model holding the dislike status of a video as a string.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

public class OnDisLikeVideoBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 视频不喜欢埋点
     */
    private String dislikeStatus;

    public String getDislikeStatus() {
        // Null becomes an empty string, so receivers can compare the status without a null check.
        return dislikeStatus == null ? "" : dislikeStatus;
    }

    public void setDislikeStatus(String dislikeStatus) {
        this.dislikeStatus = dislikeStatus;
    }
}
