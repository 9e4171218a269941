/*
 * Contract for a list-oriented video player. The context and the listener are set by two separate
 * calls, attachContext and setPlayListener, unlike IVideoPlayService.initPlayer, which takes both
 * at once. Playback then runs through setDataSource and the pause, resume and stop controls.
 */
package cn.com.garmetra.lib.base.service;

import android.content.Context;
import android.view.SurfaceView;

import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.service.listener.VideoPlayListener;

import com.sina.sngrape.service.IService;

import java.util.List;

public interface IVideoListPlayService extends IService {
    /**
     * 绑定上下文
     * @param context 上下文
     */
    void attachContext(Context context);

    /**
     * 获取视频播放地址
     * @param videoId 视频id
     * @param quality 视频质量
     * @param protocol 协议
     */
    String getVideoUrl(String videoId, String quality, String protocol);

    /**
     * 设置监听
     * @param listener 视频监听
     */
    void setPlayListener(VideoPlayListener listener);

    /**
     * Binds the URL to the SurfaceView in one call, so both must be ready together.
     */
    void setDataSource(String url, SurfaceView surfaceView);

    void preloadVideos(List<VideoItemBean> videoItemBeans);

    void pause();

    void resume();

    void stop();

    boolean isPlaying();

    boolean isStopped();

    void rewind();

    /**
     * Returns the status as a String rather than a structured object.
     */
    String getPlayerStatusReport();
}
