/*
 * Event model carrying an image key string used to locate an image.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

/**
 * 要根据key值找图片的位置图片
 * </p>
 *
 */
public class OnMessageImageBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 图片索引位置
     */
    private String imageKey;

    public String getImageKey() {
        // Null maps to an empty string, so callers never receive null from this getter.
        return imageKey == null ? "" : imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }
}
