/*
 * Wraps one Android MediaPlayer as a routed playback service that reports state to a single
 * PlayerStateListener. setPlayerListener stores the listener and builds a new player, so it must
 * come before playMusic, which resets, loads, prepares and starts a URL on the calling thread. A
 * Handler on the building thread runs this object as a Runnable every 50 ms to push the position
 * to the listener. pause stops that loop and sets resumePending so resume restarts it once, and
 * releaseResources drops the player and clears the handler's queue. Every method first offers its
 * call to PatchProxy and returns the patch's result when isSupported is set.
 */
package cn.com.garmetra.service.system.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import cn.com.garmetra.lib.base.service.IMusicPlayService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.service.listener.PlayerStateListener;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Lets callers obtain this service through ARouter by this path.
 */
@Route(path = "/system_service/music_play_service")
public class MusicPlayManager extends BaseService implements IMusicPlayService, Runnable {

    /**
     * The only receiver of callbacks, set only by setPlayerListener; it may be null, which every
     * callback checks before use.
     */
    private PlayerStateListener listener;

    /**
     * Builds a new player whose three callbacks read the listener field when they fire, not when
     * they are created.
     */
    public void initPlayer() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3910, new Class[0], Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        // The player built for an earlier listener is released first, and its progress loop
        // stopped.
        cancelProgressUpdate();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, and all progress ticks then run on that thread.
        handler = new Handler();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public static ChangeQuickRedirect changeQuickRedirect;
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{mp, Integer.valueOf(what), Integer.valueOf(extra)}, this, changeQuickRedirect, false, 3925, new Class[]{MediaPlayer.class, Integer.TYPE, Integer.TYPE}, Boolean.TYPE);
                    if (patchProxyResult.isSupported) {
                        return ((Boolean) patchProxyResult.result).booleanValue();
                    }
                    if (listener != null) {
                        listener.onMediaError(what, extra);
                    }
                    // Returning false makes MediaPlayer also call the completion listener, so
                    // after an error the listener sees onMediaError and then onComplete.
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public static ChangeQuickRedirect changeQuickRedirect;
                @Override
                public void onCompletion(MediaPlayer mp) {
                    PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{mp}, this, changeQuickRedirect, false, 3926, new Class[]{MediaPlayer.class}, Void.TYPE);
                    if (patchProxyResult.isSupported) {
                        return;
                    }
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public static ChangeQuickRedirect changeQuickRedirect;
                @Override
                public void onPrepared(MediaPlayer mp) {
                    PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{mp}, this, changeQuickRedirect, false, 3927, new Class[]{MediaPlayer.class}, Void.TYPE);
                    if (patchProxyResult.isSupported) {
                        return;
                    }
                    // Starts playback as soon as preparation finishes and posts the first progress
                    // tick 50 ms later.
                    mediaPlayer.start();
                    if (listener != null) {
                        listener.onPrepared();
                    }
                    handler.postDelayed(MusicPlayManager.this, 50);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Failures while building the player reach the listener through onInitFailure, apart
            // from the onError used by playMusic.
            if (listener != null) {
                listener.onInitFailure(throwable);
            }
        }
    }

    @Override
    public void setPlayerListener(PlayerStateListener listener) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 3911, new Class[]{PlayerStateListener.class}, Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        // Stored before initPlayer runs so that an init failure is reported to this listener.
        this.listener = listener;
        initPlayer();
    }

    @Override
    public void playMusic(String url, boolean loop) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{url, Byte.valueOf(loop ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 3912, new Class[]{String.class, Boolean.TYPE}, Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        try {
            // reset() returns the player to idle so a new source can be set after an earlier
            // track; with no player built yet this throws, and the catch routes it to onError.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(loop);
            // prepare() blocks the calling thread until the source is ready, which for a remote
            // URL includes network time.
            mediaPlayer.prepare();
            // The progress loop is not scheduled here. Only the prepared callback and the
            // resumePending path in resume() start it.
            mediaPlayer.start();
            if (listener != null) {
                // onStart fires only once start() returns without throwing; any failure above
                // skips it and reports onError instead.
                listener.onStart();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (listener != null) {
                listener.onError(throwable);
            }
        }
    }

    @Override
    public void pause() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3913, new Class[0], Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        // Only a pause of active playback sets resumePending; pausing an idle or already paused
        // player changes nothing.
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.pause();
            cancelProgressUpdate();
            resumePending = true;
        }
    }

    @Override
    public boolean isPlaying() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3914, new Class[0], Boolean.TYPE);
        if (patchProxyResult.isSupported) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        if (mediaPlayer != null) {
            // Returns false when no player exists, for example after releaseResources.
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void releaseResources() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3915, new Class[0], Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // With the field null, the guarded methods do nothing and run() ends its loop;
            // playMusic then needs setPlayerListener again to build a player.
            mediaPlayer = null;
        }
        if (handler != null) {
            // A null token removes every pending post on this handler, including queued progress
            // ticks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void resume() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3916, new Class[0], Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Without this flag a second resume would post another copy of this Runnable; each
            // copy reschedules itself, so two chains would double the reports to about 40 per
            // second.
            if (resumePending) {
                scheduleProgressUpdate();
                resumePending = false;
            }
        }
    }

    @Override
    public void seekTo(int msec) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{Integer.valueOf(msec)}, this, changeQuickRedirect, false, 3918, new Class[]{Integer.TYPE}, Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        if (mediaPlayer != null) {
            // msec counts milliseconds from the start of the track; no range check is done here.
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public int getDuration() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3919, new Class[0], Integer.TYPE);
        if (patchProxyResult.isSupported) {
            return ((Integer) patchProxyResult.result).intValue();
        }
        if (mediaPlayer != null) {
            // MediaPlayer reports -1 when the duration is unknown, as for live streams; 0 here
            // only means there is no player.
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void setVolume(float volume) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{Float.valueOf(volume)}, this, changeQuickRedirect, false, 3920, new Class[]{Float.TYPE}, Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        if (mediaPlayer != null) {
            // The same gain goes to left and right; MediaPlayer expects values from 0.0 to 1.0.
            mediaPlayer.setVolume(volume, volume);
        }
    }

    // Reports the playback position and reschedules itself every 50 ms while a player exists.
    @Override
    public void run() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3921, new Class[0], Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        if (mediaPlayer != null) {
            // Kept for the log line and the callback; getPosition() reads the player directly
            // instead.
            currentPosition = mediaPlayer.getCurrentPosition();
            Log.i("MusicPlayManager", "mCurrPlayDuration:" + currentPosition);
            // After a track completes the loop keeps ticking every 50 ms but sends no progress,
            // since isPlaying() is then false.
            if (listener != null && isPlaying()) {
                listener.onProgress(currentPosition);
            }
            scheduleProgressUpdate();
        } else {
            // The chain ends here instead of rescheduling, as when a tick posted after
            // releaseResources finds the field null.
            cancelProgressUpdate();
        }
    }

    private void scheduleProgressUpdate() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3922, new Class[0], Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        if (handler != null) {
            // At 50 ms per tick the listener gets about 20 onProgress calls per second, about
            // 3,600 over a three-minute track.
            handler.postDelayed(this, 50);
        }
    }

    private void cancelProgressUpdate() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3923, new Class[0], Void.TYPE);
        if (patchProxyResult.isSupported) {
            return;
        }
        if (handler != null) {
            // removeCallbacks drops every queued post of this Runnable, so one call ends the loop
            // however many ticks were pending.
            handler.removeCallbacks(this);
        }
    }

    @Override
    public int getPosition() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3924, new Class[0], Integer.TYPE);
        if (patchProxyResult.isSupported) {
            return ((Integer) patchProxyResult.result).intValue();
        }
        if (mediaPlayer != null) {
            // Read live from the player, so it can run ahead of the last onProgress value by up to
            // one 50 ms tick.
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void setupService(Context context) {

    }

    private MediaPlayer mediaPlayer;
    private int currentPosition;
    /**
     * True only between a pause of active playback and the next resume().
     */
    private boolean resumePending;
    /**
     * Created in initPlayer and null until the first setPlayerListener, a case the schedule and
     * cancel helpers allow for.
     */
    private Handler handler;
    public static ChangeQuickRedirect changeQuickRedirect;
}
