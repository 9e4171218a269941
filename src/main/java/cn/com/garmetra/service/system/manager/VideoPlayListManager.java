/*
 * Wraps one LQMediaPlayer and the LQMediaCache download cache as a routed service that plays feed
 * videos one at a time and fills the cache for upcoming ones. attachContext must run first: it
 * keeps the application context, builds and initializes the player and starts the cache server,
 * and setDataSource later reuses that context to rebuild the player after releaseResources has
 * dropped it. preloadVideos queues each item's addresses with the cache and probes the play URLs
 * as one batch, while getVideoUrl asks the cache which address to play. Each method first offers
 * its call to patchRedirect through PatchProxy and, when that reports isSupported, returns at
 * once, with the redirect's result where the method returns one.
 */
package cn.com.garmetra.service.system.manager;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.service.IVideoListPlayService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.service.listener.VideoPlayListener;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.service.system.VideoPlayerListener;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sinavideo.coreplayer.lqplayer.IDisplayCallback;
import com.sina.sinavideo.coreplayer.lqplayer.LQMediaCache;
import com.sina.sinavideo.coreplayer.lqplayer.LQMediaPlayer;
import com.sina.sinavideo.coreplayer.lqplayer.LQMediaPlayerItem;
import com.sina.sinavideo.coreplayer.networkLinkPreference.NetworkLinkPreference;
import com.sina.sinavideo.sdk.utils.LQMediaPlayerJni;
import com.sn.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/system_service/video_list_play_service")
public class VideoPlayListManager extends BaseService implements IVideoListPlayService {
    /**
     * Static redirect hook read by every PatchProxy.proxy call in this class.
     */
    public static ChangeQuickRedirect patchRedirect;
    private Context appContext;
    private SurfaceView surfaceView;
    private VideoPlayListener serviceListener;
    /**
     * Null until attachContext and again after releaseResources; the playback controls check it
     * and do nothing while it is null.
     */
    private LQMediaPlayer player;

    @Override
    public void preloadVideos(List<VideoItemBean> playlist) {
        if (PatchProxy.proxy(new Object[]{playlist}, this, patchRedirect, false, 3957, new Class[]{List.class}, void.class).isSupported) {
            return;
        }
        // A null playlist neither caches nor probes anything.
        if (playlist == null) {
            return;
        }
        List<String> newList = new ArrayList<>();
        // Items without a video are skipped, so newList can hold fewer URLs than the playlist has
        // entries.
        for (VideoItemBean item : playlist) {
            if (item == null || item.getVideo() == null) {
                continue;
            }
            // Each play URL is both collected for the batch probe and queued with the cache under
            // its video id, together with the H265 address.
            newList.add(item.getVideo().getVideoPlayUrl());
            cacheVideo(item.getVideo().getVideoId(), item.getVideo().getVideoPlayUrl(), item.getVideo().getH265Address());
        }
        // All collected URLs go to the network probe in a single call after the loop.
        NetworkLinkPreference.probeStreamURL(newList.toArray(new String[playlist.size()]));
    }

    @Override
    public void releaseResources() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3958, new Class[0], void.class).isSupported) {
            return;
        }
        // The player is stopped and then released, and the field is cleared so later controls skip
        // it and setDataSource builds a new one from appContext.
        if (player != null) {
            player.tea_stop();
            player.tea_release();
            player = null;
        }
        surfaceView = null;
    }

    @Override
    public void setPlayListener(VideoPlayListener playListener) {
        // Only stored here; setDataSource hands it to each new VideoPlayerListener, so a listener
        // set after a source starts reaches the next source only.
        serviceListener = playListener;
    }

    @Override
    public void attachContext(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 3959, new Class[]{Context.class}, void.class).isSupported) {
            return;
        }
        // Only the application context is kept, so the stored reference is not tied to the
        // caller's lifetime, and setDataSource may pass it back in to rebuild the player.
        appContext = context.getApplicationContext();
        // The package name reaches the JNI layer before the player object is created.
        LQMediaPlayerJni.setPackageName(context.getPackageName());
        player = new LQMediaPlayer();
        player.setAppContext(appContext.getApplicationContext());
        // All display callbacks are empty, so surface and texture events are ignored by this
        // service.
        player.setDisplayCallback(new IDisplayCallback() {
            @Override
            public void surfaceDestoryed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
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
        // init runs only after the context and display callback are set.
        player.init();

        // 初始化视频缓存
        initMediaCache(context);
    }

    /**
     * 初始化视频缓存
     */
    public void initMediaCache(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 3960, new Class[]{Context.class}, void.class).isSupported) {
            return;
        }

        // The first cache call passes a context and starts the server; the later calls here and in
        // cacheVideo use the no-argument getInstance.
        LQMediaCache.getInstance(context.getApplicationContext()).startServer();
        // Cached videos go to the video cache directory given by StorageDirs.
        LQMediaCache.getInstance().setCacheDirectory(StorageDirs.getVideoCachePath());
    }

    @Override
    public void setDataSource(String path, SurfaceView surfaceView) {
        if (PatchProxy.proxy(new Object[]{path, surfaceView}, this, patchRedirect, false, 3961, new Class[]{String.class, SurfaceView.class}, void.class).isSupported) {
            return;
        }
        // After releaseResources the player is rebuilt from the stored context, which depends on
        // attachContext having run at least once.
        if (player == null) {
            LogUtils.log("player null");
            attachContext(appContext);
        }
        // This checks the parameter, which shadows the field; a null surface returns without
        // touching the player or the stored surface.
        if (surfaceView == null) {
            LogUtils.log("surfaceView empty");
            return;
        }
        // Each call builds a fresh item and a fresh VideoPlayerListener, replacing those of the
        // previous source.
        LQMediaPlayerItem item = new LQMediaPlayerItem();
        item.path = path;
        item.decodeType = 1;
        item.isAutoPlay = true;
        player.setDataSource(item);
        VideoPlayerListener playerListener = new VideoPlayerListener(player, surfaceView);
        player.setPlayListener(playerListener);
        // The service listener is attached after the player listener is installed on the player.
        playerListener.setListener(serviceListener);
        player.prepareAsync(0);
        this.surfaceView = surfaceView;
        player.setDisplay(this.surfaceView);
    }

    /**
     * 缓存视频
     *
     * @param videoId  视频Id
     * @param url      视频地址
     * @param h265Url H265 视频地址
     */
    public void cacheVideo(String videoId, String url, String h265Url) {
        if (PatchProxy.proxy(new Object[]{videoId, url, h265Url}, this, patchRedirect, false, 3962, new Class[]{String.class, String.class, String.class}, void.class).isSupported) {
            return;
        }
        // The cache receives the play URL, the H265 address and the id in that order, which
        // differs from this method's parameter order.
        LQMediaCache.getInstance().addDownloadUrl(url, h265Url, videoId);
    }

    /**
     * 获取缓存后的视频地址
     *
     * @param videoId  视频Id
     * @param url     视频地址
     * @param h265Url H265 视频地址
     * @return 缓存后的视频地址
     */
    @Override
    public String getVideoUrl(String videoId, String url, String h265Url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{videoId, url, h265Url}, this, patchRedirect, false, 3963, new Class[]{String.class, String.class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // getCachedURL is called statically, so this lookup does not depend on attachContext or on
        // the player existing.
        return LQMediaCache.getCachedURL(videoId, url, h265Url);
    }

    @Override
    public void setupService(Context context) {
    }

    @Override
    public void pause() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3964, new Class[0], void.class).isSupported) {
            return;
        }
        if (player != null) {
            player.tea_pause();
        }
    }

    @Override
    public void rewind() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3965, new Class[0], void.class).isSupported) {
            return;
        }
        if (player != null) {
            // Rewinding is a seek to position 0.
            player.seekTo(0);
        }
    }

    @Override
    public void resume() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3966, new Class[0], void.class).isSupported) {
            return;
        }
        if (player != null) {
            player.tea_play();
        }
    }

    @Override
    public void stop() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3967, new Class[0], void.class).isSupported) {
            return;
        }
        if (player != null) {
            player.tea_stop();
        }
    }

    @Override
    public String getPlayerStatusReport() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3968, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (player != null) {
            return player.getPlayerStatusReport();
        }
        // With no player the report is an empty string rather than null.
        return "";
    }

    @Override
    public boolean isPlaying() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3970, new Class[0], boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // No player means not playing.
        return player != null && player.isPlaying();
    }

    @Override
    public boolean isStopped() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3971, new Class[0], boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // A released player counts as stopped, so the caller's restart rebuilds it in setSurface.
        return player == null || player.isStoped();
    }
}
