/*
 * Wraps the sent message in a nested MessageData together with follow-status and has-replied
 * strings. There are two timestamps: the outer one is a string, while MessageData's is a long that
 * stays 0 until it is set.
 */
package cn.com.garmetra.lib.base.bean.message;

import com.common.lib.model.BaseModel;

/**
 * 发送私信接口返回的数据
 */
public class ChatSendMessageBean implements BaseModel {

    private MessageData data;
    /** 客户端发送时的时间戳 */
    private String timestamp;
    private String followStatus;
    private String hasReplied;

    public MessageData getData() {
        return data;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public String getHasReplied() {
        return hasReplied;
    }

    /**
     * Read-only message record holding id, content, image and time strings next to the numeric
     * timestamp; it also implements BaseModel.
     */
    public static class MessageData implements BaseModel {
        private String id;
        private String content;
        private String img;
        /** 服务端时间戳 */
        private long timestamp;
        private String time;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getImg() {
            return img;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTime() {
            return time;
        }
    }
}
