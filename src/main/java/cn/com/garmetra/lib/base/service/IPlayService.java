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
    List<VideoItemBean> getPlayList();

    /**
     * 播放视频
     * @param videoId 视频id
     */
    void playVideo(String videoId);

    /**
     * 播放指定列表 指定视频
     * @param listId 列表id
     * @param videoId 视频id
     */
    void playVideoInList(String listId, String videoId);

    /**
     * 播放指定列表 指定视频
     * @param listId 列表id
     * @param videoId 视频id
     * @param pos 视频在列表中的索引
     * @param preloaded 是否取自预载列表
     */
    void playVideoAt(String listId, String videoId, String pos, boolean preloaded);

    /**
     * 开始播放视频
     * @param pageId 页面id
     * @param videoId 视频id
     * @param preloaded 是否取自预载列表
     */
    void playVideoFrom(String pageId, String videoId, boolean preloaded);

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
    List<VideoItemBean> getHistoryList();

    /**
     * 获取视频推荐列表
     */
    List<VideoItemBean> getRecommendList();

    /**
     * Marked unused but still part of the contract, so every implementation must keep providing
     * it.
     */
    @SuppressWarnings("unused")
    void addToHistory(String videoId, String users);

    @SuppressWarnings("unused")
    void removeFromHistory(String videoId, String expand);

    @SuppressWarnings("unused")
    void setFollowState(String pageId, String state);

    /**
     * Arguments run video id then page id. This is the reverse of setFollowState, which takes the
     * page id first.
     */
    void likeVideo(String videoId, String pageId);

    @SuppressWarnings("unused")
    void unlikeVideo(String videoId, String pageId);

    void shareVideo(String videoId, String channel);
}
