package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.service.listener.PlayerStateListener;

import com.sina.sngrape.service.IService;

/**
 * 音乐播放服务接口
 *
 */
public interface IMusicPlayService extends IService {

    /**
     * 播放音乐
     *
     * @param path 媒体路径
     * @param clear 是否清除缓存
     */
    void playMusic(String path, boolean clear);

    /**
     * 暂停
     */
    void pause();

    /**
     * 继续播放
     */
    void resume();

    /**
     * 跳转到指定的播放时间
     *
     * @param msec 媒体文件时间
     */
    void seekTo(int msec);

    /**
     * 设置音量
     *
     * @param volume 音量大小
     */
    void setVolume(float volume);

    /**
     * 获取时长
     */
    int getDuration();

    /**
     * 获取播放位置
     */
    int getPosition();

    /**
     * 是否在播放状态
     */
    boolean isPlaying();

    void releaseResources();

    /**
     * 设置播放状态监听
     *
     * @param listener 播放器监听
     */
    void setPlayerListener(PlayerStateListener listener);

}
