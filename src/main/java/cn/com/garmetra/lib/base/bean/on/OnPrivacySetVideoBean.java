/*
 * Event model holding a video id and a private flag. The flag is stored as the string "1" or "0"
 * but read and written as a boolean.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class OnPrivacySetVideoBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String videoId;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isPrivacy() {
        // Robust hot-fix hook: when a loaded patch supports this method, its boolean result is
        // returned instead of running the code below.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 92, new Class[0], boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Only the string "1" counts as true, so a null or "0" value gives false; calling equals
        // on the literal avoids a null check.
        return "1".equals(this.isPrivacy);
    }

    public void setPrivacy(boolean isprivacy) {
        this.isPrivacy = isprivacy ? "1" : "0";
    }

    private String isPrivacy;
}
