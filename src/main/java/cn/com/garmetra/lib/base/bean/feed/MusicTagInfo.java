/*
 * Model wrapping a list of music tags whose getter never returns null.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class MusicTagInfo implements BaseModel {
    private List<MusicTagBean> list;

    public List<MusicTagBean> getTagInfos() {
        // An unset list yields a fresh empty list, so additions to it are not stored back in this
        // object.
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public void setTagInfos(List<MusicTagBean> list) {
        this.list = list;
    }

}
