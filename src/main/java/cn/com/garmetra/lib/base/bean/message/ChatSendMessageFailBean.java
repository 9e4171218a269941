/*
 * Holds a message that failed to send as four strings: content, image, tuid and timestamp.
 * Content, image and timestamp have getter and setter pairs, while tuid has only a setter in this
 * class.
 */
package cn.com.garmetra.lib.base.bean.message;

import com.common.lib.model.BaseModel;

public class ChatSendMessageFailBean implements BaseModel {

    private String content;
    private String img;
    private String tuid;
    private String timestamp;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
