/*
 * Pairs a music id with a willOpenPage string, each with a getter and setter. The page value is
 * stored as a string and is not interpreted in this class.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnMusicPublishedBean implements BaseModel {

    private String musicId;
    private String willOpenPage;

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getWillOpenPage() {
        return willOpenPage;
    }

    public void setWillOpenPage(String willOpenPage) {
        this.willOpenPage = willOpenPage;
    }
}
