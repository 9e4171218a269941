/*
 * Describes a feed author by nickname, image, user id, focus flag and cos name, all kept as
 * strings with plain accessors and a readable toString.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

public class AuthorBean implements BaseModel {
    private String nick;
    private String image;
    private String uid;
    /**
     * Kept as a string rather than a boolean, so whatever value the data carries is stored as is.
     */
    private String isFocus;
    private String cosName;

    public String getIsFocus() {
        return isFocus;
    }

    public void setIsFocus(String isFocus) {
        this.isFocus = isFocus;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCosName() {
        return cosName;
    }

    public void setCosName(String cosName) {
        this.cosName = cosName;
    }

    @Override
    public String toString() {
        // Wraps each field in single quotes; a null field prints as the text null inside them, for
        // example uid='null'.
        return "AuthorBean{" +
                "nick='" + nick + '\'' +
                ", image='" + image + '\'' +
                ", uid='" + uid + '\'' +
                ", isFocus='" + isFocus + '\'' +
                ", cosName='" + cosName + '\'' +
                '}';
    }
}
