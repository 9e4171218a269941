/*
 * Holds a topic's id, name and use-user count, all strings with getter and setter pairs. The count
 * stays a string, so any numeric comparison needs parsing by the caller.
 */
package cn.com.garmetra.lib.base.bean.record;

import com.common.lib.model.BaseModel;

public class TopicInfoBean implements BaseModel {

    private String topicId;
    private String topicName;
    private String useUserCount;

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

    public String getUseUserCount() {
        return useUserCount;
    }

    public void setUseUserCount(String useUserCount) {
        this.useUserCount = useUserCount;
    }
}
