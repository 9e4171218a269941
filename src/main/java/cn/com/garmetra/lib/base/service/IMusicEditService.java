package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.bean.music.MusicEditParams;

import com.sina.sngrape.service.IService;

/**
 * 音乐编辑服务
 *
 */
public interface IMusicEditService extends IService {

    /**
     * 应用当前编辑数据
     *
     * @param musicEditData 音乐编辑后的数据
     * @param editData 编辑后的数据
     */
    void uploadAndPublishMusic(String musicEditData, MusicEditParams editData);

    /**
     * 保存当前编辑的数据
     *
     * @param musicEditData 音乐编辑后的数据
     * @param editData 编辑后的数据
     */
    void uploadMusicCover(String musicEditData, String editData);

}
