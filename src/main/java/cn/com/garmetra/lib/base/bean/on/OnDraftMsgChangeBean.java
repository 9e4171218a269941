/*
 * Event model reporting whether draft data exists, together with an image string.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

/**
 * 草稿箱消息改变
 * </p>
 *
 */
public class OnDraftMsgChangeBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Defaults to false; the setter drops the "is" prefix, following the usual bean naming for
     * boolean properties.
     */
    private boolean isHaveDraftData;
    /**
     * Image string, null when not set.
     */
    private String img;

    public boolean isHaveDraftData() {
        return isHaveDraftData;
    }

    public void setHaveDraftData(boolean haveDraftData) {
        isHaveDraftData = haveDraftData;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
