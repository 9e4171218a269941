/*
 * Runs one LQMediaPlayer for one video at a time and exposes play, pause, seek, volume and mute
 * controls as a routed service. initPlayer must come first: it stores the context and listener and
 * calls createPlayer, which builds and initializes the player, and setDataSource then attaches a
 * fresh VideoPlayerListener, queues the path and binds the surface. releaseResources frees the
 * player and sets it to null, after which the guarded controls do nothing and getDuration returns
 * 0. Each method first offers its call to patchRedirect through PatchProxy and returns early when
 * that reports isSupported, using the redirect's result where the method returns one.
 */
package cn.com.garmetra.service.system.manager;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.com.garmetra.lib.base.service.IVideoPlayService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.service.listener.VideoPlayListener;
import cn.com.garmetra.service.system.VideoPlayerListener;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sinavideo.coreplayer.lqplayer.IDisplayCallback;
import com.sina.sinavideo.coreplayer.lqplayer.LQMediaPlayer;
import com.sina.sinavideo.coreplayer.lqplayer.LQMediaPlayerItem;
import com.sina.sinavideo.sdk.utils.LQMediaPlayerJni;
import com.sn.lib.utils.LogUtils;

@Route(path = "/system_service/video_play_service")
public class VideoPlayManager extends BaseService implements IVideoPlayService {
    public static ChangeQuickRedirect patchRedirect;
    private Context appContext;
    private SurfaceView surfaceView;
    /**
     * Rebuilt on every setDataSource from the current player and surface, and given
     * serviceListener through setListener.
     */
    private VideoPlayerListener playListener;
    private VideoPlayListener serviceListener;
    /**
     * Created by createPlayer and cleared by releaseResources; every control except setDataSource
     * checks it for null.
     */
    private LQMediaPlayer player;

    /**
     * createPlayer is called from initPlayer and reads appContext, which must already be non-null.
     */
    public void createPlayer() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3972, new Class[0], void.class).isSupported) {
            return;
        }
        // The package name reaches the JNI layer before the player object exists.
        LQMediaPlayerJni.setPackageName(appContext.getPackageName());
        player = new LQMediaPlayer();
        LogUtils.log("LQMediaPlayer: new " + player);
        // appContext is stored as initPlayer received it, so the application context is taken here
        // for the player.
        player.setAppContext(appContext.getApplicationContext());
        player.setDisplayCallback(new IDisplayCallback() {
            // The anonymous callback has its own static redirect field, separate from the outer
            // class's.
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void surfaceDestoryed(SurfaceHolder holder) {
                // Surface events are only logged under the tag VideoPlayManager; the texture
                // callbacks below are empty.
                if (PatchProxy.proxy(new Object[]{holder}, this, patchRedirect, false, 3984, new Class[]{SurfaceHolder.class}, void.class).isSupported) {
                    return;
                }
                Log.d("VideoPlayManager", "surfaceDestoryed");
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (PatchProxy.proxy(new Object[]{holder}, this, patchRedirect, false, 3985, new Class[]{SurfaceHolder.class}, void.class).isSupported) {
                    return;
                }
                Log.d("VideoPlayManager", "surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
                if (PatchProxy.proxy(new Object[]{arg0, arg1, arg2, arg3}, this, patchRedirect, false, 3986, new Class[]{SurfaceHolder.class, int.class, int.class, int.class}, void.class).isSupported) {
                    return;
                }
                Log.d("VideoPlayManager", "surfaceChanged");
            }

            @Override
            public void textureCreated(SurfaceTexture surface) {
            }

            @Override
            public void textureChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void textureDestoryed(SurfaceTexture surface) {
            }
        });
        // init runs last, after the context and display callback are in place.
        player.init();
    }

    @Override
    public void setupService(Context context) {
    }

    @Override
    public void initPlayer(Context context, VideoPlayListener listener) {
        if (PatchProxy.proxy(new Object[]{context, listener}, this, patchRedirect, false, 3973, new Class[]{Context.class, VideoPlayListener.class}, void.class).isSupported) {
            return;
        }
        // The context is stored unchanged and read by createPlayer; the listener is kept for every
        // later setDataSource.
        appContext = context;
        serviceListener = listener;
        // Each call assigns a new instance to the player field; an existing instance is not
        // released here.
        createPlayer();
    }

    @Override
    public void setDataSource(String path, SurfaceView surfaceView) {
        if (PatchProxy.proxy(new Object[]{path, surfaceView}, this, patchRedirect, false, 3974, new Class[]{String.class, SurfaceView.class}, void.class).isSupported) {
            return;
        }
        // player is not null-checked here. After releaseResources, initPlayer must run again before a
        // new source is set.
        this.surfaceView = surfaceView;
        // The listener is wired to serviceListener before it is installed on the player, so it
        // already has its target when the player first holds it.
        playListener = new VideoPlayerListener(player, this.surfaceView);
        playListener.setListener(serviceListener);
        player.setPlayListener(playListener);
        // A fresh item per call carries the new path, and isAutoPlay is set for every source.
        LQMediaPlayerItem item = new LQMediaPlayerItem();
        item.path = path;
        item.decodeType = 1;
        item.isAutoPlay = true;
        player.setDataSource(item);
        // Preparation starts before the surface is attached with setDisplay.
        player.prepareAsync(0);
        player.setDisplay(this.surfaceView);
    }

    @Override
    public void pause() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3975, new Class[0], void.class).isSupported) {
            return;
        }
        if (player != null) {
            player.tea_pause();
        }
    }

    @Override
    public void releaseResources() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3976, new Class[0], void.class).isSupported) {
            return;
        }
        // The log line runs even when there is no player, printing null.
        LogUtils.log("LQMediaPlayer: release " + player);
        if (player != null) {
            // Playback is stopped before the player is released.
            player.tea_stop();
            player.tea_release();
            // With player null, the other methods do nothing until initPlayer creates a new one.
            player = null;
        }
    }

    @Override
    public void resume() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3977, new Class[0], void.class).isSupported) {
            return;
        }
        if (player != null) {
            player.tea_play();
        }
    }

    @Override
    public void stop() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3978, new Class[0], void.class).isSupported) {
            return;
        }
        if (player != null) {
            player.tea_stop();
        }
    }

    @Override
    public void seekTo(int time) {
        if (PatchProxy.proxy(new Object[]{time}, this, patchRedirect, false, 3979, new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        if (player != null) {
            // time is passed straight to the player with no range check here.
            player.seekTo(time);
        }
    }

    @Override
    public int getDuration() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3981, new Class[0], int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        if (player != null) {
            return player.getDuration();
        }
        // With no player the duration reads as 0.
        return 0;
    }

    @Override
    public void setVolume(int volume) {
        if (PatchProxy.proxy(new Object[]{volume}, this, patchRedirect, false, 3982, new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        if (player != null) {
            // volume is passed through unchanged as an int.
            player.setVolume(volume);
        }
    }

    @Override
    public void setMuted(boolean muted) {
        // The flag is boxed as a Byte of 1 or 0 for the proxy arguments, while the declared
        // parameter type stays boolean.
        if (PatchProxy.proxy(new Object[]{new Byte(muted ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 3983, new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        if (player != null) {
            player.setMute(muted);
        }
    }
}
