package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.feed.AuthorBean;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;

import com.sina.sngrape.service.IService;

import java.util.List;

/**
 * Video playback entry points plus history, recommendation, follow, like and share actions. The
 * pos argument of playVideoAt is a String, not an int.
 */
public interface IPlayService extends IService {

    /**
     * 获取播放视频列表
     */
    List<VideoItemBean> getRecommendList();

    /**
     * 播放视频
     * @param videoId 视频id
     */
    void setDownloadOverwrite(String videoId);

    /**
     * 播放指定列表 指定视频
     * @param listId 列表id
     * @param videoId 视频id
     */
    void loadFollowFeed(String listId, String videoId);

    /**
     * 播放指定列表 指定视频
     * @param listId 列表id
     * @param videoId 视频id
     * @param pos 视频在列表中的索引
     * @param preloaded 是否取自预载列表
     */
    void downloadVideo(String listId, String videoId, String pos, boolean preloaded);

    /**
     * 开始播放视频
     * @param pageId 页面id
     * @param videoId 视频id
     * @param preloaded 是否取自预载列表
     */
    void setVideoPrivacy(String pageId, String videoId, boolean preloaded);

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
     * 获取视频历史播放列表
     */
    List<VideoItemBean> getFollowList();

    /**
     * 获取视频推荐列表
     */
    List<VideoItemBean> getVideoDetailList();

    /**
     * Marked unused but still part of the contract, so every implementation must keep providing
     * it.
     */
    @SuppressWarnings("unused")
    void loadRecommendFeed(String videoId, String users);

    @SuppressWarnings("unused")
    void deleteVideo(String videoId, String expand);

    @SuppressWarnings("unused")
    void dislikeVideo(String pageId, String state);

    /**
     * Arguments run video id then page id. This is the reverse of setFollowState, which takes the
     * page id first.
     */
    void reportShare(String videoId, String pageId);

    @SuppressWarnings("unused")
    void reportPlay(String videoId, String pageId);

    void loadVideoDetail(String videoId, String channel);
}
