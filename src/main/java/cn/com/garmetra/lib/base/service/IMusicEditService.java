package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.music.MusicEditParams;

import com.sina.sngrape.service.IService;

/**
 * 音乐编辑服务
 *
 */
public interface IMusicEditService extends IService {

    /**
     * 上传并发布音乐
     */
    void uploadAndPublishMusic(String musicId, MusicEditParams musicEditParams);

    /**
     * 上传音乐封面
     */
    void uploadMusicCover(String musicId, String feedCoverPath);

}
