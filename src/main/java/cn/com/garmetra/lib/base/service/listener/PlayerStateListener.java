package cn.com.garmetra.lib.base.service.listener;

/**
 * 音乐播放状态接口
 *
 */
public interface PlayerStateListener {

    /**
     * 开始播放
     */
    void onStart();

    /**
     * 更新进度
     *
     * @param progress 进度
     */
    void onProgress(int progress);

    /**
     * 更新进度
     *
     * @param curPosition 播放位置
     * @param duration 总时长
     */
    void onMediaError(int curPosition, int duration);

    /**
     * 播放器异常
     *
     * @param error 错误
     */
    void onError(Throwable error);

    /**
     * 播放完毕
     */
    void onPrepared();

    /**
     * 播放失败
     *
     * @param error 播放错误
     */
    void onInitFailure(Throwable error);

    /**
     * 停止
     */
    void onComplete();

}
