/*
 * Holds a single music id string, exposed through a matching getter and setter.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnDeleteMusicKeyClickBean implements BaseModel {

    private String musicId;

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }
}
