package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.feed.MusicTagInfo;
import cn.com.garmetra.lib.base.bean.feed.NoticeCountBean;
import cn.com.garmetra.lib.base.bean.feed.VideoTagInfo;
import cn.com.garmetra.lib.base.service.listener.ResultListener;

import com.sina.sngrape.service.IService;

import java.util.List;

/**
 * 系统服务
 *
 */
public interface ISystemService extends IService {

    /**
     * 获取视频标签
     */
    void fetchVideoTags(String tag);

    /**
     * 获取音乐标签
     */
    void fetchMusicTags(String tag);

    /**
     * 检查新版本, downloadFirst 时先下载
     */
    void checkLatestVersion(String tag, boolean downloadFirst);

    /**
     * 检查敏感词
     */
    void checkSensitiveWords(String groupId, String content, ResultListener listener);


    /**
     * 获取消息红点 返回结果是List
     */
    List<NoticeCountBean> getNoticeCounts();

    /**
     * 获取消息红点数
     */
    void fetchNoticeCounts(String type);

    /**
     * 获取视频首页标签
     */
    VideoTagInfo getVideoTagInfo();

    /**
     * 获取音乐首页标签
     */
    MusicTagInfo getMusicTagInfo();
}
