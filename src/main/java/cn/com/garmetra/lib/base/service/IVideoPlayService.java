/*
 * Contract for a single video player. It is set up by initPlayer with a context and listener, and
 * freed with releaseResources.
 */
package cn.com.garmetra.lib.base.service;

import android.content.Context;
import android.view.SurfaceView;

import cn.com.garmetra.lib.base.service.listener.VideoPlayListener;

import com.sina.sngrape.service.IService;

public interface IVideoPlayService extends IService {

    void initPlayer(Context context, VideoPlayListener listener);

    void setDataSource(String url, SurfaceView surface);

    void setMuted(boolean muted);

    void pause();

    void seekTo(int pos);

    void resume();

    void stop();

    void releaseResources();

    int getDuration();

    /**
     * Takes an int volume, while IMusicPlayService.setVolume takes a float.
     */
    void setVolume(int volume);
}
