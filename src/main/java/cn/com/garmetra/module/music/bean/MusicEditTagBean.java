/*
 * Plain data holder for a tag with an id, a name, an icon and a selected flag, and it implements
 * BaseModel. It has no logic beyond setting and reading its fields.
 */
package cn.com.garmetra.module.music.bean;

import com.common.lib.model.BaseModel;

public class MusicEditTagBean implements BaseModel {

    private String id;
    private String name;
    private String icon;
    /**
     * False until setSelect is called, and read back through isSelect.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
