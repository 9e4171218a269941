/*
 * Holds one user that can be mentioned, as shown in a mention list, together with that mention's
 * position in the input text. Every field is a plain String with no parsing or checks, and
 * Serializable lets the whole object be written with Java serialization.
 */
package cn.com.garmetra.lib.bean;

import com.common.lib.model.BaseModel;

import java.io.Serializable;

/**
 * 可 @ 的用户
 */
public class AtItemBean implements BaseModel, Serializable {

    private String uid;
    private String nick;
    private String image;
    /**
     * Free text shown with the user; nothing here limits its length or content.
     */
    private String description;
    /** "1" 为分组标题 */
    private String flag;
    /** @ 在输入框中的起始位置 */
    private String start;
    /**
     * Paired with start; stored as text, so callers must parse both before using them as
     * positions.
     */
    private String end;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
