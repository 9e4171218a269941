package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.feed.AuthorBean;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;

import com.sina.sngrape.service.IService;

import java.util.List;

/**
 * The feeds (recommend, follow, single video detail) and the video actions: privacy, delete,
 * dislike, download, share and play reports.
 */
public interface IPlayService extends IService {

    /**
     * 获取推荐视频列表
     */
    List<VideoItemBean> getRecommendList();

    /**
     * 下载视频时覆盖已有文件
     */
    void setDownloadOverwrite(String sessionTag);

    /**
     * 加载关注视频列表
     * @param cursor 翻页游标
     */
    void loadFollowFeed(String sessionTag, String cursor);

    /**
     * 下载视频到相册
     * @param videoId 视频id
     * @param path 视频地址
     */
    void downloadVideo(String sessionTag, String videoId, String path, boolean overwrite);

    /**
     * 设置视频公开/私密
     * @param videoId 视频id
     * @param privacy 是否私密
     */
    void setVideoPrivacy(String sessionTag, String videoId, boolean privacy);

    /**
     * 设置视频作者
     * @param author 视频作者
     */
    @SuppressWarnings("unused")
    void setAuthor(AuthorBean author);

    /**
     * 获取视频作者
     */
    AuthorBean getAuthor();

    /**
     * 获取关注视频列表
     */
    List<VideoItemBean> getFollowList();

    /**
     * 获取单个视频详情列表
     */
    List<VideoItemBean> getVideoDetailList();

    @SuppressWarnings("unused")
    void loadRecommendFeed(String sessionTag, String currentVideoId);

    @SuppressWarnings("unused")
    void deleteVideo(String sessionTag, String videoId);

    @SuppressWarnings("unused")
    void dislikeVideo(String sessionTag, String videoId);

    void reportShare(String sessionTag, String videoId);

    @SuppressWarnings("unused")
    void reportPlay(String sessionTag, String videoId);

    void loadVideoDetail(String sessionTag, String videoId);
}
