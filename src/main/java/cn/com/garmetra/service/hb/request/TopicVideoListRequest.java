/*
 * Describes the call to v1/video/listbytopicid with topicId, sortType and cursor parameters.
 * Unlike the other requests, its reply is a VideoTopicListDataBean, which loadTopicVideoList
 * converts before handling.
 */
package cn.com.garmetra.service.hb.request;

import cn.com.garmetra.lib.base.bean.feed.VideoTopicListDataBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class TopicVideoListRequest extends BaseApi<VideoTopicListDataBean> {

    public TopicVideoListRequest(String cursor, String topicId,String sortType) {
        super(VideoTopicListDataBean.class);
        addParam("topicId", topicId);
        addParam("sortType",sortType);
        addParam("cursor", cursor);
    }

    @Override
    public String getPath() {
        return "v1/video/listbytopicid";
    }
}
