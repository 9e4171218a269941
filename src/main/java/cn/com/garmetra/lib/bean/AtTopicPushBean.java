/*
 * Describes one topic tag or one user mention attached to a published video or comment, with its
 * start and end in the text. The type field says which group of fields is meant; the setters do
 * not enforce it, so topic and user fields can hold values at the same time.
 */
package cn.com.garmetra.lib.bean;

import com.common.lib.model.BaseModel;

/**
 * 发布视频、评论时提交的话题和 @ 信息（extraInfo）
 */
public class AtTopicPushBean implements BaseModel {

    /** "1" 话题，"0" @用户 */
    private String type;
    /**
     * Topic fields are the ones read when type marks a topic.
     */
    private String topicId;
    private String topicName;
    /**
     * User fields are the ones read when type marks a mention.
     */
    private String atUserId;
    private String atUserNick;
    /**
     * Start and end are kept as strings, like the rest, and must be parsed by whoever uses them.
     */
    private String start;
    private String end;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getAtUserId() {
        return atUserId;
    }

    public void setAtUserId(String atUserId) {
        this.atUserId = atUserId;
    }

    public String getAtUserNick() {
        return atUserNick;
    }

    public void setAtUserNick(String atUserNick) {
        this.atUserNick = atUserNick;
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
