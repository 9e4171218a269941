/*
 * Holds a music item's id, name and owner id as strings, each exposed only through a getter.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

public class MusicBean implements BaseModel {

    private String musicId;
    private String musicName;
    private String ownerId;

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getOwnerId() {
        return ownerId;
    }
}
