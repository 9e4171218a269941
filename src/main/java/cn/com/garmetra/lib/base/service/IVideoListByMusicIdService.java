package cn.com.garmetra.lib.base.service;

/**
 * 根据音乐id获取视频列表
 *
 */
public interface IVideoListByMusicIdService extends IDetailVideoListService {

}
