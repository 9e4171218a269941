package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;

import com.sina.sngrape.service.IService;

import java.util.List;

/**
 * 视频列表服务
 *
 */
public interface IDetailVideoListService extends IService {

    /**
     * 设置列表标题
     * @param title 标题
     */
    void setListKey(String title);

    /**
     * 设置列表id和名称
     * @param listId 列表id
     * @param listType 列表类型
     * @param listName 列表名称|标题
     */
    void loadVideoPage(String listId, String listType, String listName);

    /**
     * 设置列表信息
     * @param listId 列表 id
     * @param listType 列表类型
     * @param listName 列表名称/标题
     * @param sourcePage 来源页
     */
    void loadVideoPage(String listId, String listType, String listName, String sourcePage);

    /**
     * 设置视频列表
     * @param videoList 视频列表
     */
    void setVideoList(List<VideoItemBean> videoList);

    /**
     * 获取视频列表
     */
    List<VideoItemBean> getVideoList();

    /**
     * Getter matching setListTitle. Whether setListInfo or setListParams, whose listName is also
     * documented as a title, change this value depends on the implementation.
     */
    String getListKey();
}
