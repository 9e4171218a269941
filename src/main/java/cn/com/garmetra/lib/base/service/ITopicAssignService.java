package cn.com.garmetra.lib.base.service;

import com.sina.sngrape.service.IService;

/**
 * @ 用户列表服务(关注、最近聊天、搜索)
 *
 */
public interface ITopicAssignService extends IService {

    /**
     * 获取关注列表
     */
    void loadFollowingList(String tag, String userId, String cursor);

    /**
     * 获取最近聊天列表
     */
    void loadRecentChats(String tag, String userId, String cursor);

    /**
     * 搜索用户
     */
    void searchUsers(String tag, String userId, String cursor);
}
