/*
 * Event model carrying the image key of a cover for an edited sound.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

/**
 * 编辑声音封面
 * </p>
 *
 */
public class OnMusicEditCoverBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 封面图片索引位置
     */
    private String imageKey;

    public String getImageKey() {
        // Null maps to an empty string, so callers never get null from this getter.
        return imageKey == null ? "" : imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }
}
