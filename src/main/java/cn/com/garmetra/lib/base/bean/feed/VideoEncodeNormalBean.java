/*
 * Carries a single play URL string that can only be read through its getter.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

public class VideoEncodeNormalBean implements BaseModel {

    private String playUrl;

    public String getPlayUrl() {
        return playUrl;
    }
}
