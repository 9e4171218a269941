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
     * Language and region are passed as plain strings. This interface enforces no format on them.
     */
    void fetchVideoTags(String language);

    void fetchMusicTags(String region);

    /**
     * Boolean switch stored under a string key.
     */
    void checkLatestVersion(String key, boolean flag);

    /**
     * 获取配置
     *
     * @param key 配置key
     * @param version 版本号
     */
    void checkSensitiveWords(String key, String version,ResultListener listener);


    /**
     * 获取消息红点 返回结果是List
     */
    List<NoticeCountBean> getNoticeCounts();

    /**
     * The key names which notice count to mark as read.
     */
    void fetchNoticeCounts(String key);

    /**
     * 获取视频首页标签
     */
    VideoTagInfo getVideoTagInfo();

    /**
     * 获取音乐首页标签
     */
    MusicTagInfo getMusicTagInfo();
}
