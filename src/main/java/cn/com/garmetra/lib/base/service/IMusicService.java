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
     * 获取音乐首页(收藏的音乐)
     */
    void fetchMusicHome(String musicId);

    /**
     * 删除音乐
     */
    void deleteMusic(String tag, String musicId);

}
