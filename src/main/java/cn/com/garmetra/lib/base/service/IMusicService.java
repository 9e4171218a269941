package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.music.MusicHomeFirstPageBean;

import com.sina.sngrape.service.IService;

/**
 * 音乐服务接口
 *
 */
public interface IMusicService extends IService {

    /**
     * 获取音乐首页
     */
    MusicHomeFirstPageBean getMusicHome();

    /**
     * 收藏音乐
     *
     * @param musicId 音乐id
     */
    void fetchMusicHome(String musicId);

    /**
     * 分享音乐
     *
     * @param musicId 音乐id
     * @param shareUrl 分享url
     */
    void deleteMusic(String musicId, String shareUrl);

}
