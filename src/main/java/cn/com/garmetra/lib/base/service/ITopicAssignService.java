package cn.com.garmetra.lib.base.service;

import com.sina.sngrape.service.IService;

/**
 * 话题标签分类接口服务
 *
 */
public interface ITopicAssignService extends IService {

    /**
     * 分配话题(添加话题)
     */
    void loadFollowingList(String videoPath, String title, String topicId);

    /**
     * 去掉话题
     * @param videoPath 视频路径
     * @param title 视频标题
     * @param topicId 话题id
     */
    void loadRecentChats(String videoPath, String title, String topicId);

    /**
     * 更新话题
     * @param videoPath 视频路径
     * @param title 视频标题
     * @param topicId 话题id
     */
    void searchUsers(String videoPath, String title, String topicId);
}
