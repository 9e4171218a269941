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
     * 设置列表key（用户id、话题id、关键词等）
     * @param listKey 列表key
     */
    void setListKey(String listKey);

    /**
     * 加载一页视频，结果按path分发
     * @param path 请求方标识
     * @param cursor 页游标
     * @param listKey 列表key
     */
    void loadVideoPage(String path, String cursor, String listKey);

    /**
     * 按排序方式加载一页视频
     * @param path 请求方标识
     * @param cursor 页游标
     * @param listKey 列表key
     * @param sortType 排序方式
     */
    void loadVideoPage(String path, String cursor, String listKey, String sortType);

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
     * The key last set with setListKey.
     */
    String getListKey();
}
