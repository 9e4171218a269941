/*
 * Describes one topic or @ entry with seven string fields, all read-only. type decides which of
 * the two id and name pairs applies.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

/**
 * 视频标题中的话题（#）和 @ 信息，字段与发布时提交的 extraInfo 一致
 */
public class TopicBean implements BaseModel {

    /** "1" 话题，"0" @用户 */
    private String type;
    private String topicId;
    private String topicName;
    private String atUserId;
    private String atUserNick;
    /**
     * start and end are strings as well, so callers must parse them before using them as numbers.
     */
    private String start;
    private String end;

    public String getType() {
        return type;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getAtUserId() {
        return atUserId;
    }

    public String getAtUserNick() {
        return atUserNick;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
