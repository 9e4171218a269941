/*
 * Pairs an image URL with a float percent. percent reads 0.0 until it is set, and this class
 * places no bounds on its value.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnDownloadImageBean implements BaseModel {

    private String imageUrl;
    private float percent;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }
}
