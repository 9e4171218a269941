/*
 * Model holding the topic list from a search; the getter returns the stored list, which is null if
 * never set.
 */
package cn.com.garmetra.lib.base.bean;

import cn.com.garmetra.lib.base.bean.record.TopicInfoBean;

import com.common.lib.model.BaseModel;

import java.util.List;

public class SearchTopticBean implements BaseModel {

    private List<TopicInfoBean> topics;

    public void setTopics(List<TopicInfoBean> topics) {
        this.topics = topics;
    }

    public List<TopicInfoBean> getTopics() {
        return topics;
    }

}
