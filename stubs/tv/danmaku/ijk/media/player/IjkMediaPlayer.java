// Stand-in for the ijkplayer fork's IjkMediaPlayer (tv.danmaku.ijk.media.player): no decoding, it
// only walks the player states and drives the listeners.
package tv.danmaku.ijk.media.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain player: prepareAsync reports prepared, video size and rendering start on the main
 * thread and starts playing when option "start-on-prepared" is set; the position then follows the
 * clock until the nominal duration, where it completes (or restarts when looping). Pause, stop,
 * reset and release end the clock.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    /**
     * Callbacks from the native player.
     */
    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle bundle);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_END = 8;

    /**
     * Duration, video size and bitrate below are the same fixed values for every source; ijkplayer
     * reads them from the opened media.
     */
    private static final long DEFAULT_DURATION_MS = 15000L;
    private static final int DEFAULT_VIDEO_WIDTH = 720;
    private static final int DEFAULT_VIDEO_HEIGHT = 1280;
    private static final long DEFAULT_BITRATE = 1000000L;
    private static final long PROGRESS_INTERVAL_MS = 500L;

    private static int sLogLevel;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> mOptions = new HashMap<String, Long>();
    private final long[] mDebugInfo = new long[16];

    private OnMessageListener mMessageListener;
    private OnErrorListener mErrorListener;
    private OnCompletionListener mCompletionListener;
    private OnNativeInvokeListener mNativeInvokeListener;

    private int mState = STATE_IDLE;
    private String mDataSource;
    private boolean mLooping;
    private boolean mMuted;
    private float mVolume = 1.0f;
    private float mSpeed = 1.0f;
    private int mAudioSid = -1;
    private long mStartPositionMs;
    private long mPositionMs;
    private long mPlayStartedAt;
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;

    public IjkMediaPlayer(IjkLibLoader libLoader, int playerType, long dnsOpt) {
        if (libLoader != null) {
            try {
                // A failed native load is swallowed and the player still runs; ijkplayer cannot
                // play without its native library.
                libLoader.loadLibrary("ijkplayer");
            } catch (UnsatisfiedLinkError ignored) {
                // the stand-in plays without native code
            } catch (SecurityException ignored) {
            }
        }
        mDebugInfo[1] = nowUs();
    }

    /**
     * Only stored here; no native log level is set.
     */
    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setDataSource(String path) {
        mDataSource = path;
        if (mState == STATE_IDLE) {
            mState = STATE_INITIALIZED;
        }
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /**
     * Surfaces are only kept; no frame is ever drawn to them.
     */
    public void setDisplay(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        mSurface = holder != null ? holder.getSurface() : null;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        mMessageListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        mNativeInvokeListener = listener;
    }

    public void prepareAsync() {
        if (mState != STATE_INITIALIZED && mState != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + mState);
        }
        mState = STATE_PREPARING;
        mDebugInfo[2] = nowUs();
        mDebugInfo[3] = nowUs();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPrepared();
            }
        });
    }

    private void onPrepared() {
        if (mState != STATE_PREPARING) {
            return;
        }
        // The path is never opened, so only a null or empty source fails; any other string
        // prepares, where ijkplayer would report an error for a source it cannot open.
        if (mDataSource == null || mDataSource.length() == 0) {
            mState = STATE_IDLE;
            sendMessage(100, -10000, 0);
            if (mErrorListener != null) {
                mErrorListener.onError(this, -10000, 0);
            }
            return;
        }
        mState = STATE_PREPARED;
        mDebugInfo[4] = nowUs();
        mDebugInfo[5] = 200;
        mDebugInfo[6] = nowUs();
        sendMessage(1, 0, 0);
        sendMessage(5, DEFAULT_VIDEO_WIDTH, DEFAULT_VIDEO_HEIGHT);
        mPositionMs = Math.min(mStartPositionMs, DEFAULT_DURATION_MS);
        Long startOnPrepared = mOptions.get("4:start-on-prepared");
        if (startOnPrepared == null || startOnPrepared != 0L) {
            play();
        }
        mDebugInfo[7] = nowUs();
        mDebugInfo[8] = nowUs();
        if (mNativeInvokeListener != null) {
            mNativeInvokeListener.onNativeInvoke(538382358, new Bundle());
        }
        // Rendering start is sent at once although no frame is decoded or shown.
        sendMessage(200, 3, 0);
    }

    private void play() {
        mState = STATE_STARTED;
        mPlayStartedAt = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mProgress);
        mHandler.postDelayed(mProgress, PROGRESS_INTERVAL_MS);
    }

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_STARTED) {
                return;
            }
            if (getCurrentPosition() >= DEFAULT_DURATION_MS) {
                if (mLooping) {
                    mPositionMs = 0;
                    mPlayStartedAt = SystemClock.uptimeMillis();
                } else {
                    mPositionMs = DEFAULT_DURATION_MS;
                    mState = STATE_COMPLETED;
                    sendMessage(2, 0, 0);
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(IjkMediaPlayer.this);
                    }
                    return;
                }
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public void stop() {
        if (mState == STATE_STARTED || mState == STATE_PAUSED || mState == STATE_PREPARED
                || mState == STATE_COMPLETED || mState == STATE_PREPARING) {
            mPositionMs = getCurrentPosition();
            mState = STATE_STOPPED;
        }
        mHandler.removeCallbacks(mProgress);
    }

    public void pause() {
        if (mState == STATE_STARTED) {
            mPositionMs = getCurrentPosition();
            mState = STATE_PAUSED;
            mHandler.removeCallbacks(mProgress);
        }
    }

    public int getVideoWidth() {
        return (mState >= STATE_PREPARED && mState != STATE_END) ? DEFAULT_VIDEO_WIDTH : 0;
    }

    public int getVideoHeight() {
        return (mState >= STATE_PREPARED && mState != STATE_END) ? DEFAULT_VIDEO_HEIGHT : 0;
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mMessageListener = null;
        mErrorListener = null;
        mCompletionListener = null;
        mNativeInvokeListener = null;
        mSurfaceHolder = null;
        mSurface = null;
        mState = STATE_END;
    }

    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mDataSource = null;
        mPositionMs = 0;
        mStartPositionMs = 0;
        mState = STATE_IDLE;
    }

    public long getBitRate() {
        return mState >= STATE_PREPARED && mState != STATE_END ? DEFAULT_BITRATE : 0L;
    }

    @Override
    public boolean isPlaying() {
        return mState == STATE_STARTED;
    }

    @Override
    public long getCurrentPosition() {
        if (mState == STATE_STARTED) {
            // Position comes from the uptime clock times the speed, not from decoding; e.g. 2000
            // ms after play at speed 1.5 from 1000 ms gives 1000 + 3000 = 4000 ms, capped at
            // 15000.
            long elapsed = (long) ((SystemClock.uptimeMillis() - mPlayStartedAt) * mSpeed);
            return Math.min(mPositionMs + elapsed, DEFAULT_DURATION_MS);
        }
        return mPositionMs;
    }

    @Override
    public long getDuration() {
        return mState >= STATE_PREPARED && mState != STATE_END ? DEFAULT_DURATION_MS : 0L;
    }

    public void seekTo(long msec) {
        long target = Math.max(0L, Math.min(msec, DEFAULT_DURATION_MS));
        if (mState == STATE_STARTED) {
            mPositionMs = target;
            mPlayStartedAt = SystemClock.uptimeMillis();
        } else if (mState == STATE_PREPARED || mState == STATE_PAUSED || mState == STATE_COMPLETED) {
            mPositionMs = target;
        } else {
            mStartPositionMs = target;
            return;
        }
        // Seek complete is reported at once on the calling thread; ijkplayer reports it later,
        // once the seek is done.
        sendMessage(4, 0, 0);
    }

    public void startPlayTime(long startTime) {
        mStartPositionMs = startTime;
        if (mState >= STATE_PREPARED && mState != STATE_END) {
            seekTo(startTime);
        }
    }

    // plays another file in the same player
    public void transform(String path) {
        mDataSource = path;
        if (mState >= STATE_PREPARED && mState != STATE_END) {
            mPositionMs = 0;
            mPlayStartedAt = SystemClock.uptimeMillis();
        }
    }

    public void playCache(String videoPath, String cachePath) {
        mDataSource = videoPath;
        if (mState == STATE_IDLE) {
            mState = STATE_INITIALIZED;
        }
    }

    public String getNodeIp() {
        return "";
    }

    public long getDebugInfoLong(int key) {
        if (key < 0 || key >= mDebugInfo.length) {
            return 0L;
        }
        if (key == 9) {
            return 0L;
        }
        if (key == 11) {
            return (long) (mSpeed * 1000);
        }
        if (key == 13) {
            return isPlaying() ? 25L : 0L;
        }
        return mDebugInfo[key];
    }

    public String getDebugMetaData() {
        return "";
    }

    public String getDebugCacheInfo() {
        return "";
    }

    public void setAudioSID(int sid) {
        mAudioSid = sid;
    }

    public void setAudioMute(boolean mute) {
        mMuted = mute;
    }

    public void psAudioMute(int mute) {
        mMuted = mute != 0;
    }

    public void setVolume_(float volume) {
        mVolume = volume;
    }

    public void setAudioSpeed(float speed) {
        if (mState == STATE_STARTED) {
            mPositionMs = getCurrentPosition();
            mPlayStartedAt = SystemClock.uptimeMillis();
        }
        mSpeed = speed > 0 ? speed : 1.0f;
    }

    public int getVoicePower() {
        return (isPlaying() && !mMuted) ? (int) (mVolume * 100) : 0;
    }

    public void setPlaybackChaseRate(boolean enable, float slowRate, float fastRate, int minDelay, int maxDelay) {
    }

    public void enableFilter(boolean enable) {
    }

    public void setFilterType(String path, int strength) {
    }

    public void enableVideoFadeOut(boolean fade) {
    }

    public int setAudioDumpPath(String path) {
        return 0;
    }

    public int setAudioDumpStart() {
        return 0;
    }

    public int setAudioDumpStop() {
        return 0;
    }

    public void setAudioFade(int fadeTime) {
    }

    public void setAudioGain(int gain) {
    }

    public void setPlayerCachePreload(String path, long preloadSize) {
    }

    public void stopPlayerCachePreload() {
    }

    private void sendMessage(int what, int arg1, int arg2) {
        if (mMessageListener != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            mMessageListener.onMessage(msg, null);
        }
    }

    private static long nowUs() {
        return SystemClock.uptimeMillis() * 1000;
    }
}
