/*
 * Carries one music id, which this class only lets callers set.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnDeleteMusicBean implements BaseModel {

    private String musicId;

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }
}
