/*
 * Holds a music tag's id, name and icon strings, each returned unchanged by its own getter.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

public class MusicTagBean implements BaseModel {

    private String id;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
