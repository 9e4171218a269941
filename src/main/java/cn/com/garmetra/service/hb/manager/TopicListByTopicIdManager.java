/*
 * Loads the video pages of a topic in a chosen sort order. It answers from the held list through
 * tryPlayCached when possible, and otherwise requests the page with cursor, topicId and sortType.
 */
package cn.com.garmetra.service.hb.manager;

import cn.com.garmetra.lib.base.service.ITopicListByTopicIdService;
import cn.com.garmetra.service.hb.request.TopicVideoListRequest;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/hb_service/topic_list_by_topicId_service")
public class TopicListByTopicIdManager extends VideoListManager implements ITopicListByTopicIdService {

    @Override
    public void loadVideoPage(String path, String cursor, String topicId, String sortType) {
        if (tryPlayCached(path, cursor)) {
            return;
        }
        // Goes through loadTopicVideoList because this endpoint replies with
        // VideoTopicListDataBean, whose start video is merged in front of the page before
        // handling.
        loadTopicVideoList(path, cursor, new TopicVideoListRequest(cursor, topicId, sortType));
    }

    /**
     * Does nothing; topic lists load only through the loadVideoPage that carries sortType.
     */
    @Override
    public void loadVideoPage(String path, String cursor, String topicId) {

    }
}
