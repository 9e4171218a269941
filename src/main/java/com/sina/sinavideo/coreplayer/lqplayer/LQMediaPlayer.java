/*
 * Wraps a native playback engine, addressed by a slot index that the constructor claims from the
 * shared MultiPlayerConfig.player table, and drives it through a state machine held in mState. The
 * usual order is init, setDataSource, then a display (SurfaceView or TextureView), then
 * prepareAsync or prepare, which opens the movie. Engine events come in through RecvMessage and
 * are replayed on the handler thread by handleMessage. do_open_things starts the movie only after
 * both an open-success message and a ready surface have arrived, whichever comes last. Errors,
 * decoder switches and a 15-second buffering watchdog all go through reopen, which closes and
 * reopens at the last position. Progress, stalls and errors go to an LQMediaPlayerListener, with
 * an optional GL render thread for TextureView and 360 content.
 */
package com.sina.sinavideo.coreplayer.lqplayer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.sina.sinavideo.coreplayer.IMediaPlayer;
import com.sina.sinavideo.coreplayer.lqplayer.LQMediaPlayerConstants.PlayerState;
import com.sina.sinavideo.coreplayer.networkLinkPreference.NetworkLinkPreference;
import com.sina.sinavideo.coreplayer.utils.VDLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance owns one slot index, mPlayerHandle, and passes it as the first argument of every
 * native call. Several instances can therefore run side by side, up to the length of
 * MultiPlayerConfig.player.
 */
@SuppressWarnings("rawtypes")
public class LQMediaPlayer implements IMediaPlayer, Handler.Callback {

    private static final String TAG = "LQMediaPlayer";
    private final static String VersionCode = "1.1.0";

    public static final int FF_UNKOWN_DEF_VIDEO = 0;
    public static final int FF_SMOOTH_DEF_VIDEO = 1;
    public static final int FF_HIGH_DEF_VIDEO = 2;
    public static final int FF_SUPER_DEF_VIDEO = 3;
    public static final int FF_LIVE_DEF_VIDEO = 4;
    public static final int FF_LOCAL_DEF_VIDEO = 5;

    /**
     * Created in the constructor with this class as its callback, so handleMessage runs on the
     * looper of the thread that constructed the player. tea_release sets it to null, after which
     * RecvMessage and the watchdog stop posting.
     */
    private Handler myHandler = null;

    private int mVideoWidth;
    private int mVideoHeight;
    private int mDuration;
    public int mInitWidth;
    public int mInitHeight;
    /**
     * High-water mark for position reports: handleMessage drops any position below it, so the
     * reported time does not step backwards until WILL_PLAY or setDataSource resets it to 0.
     */
    private int mLastPos;
    private int mStartPos;
    /**
     * Holds a PlayerState constant. Many checks compare it by numeric range (for example opening
     * up to but excluding closed), so they depend on the order in which PlayerState numbers its
     * states.
     */
    private int mState;
    /**
     * Index of the slot claimed in MultiPlayerConfig.player. free() clears that entry again, and
     * the index doubles as the native handle.
     */
    private int mPlayerHandle;
    private boolean mEnableGLRender;
    private LQVideoRender mRender;
    private LQRenderThread mRenderThread;
    private LQ360Director m360Director;
    /**
     * Set by close(true) during a reopen, and by a software decoder choice on a texture-only
     * display. The next TEA_MSG_CURRENT_PLAYER_TYPE then re-registers the existing surface and
     * calls do_open_things, because no new surface-created callback will arrive for a view that
     * already has one.
     */
    private boolean mShouldCallViewReady = false;
    private boolean is_sensor_op = false;
    /**
     * Last known playback position in milliseconds. reopen and close(true) copy it into the item's
     * startPos so a reopened movie resumes there.
     */
    private int mCurrentPos = 0;
    private int mCurrentBufferingPct;
    /**
     * The two timers are static, so every instance shares one seek debounce timer and one
     * buffering watchdog timer. Each timer is cancelled and set to null after its task runs, and
     * recreated on the next request.
     */
    private static Timer mSeekTimer = null;
    private static Timer mMsgTimer = null;
    private MyTimerTask mTimerTask;
    private MyMsgTimerTask mMsgTimerTask;
    /**
     * Static target of the pending debounced seek. tea_seekTo writes it and doSeek reads it, so
     * the latest request from any instance wins.
     */
    private static int mLastSec = 0;
    private static int mLastMsgSec = 0;
    /**
     * Static flag shared by all instances. It is cleared when the native library fails to load or
     * when a constructor finds no free slot, and it can also be set from outside through
     * setSupportLQPlayer.
     */
    private static boolean isSupportLQPlayer;
    /**
     * Report sequence state: -1 nothing sent, 0 Open sent, 4 Reset sent, 1 will-play seen, 2 stall
     * start sent, 3 seek requested. A stall start is reported only from 1, so buffering caused by
     * a seek (3) or at open (0/4) is not reported as a stall.
     */
    private int mLastLqpType = -1; // send prev msg type
    private static boolean useCacheServer = false;
    private static final int NOTIFICATION_ID = 1024 + 3073;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private TextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private Surface mTextureSurface;

    private LQMediaPlayerListener mListener;
    private LQMediaPlayerItem mPlayerItem;
    private IDisplayCallback mDisplayCallback = null;
    private int m_set_key_value_num = 0;
    private String m_private_key1; //max num: 3
    private String m_private_key2;
    private String m_private_key3;
    private String m_private_user_agent;

    public int isMove = 0;
    private boolean is_360_vr = false;
    private int mHwJump = 0; // set when a live stream jumps from hardware to software decoding
    private int mCurrentPlayerType = 0;
    private int mBackListValue = 0;
    private static final int UserNotSetDecodeType = -1;
    private int mUserDecodeType = UserNotSetDecodeType;
    /**
     * Becomes true only when setDisplayViewVisible(true) runs after the decoder type is known;
     * close() clears it. surfaceCreated adds the surface to the render thread and marks it ready
     * only while this is true.
     */
    private boolean mIsSurfaceSetVisible = false;
    private WeakReference<Context> mContextReference;
    private PowerManager.WakeLock mWakeLock = null;
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;

    /**
     * Wall-clock milliseconds used for startup timing: root (construction or first display),
     * opened (open success), surface ready, and first frame. getPlayerStatusReport prints their
     * differences, and close() zeroes them.
     */
    private long mRootClock = 0;
    private long mOpenedClock = 0;
    private long mSurfaceReadyClock = 0;
    private long mFirstFrameClock = 0;
    private float mPlayrate;
    /**
     * The two halves of the gate in do_open_things: one of these flags must be true together with
     * state OPENED. do_open_things clears both, so each surface readiness starts at most one
     * movie.
     */
    private boolean m_surface_ready = false;
    private boolean m_textureView_ready = false;
    /**
     * Consecutive open and network errors. It selects a new cache URL (below 5) or the original
     * URL (5 and up) for loopback cache paths, and it decides when to give up with error 10088.
     * WILL_PLAY and setDataSource reset it.
     */
    private int m_error_count = 0;
    private int is_doSeeking = 0;

    /**
     * Lazily created shared instance for getInstance. Players built with new are separate objects,
     * and each of them claims its own slot.
     */
    private static volatile LQMediaPlayer mInstance = null;
    /**
     * Static, so it reflects only the most recent construction: true if that constructor found
     * every slot taken.
     */
    private static boolean mIsInstanceExceedsLimit = false;

    private LQOpenReport mOpenReport;
    private LQErrorReport mErrorReport;

    private static class OnMainThreadCallType {
        private static final int CALL_PLAY_NEXT = 1;
    }

    /**
     * Tags passed as the first argument of mListener.onMsgReport, one per reported playback event.
     */
    private static class PlayerReportTag {
        private static final String FirstFrame = "LQP1";
        private static final String CatonStart = "LQP2";
        private static final String CatonEnd = "LQP3";
        private static final String Paused = "LQP4";
        private static final String Resume = "LQP5";
        private static final String Error = "LQP6";
        private static final String Reset = "LQP7";
        private static final String Open = "LQP0";
        private static final String Complete = "LQP9";
        private static final String Reset_FirstFrame = "LQP8";
        private static final String Stop = "LQP10";
    }

    /**
     * Engine decoder kinds, as sent in TEA_MSG_CURRENT_PLAYER_TYPE and passed to
     * native_SelectPlayerType. The values are distinct powers of two but are only ever compared
     * with ==.
     */
    private static class PlayerType {
        private static final int UNKNOWN_PLAYER = 0;
        private static final int HARDWARE_MC_PLAYER = 1;
        private static final int HARDWARE_PLAYER = 2;
        private static final int SYSTEM_PLAYER = 4;
        private static final int SOFTWARE_PLAYER = 8;
        private static final int HEVC_PLAYER = 32;
    }

    /**
     * Values of Message.what that RecvMessage forwards and handleMessage dispatches on. Codes not
     * listed in the switch fall to the default branch and are ignored.
     */
    private static class TEA_PLAYER_MSG {
        private static final int TEA_MSG_BUFFRING_START = 1;
        private static final int TEA_MSG_NETWORK_NOTIFICATION = 9;
        private static final int TEA_MSG_BUF_PERCENT = 3;
        private static final int TEA_MSG_NEW_STREAM_COME = 32;
        private static final int TEA_MSG_OPEN_SUCCESS = 4;
        private static final int TEA_MSG_OPEN_ERR = 5;
        private static final int TEA_MSG_WILL_PLAY = 7;
        private static final int TEA_MSG_PLAY_END = 13;
        private static final int TEA_MSG_CURRENT_POS = 6;
        private static final int TEA_MSG_GET_DLNA_NEW_URL = 100; // for dlna
        private static final int TEA_MSG_ON_AUDIO_DATA = 200;
        private static final int TEA_MSG_ENCODE_GIF_COMPLETE = 300;
        private static final int TEA_MSG_SURFACE_CHANGE = 14;
        private static final int TEA_PLAYER_LIVE_MEDIA_HW_JUMP = 17;
        private static final int TEA_MSG_QOS_ANALYSIS = 16;
        private static final int TEA_MSG_CURRENT_PLAYER_TYPE = 15;
        private static final int TEA_VPLAYER_MESSAGE_SURFACEVIEW_INVALID = 201;
        private static final int TEA_MSG_REOPEN = 24;
        private static final int TEA_MSG_OPEN_LOCAL_ERR = 18;
        private static final int TEA_MSG_REPORT_DECODER_STATUS = 19;
     }

    /**
     * OnValue marks the device model matched in init; setDataSource then forces decodeType 0, the
     * software decoder.
     */
    private static class BackListType {
            private static final int DefaultValue = 0;
            private static final int OnValue = -1;
    }

    public static boolean isSupportLQPlayer() {
         VDLog.i(TAG, "call isSupportLQPlayer() :" + isSupportLQPlayer);
         return isSupportLQPlayer;
    }

    public static void setLog(int level) {
        if (isSupportLQPlayer) {
            native_enableShowLog(level);
        }
    }

    /**
     * Claims the first free slot in the shared table. For example, with entries [1, 0, 1] the loop
     * marks index 1 and uses it as the handle. If every entry is 1, the constructor returns early
     * with handle 0, clears isSupportLQPlayer for all players and registers nothing, so free()
     * later has nothing to give back.
     */
    public LQMediaPlayer() {
        mRootClock = System.currentTimeMillis();
        if (myHandler == null) {
            myHandler = new Handler(this);
        }

        // Holds the MultiPlayerConfig class lock, the same lock free() uses, so two constructors
        // cannot claim one slot and a slot cannot be freed while it is being scanned.
        synchronized (LQMediaPlayerConstants.MultiPlayerConfig.class) {
            int i = 0;
            for (i = 0; i < LQMediaPlayerConstants.MultiPlayerConfig.player.length; i++) {
                if (LQMediaPlayerConstants.MultiPlayerConfig.player[i] == 0) {
                    LQMediaPlayerConstants.MultiPlayerConfig.player[i] = 1;
                    VDLog.e(TAG, "new LQMediaPlayer, handle = " + i);
                    break;
                }
            }

            if (i == LQMediaPlayerConstants.MultiPlayerConfig.player.length) {
                isSupportLQPlayer = false;
                mIsInstanceExceedsLimit = true;
                VDLog.e(TAG, "new LQMediaPlayer, exceeds max allowd instances nr = "
                                + LQMediaPlayerConstants.MultiPlayerConfig.player.length);
                return;
            }

            mPlayerHandle = i;
            mIsInstanceExceedsLimit = false;
            // The player joins the manager's list only after it has a slot; free() uses membership
            // in that list to decide whether there is a slot to give back.
            LQPlayerManager.getInstance().addPlayer(this);
            loadLibsOrConfigs();
            VDLog.i(TAG, "new LQMediaPlayer, idx = " + mPlayerHandle);
        }

        mPlayrate = 1.0f;
    }

    /**
     * Double-checked locking on a volatile field: the first check avoids locking once the instance
     * exists, and the second stops two threads that both saw null from each building one.
     */
    public static LQMediaPlayer getInstance() {
        if (mInstance == null) {
            synchronized (LQMediaPlayer.class) {
                if (mInstance == null) {
                    VDLog.i(TAG, "LQMediaPlayer: new instance");
                    mInstance = new LQMediaPlayer();
                }
            }
        }
        return mInstance;
    }

    /**
     * The process-wide isLoadSo flag keeps the library from loading more than once. A load failure
     * leaves the flag false, so a later call tries again, and it marks the player unsupported. The
     * GL configuration preload runs on every call, whatever the library result.
     */
    public static synchronized void loadLibsOrConfigs() {
        if (LQMediaPlayerConstants.MultiPlayerConfig.isLoadSo == false) {
            try {
                System.loadLibrary("tea_codecs");
                LQMediaPlayerConstants.MultiPlayerConfig.isLoadSo = true;
            } catch (UnsatisfiedLinkError e) {
                VDLog.i(TAG, "UnsatisfiedLinkError e.getMessage():" + e.getMessage());
                isSupportLQPlayer = false;
            } catch (Exception e) {
                VDLog.i(TAG, "Exception:" + e.toString());
                isSupportLQPlayer = false;
            }
        }

        LQGLRender.preloadConfiguration();
    }

    /**
     * Gives the slot back; tea_release calls it. A player that holds no slot (none was free, or it
     * was given back already) is not in the manager's list and frees nothing.
     */
    public void free() {
        synchronized (LQMediaPlayerConstants.MultiPlayerConfig.class) {
            if (!LQPlayerManager.getInstance().getPlayerList().contains(this)) {
                return;
            }
            LQPlayerManager.getInstance().removePlayer(this);
            LQMediaPlayerConstants.MultiPlayerConfig.player[mPlayerHandle] = 0;
            VDLog.i(TAG, "free LQMediaPlayer idx = " + mPlayerHandle);
        }
    }

    public static boolean isExceedsMaxInstanceLimit() {
        VDLog.i(TAG, "isExceedsMaxInstanceLimit ret = " + mIsInstanceExceedsLimit);
        return mIsInstanceExceedsLimit;
    }

    /**
     * Starts the opened movie once both conditions hold: state OPENED, and a SurfaceView or
     * TextureView surface reported ready. It is called from open success, surface creation,
     * decoder-type messages and tea_play, and whichever caller finds both conditions true does the
     * work. Before starting, it sets the state to BUFFERING, so repeated calls return -1 until the
     * next open.
     */
    private int do_open_things() {

        if (mState != PlayerState.STATE_OPENED || (m_surface_ready == false && m_textureView_ready == false)) {
            VDLog.i(TAG, "do_open_things break , mstate= "
                    + mState
                    + " m_surface_ready =" +m_surface_ready
                    + " m_textureView_ready = " + m_textureView_ready
                    + "mHandle:" + mPlayerHandle);
            return -1;
        }

        VDLog.i(TAG, "do_open_things: mstate= " + mState + " handle: " + mPlayerHandle);
        // Clearing the ready flags means a later surface event alone cannot start the movie again;
        // a new open success and a new surface readiness are both needed.
        if (m_surface_ready == true) {
            m_surface_ready = false;
        }
        if (m_textureView_ready == true) {
            m_textureView_ready = false;
        }

        // Sizes the SurfaceView buffer to the decoded video, for example 1280x720, regardless of
        // the view's on-screen size.
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }

        if (mSurfaceView != null && mEnableGLRender && mRenderThread != null) {
            mRenderThread.surfaceChanged(mSurfaceView.getWidth(), mSurfaceView.getHeight(), mSurfaceView.getHolder().getSurface());
        }

        // Texture path: the SurfaceTexture buffer takes the TextureView's pixel size. The engine
        // is told about the surface here only when there is no SurfaceView, because the
        // SurfaceView path does this in its surfaceCreated callback.
        if (mTextureSurface != null) {
            VDLog.i(TAG, "do_open_things: mTextureSurface!= null handle= " + mPlayerHandle);
            mSurfaceTexture.setDefaultBufferSize(mTextureView.getWidth(), mTextureView.getHeight());
            if (mEnableGLRender && mRenderThread != null) {
                mRenderThread.surfaceChanged(mTextureView.getWidth(), mTextureView.getHeight(), mSurfaceTexture);
            }

            if (mSurfaceView == null) {
                native_SurfaceCreated(mPlayerHandle);
            }
        }

        // mHwJump is set by a live hardware-to-software reopen. That reopen consumes the flag
        // without calling onOpenSucess, so the listener sees one open success for the stream; the
        // duration update is still sent.
        if (mListener != null) {
            if (mHwJump == 1) {
                mHwJump = 0;
            } else {
                mListener.onOpenSucess();
            }
            mListener.onUpdateDuration(mDuration);
        }
        // Moving past OPENED before the native start keeps the gate above from starting the movie
        // twice, and lets buffering and position messages be handled normally.
        mState = PlayerState.STATE_BUFFERING;

       // With GL rendering, the render object gets the rotation from the open report and a
       // hardware surface for every decoder except the software one. Both branches use
       // render-when-dirty mode.
       if (mEnableGLRender && mRenderThread != null && mRender != null) {
            if (mOpenReport != null) {
                mRender.setRotationDegrees(mOpenReport.rotDegree);
            }
            if (mCurrentPlayerType == PlayerType.SOFTWARE_PLAYER) {
                mRender.enableHardwareSurface(false);
                mRenderThread.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            } else {
                mRender.enableHardwareSurface(true);
                mRenderThread.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }

            // The engine draws into the render's own surface when it is a hardware surface,
            // otherwise into the SurfaceView's surface, or else the TextureView's Surface. The
            // third argument is 2 when the render thread uses GLES 2.0, otherwise 1.
            native_SetSurfaceView(mPlayerHandle,
                    mRender.isHardwareSurface() ? mRender.getSurface() : (mSurfaceHolder != null) ? mSurfaceHolder.getSurface() : mTextureSurface,
                    (mRenderThread != null && mRenderThread.enableGLES20()) ? 2 : 1, mRender);
            mRender.enableRender(true);
        }

        native_StartMovie(mPlayerHandle);

        return 0;
    }

    private void onMsgReportFirstFrame() {
        if (mListener != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("playerHandle", "" + mPlayerHandle);
            map.put("timestamp", "" + System.currentTimeMillis());
            map.put("height", "" + mVideoHeight);
            map.put("width", "" + mVideoWidth);
            map.put("fps", "" + getVideoFrameRate());
            map.put("bitrate", "" + getVideoBitrate() / 1000);
            map.put("decoder_type", "" + mCurrentPlayerType);
            if (mOpenReport != null) {
                map.put("en_time", "" + mOpenReport.engOpenTime);
            }

            if (mPlayerItem.path.contains("127.0.0.1")) {
                map.put("cdnip", "" + LQMediaCache.getCdnipByCacheUrl(mPlayerItem.path));
                String str_orginal_url = LQMediaCache.getOrginalUrlByCacheUrl(mPlayerItem.path);
                if (str_orginal_url != null) {
                    map.put("orginal_url", str_orginal_url);
                }
            }

            mListener.onMsgReport(PlayerReportTag.FirstFrame, map);
        }
    }

    /**
     * Runs on each WILL_PLAY message. The report goes out as CatonEnd only when a stall start was
     * sent before (mLastLqpType 2). Setting the type to 1 afterwards lets the next buffering start
     * count as a new stall.
     */
    private void onMsgReportWillPlay() {
        if (mListener != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("playerHandle", "" + mPlayerHandle);
            map.put("timestamp", "" + System.currentTimeMillis());

            if (mLastLqpType != 2) { // not have catont
                map.put("height", "" + mVideoHeight);
                map.put("width", "" + mVideoWidth);
                map.put("fps", "" + getVideoFrameRate());
                map.put("bitrate", "" + getVideoBitrate() / 1000);
                map.put("decoderType", "" + mCurrentPlayerType);
                if (mOpenReport != null) {
                    map.put("engineTime", "" + mOpenReport.engOpenTime);
                }
                if (mPlayerItem.path.contains("127.0.0.1")) {
                    map.put("cdnInfo", "" + LQMediaCache.getCdnipByCacheUrl(mPlayerItem.path));
                    String str_orginal_url = LQMediaCache.getOrginalUrlByCacheUrl(mPlayerItem.path);
                    if (str_orginal_url != null) {
                        map.put("orginal_url", str_orginal_url);
                    }
                } else {
                    if (mOpenReport != null) {
                        map.put("cdnip", mOpenReport.serverIP);
                        map.put("cdnheader", "" + mOpenReport.cdnHeader);
                        map.put("http_time", "" + mOpenReport.httpTime);
                    }
                }
            }

            if (mLastLqpType == 2) {
                mListener.onMsgReport(PlayerReportTag.CatonEnd, map);
            }
        }
        mLastLqpType = 1;
    }

    /**
     * The first open after setDataSource or tea_stop (type -1) is reported as Open with type 0.
     * Any later open, such as one from reopen, is reported as Reset with type 4.
     */
    private void onMsgReportOpen() {
        if (mListener != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("playerHandle", "" + mPlayerHandle);
            map.put("timestamp", "" + System.currentTimeMillis());
            map.put("url", mPlayerItem.path);

            if (mLastLqpType == -1) {
                mListener.onMsgReport(PlayerReportTag.Open, map);
                mLastLqpType = 0; //send open
            } else {
                mListener.onMsgReport(PlayerReportTag.Reset, map);
                mLastLqpType = 4;
            }
        }
    }

    /**
     * A stall start is reported only while mLastLqpType is 1 (playing after will-play). Buffering
     * at open or after a seek is not counted. Moving to 2 makes the next WILL_PLAY report the
     * stall's end.
     */
    private void onMsgReportBufferingStart() {
        if (mListener != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("playerHandle", "" + mPlayerHandle);
            map.put("timestamp", "" + System.currentTimeMillis());
            if (mLastLqpType == 1) {
                mListener.onMsgReport(PlayerReportTag.CatonStart, map);
                mLastLqpType = 2; //cation start
            }
        }
    }

    private void onMsgReportPaused() {
        if (mListener != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("playerHandle", "" + mPlayerHandle);
            map.put("timestamp", "" + System.currentTimeMillis());
            mListener.onMsgReport(PlayerReportTag.Paused, map);
        }
    }

    /**
     * tea_play calls this before it changes the state, so isPaused still sees the paused state
     * that the resume leaves.
     */
    private void onMsgReportResume() {
        if (isPaused() == true) {
            if (mListener != null) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("playerHandle", "" + mPlayerHandle);
                map.put("timestamp", "" + System.currentTimeMillis());
                mListener.onMsgReport(PlayerReportTag.Resume, map);
            }
        }
    }

    /**
     * err_count carries m_error_count as it is before handleMessage increments it for this error.
     */
    private void onMsgReportError(int errorType) {
        if (mListener != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("playerHandle", "" + mPlayerHandle);
            map.put("timestamp", "" + System.currentTimeMillis());
            map.put("error_type", "" + errorType);
            map.put("err_count", "" + m_error_count);
            mListener.onMsgReport(PlayerReportTag.Error, map);
        }
    }

    private void onMsgReportComplete() {
        if (mListener != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("playerHandle", "" + mPlayerHandle);
            map.put("timestamp", "" + System.currentTimeMillis());
            mListener.onMsgReport(PlayerReportTag.Complete, map);
        }
    }

    private void onMsgReportStop() {
        if (mListener != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("playerHandle", "" + mPlayerHandle);
            map.put("timestamp", "" + System.currentTimeMillis());
            mListener.onMsgReport(PlayerReportTag.Stop, map);
        }
    }

    /**
     * Dispatches engine events on the handler thread. Every message is dropped while no
     * SurfaceView or TextureView is set. The method returns false in every case, so the Handler
     * does no further processing of its own.
     */
    @Override
    public boolean handleMessage(Message msg) {
        VDLog.i(TAG, "handleMessage:" + msg.what + ", mState:" + mState + " mPlayerHandle = " + mPlayerHandle);

        if (mSurfaceView == null && mTextureView == null) {
            VDLog.e(TAG, "handleMessage: mSurfaceView is null,pls check.");
            return false;
        }

        switch (msg.what) {
            case TEA_PLAYER_MSG.TEA_VPLAYER_MESSAGE_SURFACEVIEW_INVALID:
                if (mListener != null) {
                    mListener.onErrorReport(10090, 0);
                }
                break;
            case TEA_PLAYER_MSG.TEA_MSG_BUFFRING_START: {
                    mCurrentBufferingPct = 0;
                    // Buffering outside the range after initialized and before closed belongs to a
                    // player that is not open, so it is ignored.
                    if (mState >= PlayerState.STATE_CLOSED || mState <= PlayerState.STATE_INITIALIZED) {
                        VDLog.i(TAG, "TEA_PLAYER_MSG.TEA_MSG_CURRENT_PLAYER_TYPE, mState is " + mState);
                        return false;
                    }

                    // A pause taken during buffering or seeking is kept: the state stays in its
                    // paused form, so WILL_PLAY later pauses the engine instead of playing.
                    if (mState != PlayerState.STATE_PAUSED_BUFFERING && mState != PlayerState.STATE_PUASED_SEEKING) {
                        mState = PlayerState.STATE_BUFFERING;
                    }

                    if (mListener != null) {
                        mListener.onBufferingStart();
                    }

                    onMsgReportBufferingStart();

                    // Starts or restarts the 15-second watchdog. If the state is still BUFFERING
                    // when it fires, MyMsgTimerTask posts TEA_MSG_OPEN_ERR, which reopens the
                    // stream.
                    try {
                        if (mMsgTimer == null) {
                            mMsgTimer = new Timer();
                        }
                        if (mMsgTimerTask != null) {
                            mMsgTimerTask.cancel();
                        }

                        mMsgTimerTask = new MyMsgTimerTask();
                        if (mMsgTimerTask != null && mMsgTimer != null) {
                            mMsgTimer.schedule(mMsgTimerTask, 1000 * 15);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        case TEA_PLAYER_MSG.TEA_MSG_NEW_STREAM_COME: {
                VDLog.i(TAG, "TEA_PLAYER_MSG.TEA_MSG_NEW_STREAM_COME, type(v:0 a:1):  " + msg.arg1);
                // arg1 is 0 for a new video stream, so only then is the SurfaceView buffer resized
                // to the new dimensions fetched by getMovieInfo.
                if (mCurrentPlayerType == PlayerType.HARDWARE_PLAYER
                        || mCurrentPlayerType == PlayerType.HARDWARE_MC_PLAYER
                        || mCurrentPlayerType == PlayerType.SOFTWARE_PLAYER) {
                    getMovieInfo();
                    if (msg.arg1 == 0 ) {
                        if (mSurfaceHolder != null) {
                                mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
                        }
                    }
                }
            }
            break;

        case TEA_PLAYER_MSG.TEA_MSG_OPEN_SUCCESS: {
                // Open success is handled only for the hardware, hardware MC and software
                // decoders. For the system player the message is ignored here.
                if (mCurrentPlayerType == PlayerType.HARDWARE_PLAYER
                        || mCurrentPlayerType == PlayerType.HARDWARE_MC_PLAYER
                        || mCurrentPlayerType == PlayerType.SOFTWARE_PLAYER) {
                        getMovieInfo();
                } else {
                        break;
                }

                if (mRender != null) {
                    mRender.setVideoSize(mVideoWidth, mVideoHeight);
                }

                if (msg.obj instanceof LQOpenReport) {
                    mOpenReport = (LQOpenReport) msg.obj;
                }

                // A pause during opening turns into PAUSED_OPENED. Then do_open_things, which
                // needs OPENED, does nothing, and tea_play finishes the start later.
                if (mState == PlayerState.STATE_PAUSED_OPENING) {
                    mState = PlayerState.STATE_PAUSED_OPENED;
                } else {
                    mState = PlayerState.STATE_OPENED;
                }

                do_open_things();

                mOpenedClock = System.currentTimeMillis();
                // Here the surface became ready before the open, so waitSurTime is negative;
                // surfaceCreated computes the positive case. For example, surface at 1000 and
                // opened at 1300 gives -300.
                if (mSurfaceReadyClock > 0 && mOpenReport != null) {
                    mOpenReport.waitSurTime = (int) (mSurfaceReadyClock - mOpenedClock);
                }
            }
            break;
           case TEA_PLAYER_MSG.TEA_MSG_OPEN_ERR: {
                // Sets OPENED so that close(), called by reopen below, still sees an open movie
                // and tears it down.
                if (mState == PlayerState.STATE_OPENING) {
                    mState = PlayerState.STATE_OPENED;
                }

                if (mErrorReport == null) {
                    mErrorReport = new LQErrorReport();
                }

                mErrorReport.errType = 5;
                mErrorReport.errCode = msg.arg1;
                VDLog.i(TAG, "ErrType :5  ErrCode:" + msg.arg1);

                // For loopback cache URLs, fewer than 5 errors selects another cache URL, and 5 or
                // more falls back to the original URL. The next reopen uses the chosen path.
                if (mPlayerItem != null && mPlayerItem.path.contains("127.0.0.1")) {
                    if (m_error_count < 5) {
                        mPlayerItem.path = LQMediaCache.getNewUrlByCacheUrl(mPlayerItem.path);
                    } else {
                        mPlayerItem.path = LQMediaCache.getOrginalUrlByCacheUrl(mPlayerItem.path);
                    }
                    VDLog.i(TAG, "ErrType:" + msg.what + "---------newCacheUrl = " + mPlayerItem.path + "m_error_count: " + m_error_count);
                }

                onMsgReportError(msg.arg1);
                // The count is compared before it is incremented, so with counts 0..9 a reopen
                // follows and the eleventh consecutive error (count 10) reports 10088 and resets
                // the count instead of reopening. Without a listener the count never advances.
                if (mListener != null && m_error_count++ >= 10) {
                    mState = PlayerState.STATE_ERROR;
                    mListener.onErrorReport(10088, msg.arg1);
                    m_error_count = 0;
                } else {
                    reopen();
                }
            }
            break;

        case TEA_PLAYER_MSG.TEA_MSG_REOPEN: {
                VDLog.i(TAG, "TEA_MSG_REOPEN");
                reopen();
            }
            break;

        case TEA_PLAYER_MSG.TEA_PLAYER_LIVE_MEDIA_HW_JUMP: {
                VDLog.i(TAG, "TEA_PLAYER_LIVE_MEDIA_HW_JUMP, reopen...");
                mHwJump = 1;
                reopen();
            }
            break;

        case TEA_PLAYER_MSG.TEA_MSG_NETWORK_NOTIFICATION: {
                VDLog.i(TAG, "TEA_MSG_NETWORK_NOTIFICATION, type is" + msg.arg1);
                VDLog.i(TAG, "ErrType : network Error  ErrCode:" + msg.arg1);
                if (mPlayerItem != null && mPlayerItem.path.contains("127.0.0.1")) {
                    if (m_error_count < 5) {
                        mPlayerItem.path = LQMediaCache.getNewUrlByCacheUrl(mPlayerItem.path);
                    } else {
                        mPlayerItem.path = LQMediaCache.getOrginalUrlByCacheUrl(mPlayerItem.path);
                    }
                    VDLog.i(TAG, "ErrType:" + msg.what + "---------newCacheUrl = " + mPlayerItem.path + "m_error_count: " + m_error_count);
                }

                // The count is compared before it is incremented, so errors at counts 0 to 4
                // reopen and the sixth in a row (count 5) reports 10088 and resets. When the state
                // is already ERROR, or there is no listener, every notification reopens.
                if (mListener != null && mState != PlayerState.STATE_ERROR && m_error_count++ >= 5) {
                    mState = PlayerState.STATE_ERROR;
                    mListener.onErrorReport(10088, 0);
                    m_error_count = 0;
                } else {
                    reopen();
                }
            }
            break;
        case TEA_PLAYER_MSG.TEA_MSG_REPORT_DECODER_STATUS: {
                VDLog.i(TAG, "TEA_MSG_REPORT_DECODER_STATUS msg.arg1:" + msg.arg1 + " msg.obj:" + (String) msg.obj);
                if (mListener != null) {
                    mListener.onDecoderStatusReport(msg.arg1, (String) msg.obj);
                }
            }
            break;
        case TEA_PLAYER_MSG.TEA_MSG_SURFACE_CHANGE: {
                // A decoder surface switch: the view is hidden, pending buffer-percent messages
                // are dropped, and the engine is told the change is done. The state goes back to
                // an opening state, so the next OPEN_SUCCESS runs do_open_things again.
                if (mState < PlayerState.STATE_CLOSED && mState > PlayerState.STATE_INITIALIZED) {
                    VDLog.i(TAG, "TEA_MSG_SURFACE_CHANGE, new type is" + msg.arg1);
                    setDisplayViewVisible(false);
                    myHandler.removeMessages(TEA_PLAYER_MSG.TEA_MSG_BUF_PERCENT);
                    VDLog.i(TAG, "before SurfaceChangeEnd");
                    native_SurfaceChangeEnd(mPlayerHandle);
                    if (isPaused() == true) {
                        mState = PlayerState.STATE_PAUSED_OPENING;
                    } else {
                        mState = PlayerState.STATE_OPENING;
                    }
                    VDLog.i(TAG, "after SurfaceChangeEnd");
                } else {
                    VDLog.i(TAG, "TEA_PLAYER_MSG.TEA_MSG_SURFACE_CHANGE, mState is " + mState);
                    return false;
                }
            }
            break;

            case TEA_PLAYER_MSG.TEA_MSG_CURRENT_PLAYER_TYPE: {
                    // Reports the decoder the engine picked. The holder type is set to match, the
                    // view is made visible (which lets a SurfaceView create its surface), and the
                    // listener hears of any change.
                    if (mState < PlayerState.STATE_CLOSED && mState > PlayerState.STATE_INITIALIZED) {
                        VDLog.i(TAG, "TEA_MSG_CURRENT_PLAYER_TYPE, new type is "+ msg.arg1 + " mShouldCallViewReady = " + mShouldCallViewReady);
                        OnSetSurfaceType(msg.arg1);
                        // The listener gets 0 for the software decoder and 1 for any other type,
                        // and only when the type differs from the previous one.
                        if (mCurrentPlayerType != msg.arg1) {
                            int decorderType = (msg.arg1 == PlayerType.SOFTWARE_PLAYER? 0 : 1) ;
                            if (mListener != null) {
                                mListener.onDecodeTypeChange(decorderType);
                            }
                        }
                        mCurrentPlayerType = msg.arg1;
                        setDisplayViewVisible(true);

                        // The system player needs the SurfaceView itself, which is handed to
                        // LQSplendidPlayer.
                        if (mCurrentPlayerType == PlayerType.SYSTEM_PLAYER && mSurfaceView != null) {
                            LQSplendidPlayer.Uim_Set_Player_Surface(mSurfaceView);
                        }

                        // A TextureView that already exists will not report a new surface, so the
                        // software decoder path forces the ready sequence below to run now.
                        if ( mSurfaceView == null && mTextureView != null && msg.arg1 == PlayerType.SOFTWARE_PLAYER) {
                            mShouldCallViewReady = true;
                        }

                        // Replays the surface-created sequence by hand for a surface that already
                        // exists, as needed after a reopen: render thread registration, readiness,
                        // engine notification, then the open gate.
                        if (mShouldCallViewReady == true && mSurfaceView != null) {
                            mShouldCallViewReady = false;
                            addSurfaceToRenderThread(mSurfaceView.getHolder().getSurface());
                            OnSurfaceViewReady();
                            if (mEnableGLRender && mRenderThread != null) {
                                mRenderThread.surfaceCreated(mSurfaceView.getHolder().getSurface());
                                mRenderThread.surfaceChanged(mSurfaceView.getWidth(), mSurfaceView.getHeight(), mSurfaceView.getHolder().getSurface());
                            }
                            native_SurfaceCreated(mPlayerHandle);
                            do_open_things();
                        }

                        if (mShouldCallViewReady == true && mTextureView != null) {
                            VDLog.i(TAG, "mTextureView!= null");
                            mShouldCallViewReady = false;
                            addSurfaceToRenderThread(mSurfaceTexture);
                            OnSurfaceViewReady();
                            if (mEnableGLRender && mRenderThread != null) {
                                mRenderThread.surfaceCreated(mSurfaceTexture);
                                mRenderThread.surfaceChanged(mTextureView.getWidth(), mTextureView.getHeight(), mSurfaceTexture);
                            }
                            native_SurfaceCreated(mPlayerHandle);
                            do_open_things();
                        }
                    } else {
                        VDLog.i(TAG, "TEA_PLAYER_MSG.TEA_MSG_CURRENT_PLAYER_TYPE, mState is " + mState);
                        return false;
                    }
                }
                break;

            case TEA_PLAYER_MSG.TEA_MSG_CURRENT_POS : {
                // Positions are ignored while buffering or seeking, so a seek target held in
                // mCurrentPos is not overwritten by a stale position from before the seek.
                if (mState != PlayerState.STATE_BUFFERING && mState != PlayerState.STATE_SEEKING)
                {
                    if (msg.arg1 >= mLastPos) {
                        mLastPos = msg.arg1;
                        mCurrentPos = msg.arg1;
                        if (mListener != null) {
                            mListener.onUpdatePlayPosition(msg.arg1);
                        }

                        // A duration of 0 is fetched again on each position update until the
                        // engine reports a non-zero value, and then the listener is told once.
                        if (mDuration == 0) {
                            mDuration = native_GetMovieDuration(mPlayerHandle);
                            if (mDuration != 0 && mListener != null) {
                                mListener.onUpdateDuration(mDuration);
                            }
                        }
                    }
                }
                break;
            }

            // The percentage is stored only when a listener exists; getBufferingPercent returns it
            // only while in BUFFERING.
            case TEA_PLAYER_MSG.TEA_MSG_BUF_PERCENT: {
                    if (mListener != null) {
                        mCurrentBufferingPct = msg.arg1;
                        mListener.onBufferingUpdate(msg.arg1, getDownloadSpeed());
                    }
                }
            break;

        case TEA_PLAYER_MSG.TEA_MSG_QOS_ANALYSIS: {
                VDLog.i(TAG, "TEA_MSG_QOS_ANALYSIS, msg.obj:" + (String)msg.obj);
                if (mListener != null && msg.obj != null) {
                    mListener.onCatonAnalysis((String)msg.obj);
                }
            }
            break;

        case TEA_PLAYER_MSG.TEA_MSG_PLAY_END: {
                // Completion is ignored after an error. The listener gets the full duration as the
                // final position, so a progress bar ends full.
                if (mState != PlayerState.STATE_ERROR) {
                    mState = PlayerState.STATE_PLAY_COMPLETE;
                    if (mListener != null) {
                       if(mDuration == 0)
                        {
                            mDuration = native_GetMovieDuration(mPlayerHandle);
                        }
                        mListener.onUpdatePlayPosition(mDuration);
                        mListener.onComplete();
                        onMsgReportComplete();
                    }
                }
            }
            break;

            case TEA_PLAYER_MSG.TEA_MSG_WILL_PLAY: {
                    VDLog.i(TAG, "TEA_PLAYER_MSG.TEA_MSG_WILL_PLAY, mListener: " + mListener);

                    // Playback is about to start, so the error streak and the position high-water
                    // mark reset, and the 15-second watchdog is cancelled.
                    mLastPos = 0;
                    m_error_count = 0;
                    try {
                        if (mMsgTimer != null) {
                            mMsgTimer.cancel();
                            mMsgTimer = null;
                        }
                        if (mMsgTimerTask != null) {
                            mMsgTimerTask.cancel();
                            mMsgTimerTask = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    onMsgReportWillPlay();

                    // A pause requested while buffering is applied now, in the engine, and the
                    // player is prepared but stays paused.
                    if (mState == PlayerState.STATE_PAUSED_BUFFERING || mState == PlayerState.STATE_PAUSED) {
                        mState = PlayerState.STATE_PAUSED;
                        native_PauseMovie(mPlayerHandle);
                        if (mListener != null) {
                            mListener.onPrepared();
                        }
                    } else if (mState == PlayerState.STATE_RESUME_BUFFERING) {
                        // A play requested during paused buffering: the state passes through
                        // PAUSED so tea_play can move it to PLAYING.
                        VDLog.i(TAG, "TEA_PLAYER_MSG.TEA_MSG_WILL_PLAY, mState: " + mState);
                        mState = PlayerState.STATE_PAUSED;
                        if (mListener != null) {
                            mListener.onPrepared();
                        }
                        tea_play();
                    } else {
                        // Otherwise the player waits in PLAY_WAIT for tea_play or
                        // tea_auto_play_inner to start it. The system player's SurfaceView is
                        // sized to the video first.
                        if (mCurrentPlayerType == PlayerType.SYSTEM_PLAYER && mSurfaceHolder != null) {
                            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
                        }

                        mState = PlayerState.STATE_PLAY_WAIT;
                        if (mListener != null) {
                            mListener.onPrepared();
                        }

                        if (mDuration != 0 && mListener != null) {
                            mListener.onUpdateDuration(mDuration);
                        }

                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Reopens the same item at the current position. close(true) keeps views, listener and item,
     * the native player is released and recreated, and the stream is opened again with cache
     * download turned off. The 15-second watchdog then covers the new open.
     */
    private void reopen() {
        VDLog.i(TAG, "reopen.");
        close(true);
        release_inter();

        if (mPlayerItem == null) {
            return;
        }

        mPlayerItem.startPos = mCurrentPos;
        init();
        mPlayerItem.useCacheDownload = false;
        // prepare skips the state check that prepareAsync makes, because the state has just been
        // reset by init. It still returns without opening if no display view is set.
        prepare(0);
        try {
            if (mMsgTimer == null) {
                mMsgTimer = new Timer();
            }
            if (mMsgTimerTask != null) {
                mMsgTimerTask.cancel();
            }

            mMsgTimerTask = new MyMsgTimerTask();
            if (mMsgTimerTask != null&& mMsgTimer != null) {
                mMsgTimer.schedule(mMsgTimerTask, 1000*15);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watchdog task: if the player is still buffering when it fires, it posts TEA_MSG_OPEN_ERR so
     * the normal error and reopen path runs. It then cancels the shared timer, which is recreated
     * on the next request.
     */
    class MyMsgTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                VDLog.i(TAG, "MyMsgTimerTask run ,mState =" + mState);
                if(mState == PlayerState.STATE_BUFFERING){
                    Message msg = Message.obtain();
                    msg.what = TEA_PLAYER_MSG.TEA_MSG_OPEN_ERR;
                    if (myHandler != null && (mState != PlayerState.STATE_IDLE)) {
                        myHandler.sendMessage(msg);
                    }
                }
                mMsgTimer.cancel();
                mMsgTimer = null;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packs an event (type, status, extra, object) into a Message so that state changes happen on
     * the handler thread. Events are dropped while idle, and after release, when the handler is
     * null.
     */
    public void RecvMessage(int type, int stat, int extra, Object obj) {
        VDLog.i(TAG, "RecvMessage type: " + type);
        Message msg = Message.obtain();
        msg.what = type;
        msg.arg1 = stat;
        msg.arg2 = extra;
        msg.obj = obj;

        if (myHandler != null && (mState != PlayerState.STATE_IDLE)) {
            myHandler.sendMessage(msg);
        }
    }

    public void setPlayListener(LQMediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Sets the format to RGBA_8888 and registers the surface callback, then hides the view. A
     * SurfaceView that is GONE has no surface, so surfaceCreated follows the later switch to
     * VISIBLE when the decoder type is known.
     */
    public boolean tea_setDisplay(SurfaceView view) {
        VDLog.i(TAG, "TeaMediaPlayer::setDisplay()");

        if (mRootClock == 0) {
            mRootClock = System.currentTimeMillis();
        }

        mSurfaceView = view;
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
        mSurfaceHolder.addCallback(mSurfaceCallback);
        setDisplayViewVisible(false);

        return true;
    }

    /**
     * Turns GL rendering on. If the view already has a texture, the player either puts its own
     * retained SurfaceTexture back into the view, or adopts the view's texture as a new Surface
     * and marks the texture ready. Otherwise mTextureCallback does this work when the texture
     * becomes available.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean setTextureDisplay(TextureView textureView) {
        VDLog.i(TAG, "TeaMediaPlayer::setTextureDisplay()");
        mTextureView = textureView;
        mEnableGLRender = true;

        if (mRootClock == 0) {
            mRootClock = System.currentTimeMillis();
        }

        if (mTextureView.isAvailable()) {
            // Putting the retained texture back keeps the same drawing target when a new
            // TextureView is attached; onSurfaceTextureDestroyed returns false so the old view
            // does not release it.
            if (mSurfaceTexture != null) {
                VDLog.i(TAG, "TeaMediaPlayer::setTextureDisplay() mSurfaceTexture not null");
                mTextureView.setSurfaceTexture(mSurfaceTexture);
            }else {
                VDLog.i(TAG, "TeaMediaPlayer::setTextureDisplay() mSurfaceTexture is null");
                mSurfaceTexture = mTextureView.getSurfaceTexture();
                if (mTextureSurface != null) {
                    mTextureSurface.release();
                }
                mTextureSurface = new Surface(mSurfaceTexture);

                addSurfaceToRenderThread(mSurfaceTexture);
                if(mEnableGLRender && mRenderThread != null){
                    mRenderThread.addSurface(mSurfaceTexture);
                    mRenderThread.surfaceCreated(mSurfaceTexture);
                }
               if(mDisplayCallback != null){
                    VDLog.i(TAG, "mDisplayCallback.textureCreated");
                    mDisplayCallback.textureCreated(mSurfaceTexture);
                }
               m_textureView_ready = true;
            }

            VDLog.i(TAG, "textureView got");
        } else {
            VDLog.i(TAG, "setTextureDisplay(), but mSurfaceTexture not available");
        }

        mTextureView.setSurfaceTextureListener(mTextureCallback);
        return true;
    }

    /**
     * Creates the native player for this slot and passes this object to it. It works only from
     * IDLE and moves to INITIALIZED only when creation succeeds; in any other state it returns
     * false.
     */
    public boolean init() {
        VDLog.i(TAG, "call init(), mState:" + mState + " mPlayerHandle = " + mPlayerHandle);

        if (mState == PlayerState.STATE_IDLE) {
            boolean ret = false;

            mBackListValue = BackListType.DefaultValue;
            // One device brand and model pair is listed here; for it, setDataSource later forces
            // the software decoder.
            if (Build.BRAND.contains("Lenovo") && Build.MODEL.contains("K910")) {
                VDLog.i(TAG, "device : in back list");
                mBackListValue = BackListType.OnValue;
            }

            int sdkversion = Build.VERSION.SDK_INT;
            String model = Build.MODEL;
            VDLog.i(TAG, "Set SDK version :" + sdkversion);
            VDLog.i(TAG, "Set device model :" + model);

            ret = native_MoviePlayerCreate(mPlayerHandle, this, sdkversion, Build.MODEL, 0, 0);
            if (ret == true) {
                mState = PlayerState.STATE_INITIALIZED;
            }

            return ret;

        } else {
            return false;
        }
    }

    /**
     * Releases only the native player. Views, listener and item stay, for reopen. It refuses while
     * a movie is open (opened up to but excluding closed), so close() must come first.
     */
    private boolean release_inter() {
        VDLog.i(TAG, "call release_inter(), mState:" + mState);
        if (mState == PlayerState.STATE_IDLE) {
            Log.w(TAG, "No Need to call uninit()");
            return true;
        } else if (mState >= PlayerState.STATE_OPENED && mState < PlayerState.STATE_CLOSED) {
            Log.e(TAG, "Need to call close() first");
            return false;
        }

        native_MoviePlayerRelease(mPlayerHandle);
        mState = PlayerState.STATE_IDLE;

        return true;
    }

    /**
     * Drops every reference to views, listener, item and texture. The TextureView listener is
     * removed only if it is still this player's, so a listener another owner has installed is left
     * alone.
     */
    private void reset_variables(){
        if (mTextureSurface!= null) mTextureSurface.release();
        if (mTextureView != null && mTextureView.getSurfaceTextureListener() == mTextureCallback)
            mTextureView.setSurfaceTextureListener(null);

        mSurfaceView = null;
        mSurfaceHolder = null;

        mVideoWidth = 0;
        mVideoHeight = 0;
        mListener = null;
        mPlayerItem = null;
        mDisplayCallback= null;
        mTextureView = null;
        mTextureSurface = null;
        mSurfaceTexture = null;
        mCurrentPos = 0;
        mOpenReport = null;
    }

    /**
     * Gives the slot back and clears all references first, then releases the native player. While
     * a movie is open it returns false before the native release, with the slot already freed;
     * after success the handler is cleared and nulled, so no queued or later event is processed.
     */
    public boolean tea_release() {
        VDLog.i(TAG, "call release(), mState:" + mState);

        free();
        reset_variables();

        if (mState == PlayerState.STATE_IDLE) {
            Log.w(TAG, "No Need to call uninit()");
            return true;
        } else if (mState >= PlayerState.STATE_OPENED && mState < PlayerState.STATE_CLOSED) {
            Log.e(TAG, "Need to call close() first");
            return false;
        }

        native_MoviePlayerRelease(mPlayerHandle);

        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        mState = PlayerState.STATE_IDLE;

        return true;
    }

    /**
     * Called from open(); it passes null, so when no thread exists yet the thread starts without a
     * surface and surfaces are added later.
     */
    private void startRenderThread() {
        VDLog.i(TAG, "call startRenderThread() mEnableGLRender = " + mEnableGLRender);

        addSurfaceToRenderThread(null);
    }

    /**
     * Creates the video render and render thread on first use and links them both ways. Later
     * calls only add the surface. The 360 director is created with the thread when the item is
     * 360. When GL rendering is off, all three references are dropped.
     */
    private void addSurfaceToRenderThread(Object surface) {
        VDLog.i(TAG, "call addSurfaceToRenderThread() mEnableGLRender = " + mEnableGLRender);

        if (mEnableGLRender == true) {
            if (mRender == null) {
                mRender = new LQVideoRender();
                mRender.handle = mPlayerHandle;
            }

            if (mRenderThread == null) {
                VDLog.i(TAG, "new LQRenderThread, add 1st surface");
                mRenderThread = new LQRenderThread(surface);
                mRender.addRenderCallback(mRenderThread);
                mRenderThread.setRenderer(mRender);
                if (is_360_vr == true) {
                    m360Director = new LQ360Director(is_sensor_op);
                }
            } else {
                VDLog.i(TAG, "LQRenderThread, add 2nd surface");
                mRenderThread.addSurface(surface);
            }

        } else {
            mRenderThread = null;
            mRender = null;
            m360Director = null;
        }
    }

    /**
     * Opens only from OPENING or CLOSED. It sends the Open or Reset report, hands the item to the
     * engine, and makes sure the render thread exists. The result of native_OpenMovie is returned;
     * success itself arrives later as TEA_MSG_OPEN_SUCCESS.
     */
    private boolean open(LQMediaPlayerItem item) {
        VDLog.i(TAG, "call open(), url = " + item.path + " mState = " + mState+ " mPlayerHandle = " + mPlayerHandle);
        boolean result = false;

        if ((mState == PlayerState.STATE_OPENING) || (mState == PlayerState.STATE_CLOSED)) {
            onMsgReportOpen();
            VDLog.i(TAG, "call OpenMovie() \uff0citem.useCacheDownload:" + item.useCacheDownload);

            result = native_OpenMovie(mPlayerHandle, item);

            startRenderThread();
        }

        return result;
    }

    /**
     * Stores the item and resets per-item report and error state. A null path is ignored, so the
     * previous item stays. It also picks the engine decoder and whether GL rendering is used.
     */
    public void setDataSource(LQMediaPlayerItem item) {
        VDLog.i(TAG, "call setDataSource(), path:" + item.path
                + ", startPos:" + item.startPos
                + ", videoType:" + item.defType
                + " mPlayerHandle =" + mPlayerHandle
                + " item.useCacheDownload = " + item.useCacheDownload
                );

        if (item.path == null) {
            return;
        }

        mLastLqpType = -1;
        mStartPos = item.startPos;
        mLastPos = 0;
        mPlayerItem = item;
        m_error_count = 0;

        // 360 content always renders through GL. Other content uses GL on API 18 (JELLY_BEAN_MR2)
        // and above; on a software decoder it is forced on for a TextureView or one listed device
        // model.
        if (mPlayerItem.is360Vr) {
            is_360_vr = true;
            mEnableGLRender = true;
        } else {
            is_360_vr = false;
            mEnableGLRender = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
        }

        //back list
        if (mBackListValue == BackListType.OnValue) {
            item.decodeType = 0;
        }

        // decodeType 0 selects the software decoder, 1 passes UNKNOWN_PLAYER, and any other value
        // selects the system player.
        if (item.decodeType == 0) {
            String deviceModel = Build.MODEL.toLowerCase();
            native_SelectPlayerType(mPlayerHandle, LQMediaPlayer.PlayerType.SOFTWARE_PLAYER);
            if (mTextureView != null) {
                mEnableGLRender = true;
            }else if (deviceModel.equals("coolpad8720q")) {
                mEnableGLRender = true;
            }
        } else if (item.decodeType == 1) {
            native_SelectPlayerType(mPlayerHandle, LQMediaPlayer.PlayerType.UNKNOWN_PLAYER);
        } else {
            native_SelectPlayerType(mPlayerHandle, LQMediaPlayer.PlayerType.SYSTEM_PLAYER);
        }
    }

    /**
     * Used by reopen: it needs a display view but no particular state, tells the listener
     * buffering has started, and opens the stored item. The fromSec argument is not used.
     */
    private boolean prepare(int fromSec) {
        VDLog.i(TAG, "call prepare(), mState:" + mState + ", mPlayerHandle = " + mPlayerHandle);

        if (mSurfaceView == null && mTextureView == null) {
            VDLog.e(TAG, "Should set surface view before calling prepare(). pls check.");
            return false;
        } else {
            mState = PlayerState.STATE_OPENING;
            if (mListener != null) {
                mListener.onBufferingStart();
            }
            return open(mPlayerItem);
        }
    }

    /**
     * Opens only from INITIALIZED or CLOSED, so init and setDataSource must come first. The
     * fromSec argument is not used; the item's startPos carries the start position.
     */
    public boolean prepareAsync(int fromSec) {
        VDLog.i(TAG, "call prepareAsync(), mState:" + mState + ", mPlayerHandle = " + mPlayerHandle + " fromsec = " + fromSec);

        if (mState == PlayerState.STATE_INITIALIZED || mState == PlayerState.STATE_CLOSED)
        {
            mState = PlayerState.STATE_OPENING;
            return open(mPlayerItem);
        }

        VDLog.i(TAG, "call prepareAsync(), mState err.");
        return false;
    }

    private void reset_stat_clocks(){
        mFirstFrameClock = 0;
        mOpenedClock = 0;
        mRootClock = 0;
        mSurfaceReadyClock = 0;
    }

    /**
     * Closes an open or failed movie: stops and releases the engine movie, stops the render thread
     * and waits for it, releases the render and zeroes the timing clocks. With false it also
     * detaches the views and clears all references; with true it keeps them and saves the position
     * for reopen.
     */
    private boolean close(boolean notSetCurrentPosZero) {
        VDLog.i(TAG, "call close(), mState:" + mState
                    + " mPlayerHandle = " + mPlayerHandle
                    );
        mIsSurfaceSetVisible = false;
        is_360_vr = false;
        // Runs for any state from opening up to but excluding closed, or for ERROR; anything else
        // returns false and leaves everything as it is.
        if ((mState >= PlayerState.STATE_OPENING && mState < PlayerState.STATE_CLOSED) || mState == PlayerState.STATE_ERROR) {
            mState = PlayerState.STATE_CLOSED;
            native_StopMovie(mPlayerHandle);
            native_ReleaseMovie(mPlayerHandle);

            // requestExitAndWait blocks until the render thread ends, so the render it draws with
            // can be released safely on the next lines.
            if (mEnableGLRender && mRenderThread != null) {
                mRenderThread.requestExitAndWait();
                mRenderThread = null;
                m360Director = null;
            }
            if (mRender != null) {
               mRender.release();
                mRender = null;
            }
            reset_stat_clocks();
            if (notSetCurrentPosZero == false) {
                if(mSurfaceHolder != null)
                    mSurfaceHolder.removeCallback(mSurfaceCallback);
                setDisplayViewVisible(notSetCurrentPosZero);
                mShouldCallViewReady = false;
                mCurrentPos = 0;
                reset_variables();
            } else {
                // Reopen path: the next decoder-type message must re-register the surface that
                // still exists, and the item resumes from the current position.
                mShouldCallViewReady = true;
                mPlayerItem.startPos = mCurrentPos;
            }
            mCurrentPlayerType = PlayerType.UNKNOWN_PLAYER;

            // Pending open results for the closed movie are removed so they cannot start it, and
            // the watchdog is stopped.
            if (myHandler != null) {
                myHandler.removeMessages(TEA_PLAYER_MSG.TEA_MSG_OPEN_ERR);
                myHandler.removeMessages(TEA_PLAYER_MSG.TEA_MSG_OPEN_SUCCESS);
            }
            if (mMsgTimer != null) {
                  mMsgTimer.cancel();
                  mMsgTimer = null;
            }
            if (mMsgTimerTask != null){
                  mMsgTimerTask.cancel();
                  mMsgTimerTask = null;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Full stop: reports it, releases the wake lock, and resets mHwJump and the report type, so
     * the next open is reported as Open rather than Reset.
     */
    public boolean tea_stop() {
        VDLog.i(TAG, "call stop(),mPlayerHandle=" + mPlayerHandle);

        onMsgReportStop();
        if( mContextReference != null && mContextReference.get() != null ){
             stayAwake(false);
        }
        mHwJump = 0;
        mLastLqpType = -1;
        return close(false);
    }

    /**
     * Runs from the seek timer and seeks to the static mLastSec; the argument is not read. A
     * paused seek becomes PAUSED_BUFFERING, a resume stays RESUME_BUFFERING, and other states from
     * SEEKING up to but excluding CLOSED become BUFFERING. It returns false in any other state,
     * for example once closed.
     */
    private boolean doSeek(int msec) {
        VDLog.i(TAG, "doSeek, mState:" + mState);
        is_doSeeking = 1;
        if (mState == PlayerState.STATE_PUASED_SEEKING || mState == PlayerState.STATE_PAUSED_BUFFERING) {
            VDLog.i(TAG, "in paused doSeek()");
            mState = PlayerState.STATE_PAUSED_BUFFERING;
            is_doSeeking = 0;
            native_SeekMovie(mPlayerHandle, mLastSec);
            return true;
        } else if (mState == PlayerState.STATE_RESUME_BUFFERING) {
            mState = PlayerState.STATE_RESUME_BUFFERING;
            is_doSeeking = 0;
            native_SeekMovie(mPlayerHandle, mLastSec);
            return true;
        } else if (mState >= PlayerState.STATE_SEEKING && mState < PlayerState.STATE_CLOSED) {
            VDLog.i(TAG, "in doSeek()");
            mState = PlayerState.STATE_BUFFERING;
            is_doSeeking = 0;
            native_SeekMovie(mPlayerHandle, mLastSec);
            return true;
        }
        return false;
    }

    /**
     * Seeks are debounced: each call stores its target, cancels any pending task and schedules a
     * new one 100 ms later. For calls at 0 ms (5000) and 60 ms (8000), only one seek runs, to
     * 8000, at about 160 ms. The position shows the target at once.
     */
    public boolean tea_seekTo(int msec) {
        // Type 3 keeps the buffering caused by this seek from being reported as a stall.
        mLastLqpType = 3;
        // The range check uses mDuration, so while the duration is still 0 every target above 0 is
        // rejected.
        if (msec < 0 || msec > mDuration) {
            VDLog.i(TAG, "call seekTo() failed");
            return false;
        }

        VDLog.i(TAG, "call seekTo(), msec = " + msec);
        boolean ret = true;
        // A target within 50 ms of the end is treated as completion. For example, with a duration
        // of 120000 and a target of 119960 the gap is 40, so TEA_MSG_PLAY_END is posted instead of
        // a seek.
        if (mDuration - msec < 50) {
            Message msg = Message.obtain();
            msg.what = TEA_PLAYER_MSG.TEA_MSG_PLAY_END;

            if (myHandler != null && (mState != PlayerState.STATE_IDLE)) {
                myHandler.sendMessage(msg);
            }

            return ret;
        }

            LQMediaPlayer.mLastSec = msec;

            // Right after open, before do_open_things has started the movie, the seek goes to the
            // engine at once, without debouncing.
            if (mState == PlayerState.STATE_OPENED) {
                mState = PlayerState.STATE_SEEKING;
                mCurrentPos = msec;
                VDLog.i(TAG, "calling tea_seekTo() at start-up, immediate seek");
                native_SeekMovie(mPlayerHandle, msec);
                return ret;
            } else if (mState == PlayerState.STATE_PAUSED || mState == PlayerState.STATE_PUASED_SEEKING || mState == PlayerState.STATE_PAUSED_BUFFERING) {
                mState = PlayerState.STATE_PUASED_SEEKING;
            } else if (mState == PlayerState.STATE_RESUME_BUFFERING) {
                mState = PlayerState.STATE_RESUME_BUFFERING;
            } else {
                mState = PlayerState.STATE_SEEKING;
            }

            if (mSeekTimer == null) {
                mSeekTimer = new Timer();
            }

            if (mTimerTask != null) {
                mTimerTask.cancel();
            }

        mCurrentPos = msec;
            mTimerTask = new MyTimerTask();

            if (mTimerTask != null && mSeekTimer != null) {
                mSeekTimer.schedule(mTimerTask, 100);
            }
            else {
                ret = false;
            }

            return ret;
        }

    /**
     * Runs on the shared timer thread: it performs the latest seek and then cancels the timer, so
     * the next tea_seekTo creates a new one.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            doSeek(mLastSec);
            mSeekTimer.cancel();
            mSeekTimer = null;
        }
    };

    /**
     * Starts playback only from PAUSED or PLAY_WAIT. With false, only the state and wake lock
     * change and the engine is not asked to play.
     */
    public boolean tea_play_inner(boolean isNeadRealPlay) {
        if (mState == PlayerState.STATE_PAUSED || mState == PlayerState.STATE_PLAY_WAIT) {
            if (isNeadRealPlay) {
                native_PlayMovie(mPlayerHandle);
            }

            mState = PlayerState.STATE_PLAYING;
            if( mContextReference != null && mContextReference.get() != null ){
                stayAwake(true);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Like tea_play_inner, but only from PLAY_WAIT, so a player the user has paused is not
     * started.
     */
    public boolean tea_auto_play_inner(boolean isNeadRealPlay) {
        if (mState == PlayerState.STATE_PLAY_WAIT) {
            if (isNeadRealPlay) {
                native_PlayMovie(mPlayerHandle);
            }

            mState = PlayerState.STATE_PLAYING;
            stayAwake(true);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves each paused form toward playing. PAUSED_OPENED finishes the deferred start in
     * do_open_things, PAUSED_OPENING resumes opening, and a paused buffer or seek becomes
     * RESUME_BUFFERING, which WILL_PLAY later turns into play. Only PAUSED and PLAY_WAIT reach the
     * engine play call and return true.
     */
    public boolean tea_play() {
        VDLog.i(TAG, "call play(), mState:" + mState + "playerhandle = " + mPlayerHandle);
        onMsgReportResume();
        if (mState == PlayerState.STATE_PAUSED_OPENED) {
            mState = PlayerState.STATE_OPENED;
            if( mContextReference != null && mContextReference.get() != null ){
                stayAwake(true);
            }

            do_open_things();
        }

        if (mState == PlayerState.STATE_PAUSED_OPENING) {
            mState = PlayerState.STATE_OPENING;
            if( mContextReference != null && mContextReference.get() != null ){
                stayAwake(true);
            }
      }

        if (mState == PlayerState.STATE_PAUSED_BUFFERING || mState == PlayerState.STATE_PUASED_SEEKING) {
            mState = PlayerState.STATE_RESUME_BUFFERING;
            if( mContextReference != null && mContextReference.get() != null ){
                stayAwake(true);
            }
        }

        return tea_play_inner(true);
    }

    /**
     * Pauses the engine from PLAYING or OPENED, and defers the pause while opening; these cases
     * return true. A pause during seeking or buffering is only recorded in the state, and
     * WILL_PLAY applies it later; these cases return false.
     */
    public boolean tea_pause() {
        VDLog.i(TAG, "call pause(), mState:" + mState + "playerhandle = " + mPlayerHandle);
        onMsgReportPaused();
        if (mState == PlayerState.STATE_PLAYING || mState == PlayerState.STATE_OPENED) {
            native_PauseMovie(mPlayerHandle);
            mState = PlayerState.STATE_PAUSED;
            if( mContextReference != null && mContextReference.get() != null ){
                stayAwake(false);
            }
            return true;
        } else if (mState == PlayerState.STATE_OPENING) {
            mState = PlayerState.STATE_PAUSED_OPENING;
            if( mContextReference != null && mContextReference.get() != null ){
                stayAwake(false);
            }
            return true;
        } else if (mState == PlayerState.STATE_SEEKING) {
            mState = PlayerState.STATE_PUASED_SEEKING;
            if( mContextReference != null && mContextReference.get() != null ){
                stayAwake(false);
            }
        } else if (mState == PlayerState.STATE_BUFFERING) {
            mState = PlayerState.STATE_PAUSED_BUFFERING;
            if( mContextReference != null && mContextReference.get() != null ){
                stayAwake(false);
            }
        }
        return false;
    }

    /**
     * The system and hardware decoders get push-buffer surfaces and the software decoder a normal
     * surface. Other types, or a player without a SurfaceView, leave the holder unchanged.
     */
    private void OnSetSurfaceType(int type) {
        if (mSurfaceHolder == null) {
            return;
        }

        VDLog.i(TAG, "OnSetSurfaceType is " + type);

        switch (type) {
            case PlayerType.SYSTEM_PLAYER: {
                    mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
                break;
            case PlayerType.HARDWARE_PLAYER: {
                    mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
                break;
            case PlayerType.SOFTWARE_PLAYER: {
                    mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
                }
                break;
            default: {
                } break;
        }
    }

    /**
     * Marks the surface half of the do_open_things gate. For 360 content it switches the render to
     * the sphere model and sets its view matrix.
     */
    private void OnSurfaceViewReady() {
        VDLog.i(TAG, "OnSurfaceViewReady, handle = " + mPlayerHandle);
        m_surface_ready = true;
        if (is_360_vr && mEnableGLRender) {
            mRender.set360Model(true);
            mRender.setAngleXYZ(m360Director.getfinalMVPMatrix());
        }
    }

    /**
     * GONE is used instead of INVISIBLE. mIsSurfaceSetVisible is set here only when the view is
     * shown, and close() clears it.
     */
    private void setDisplayViewVisible(boolean isVisible) {
        VDLog.i(TAG, "setDisplayViewVisible, isVisible:" + isVisible);
        if (isVisible) {
            mIsSurfaceSetVisible = true;
            if (mSurfaceView != null) {
                mSurfaceView.setVisibility(SurfaceView.VISIBLE);
            }

            if (mTextureView != null) {
                mTextureView.setVisibility(TextureView.VISIBLE);
            }
        } else {
            if (mSurfaceView != null) {
                mSurfaceView.setVisibility(SurfaceView.GONE);
            }
            if (mTextureView != null) {
                mTextureView.setVisibility(TextureView.GONE);
            }
        }
    }

    public void setAppFilesPath(String path) {
        VDLog.i(TAG, "call setAppFilesPath() = " + path);
        native_setAppFilePath(mPlayerHandle, path);
    }

    /**
     * Makes the given service a foreground service with this notification under the fixed
     * NOTIFICATION_ID; stopForePlayer removes it with the notification.
     */
    public static void startForePlayer(Service service, Notification notif) {
        if (service == null) {
            Log.e(TAG, "Service is null!");
            return;
        } else {
            service.startForeground(NOTIFICATION_ID, notif);
        }
    }

    public static void stopForePlayer(Service service) {
        if (service == null) {
            Log.e(TAG, "Service is null!");
            return;
        } else {
            service.stopForeground(true);
        }
    }

    /**
     * These three act only when a 360 director exists, that is, for 360 content with a GL render
     * thread. is_sensor_op chooses whether sensors or touch move the view.
     */
    public void startDeviceMotion() {
        if (m360Director == null) {
            return;
        }

        is_sensor_op = true;
        m360Director.initModelView(true);
    }

    public void endDeviceMotion() {
        if (m360Director == null) {
            return;
        }

        is_sensor_op = false;
        m360Director.initModelView(false);
    }

    public void resetViewPoint() {
        if (m360Director == null) {
            return;
        }

        m360Director.initModelView(is_sensor_op);
    }

    /**
     * In touch mode the gesture updates the render's view matrix at once. In sensor mode the
     * director still receives the event, but the matrix is updated from sensor events. Returns
     * true whenever a 360 director exists.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (m360Director != null) {
            if (is_sensor_op == false) {
                m360Director.handleTouchEvent(event);
                mRender.setAngleXYZ(m360Director.getfinalMVPMatrix());
            } else {
                m360Director.handleTouchEvent(event);
            }
            return true;
        }

        return false;
    }

    public boolean handleSensorChanged(SensorEvent event) {
        if (m360Director != null) {
            if (is_sensor_op) {
                m360Director.handleSensorChanged(event);
                mRender.setAngleXYZ(m360Director.getfinalMVPMatrix());
            }
            return true;
        }

        return false;
    }

    /**
     * Values other than 0 and 1 are stored as UserNotSetDecodeType (-1).
     */
    public void setUserDecodeType(int type) {
        if (type == 0 || type == 1) {
            mUserDecodeType = type;
        } else {
            mUserDecodeType = UserNotSetDecodeType;
        }
    }

    /**
     * Each accepted call stores the pair as "key: value" in the next free slot, in call order. A
     * null key or value returns -1 and uses no slot.
     */
    public int SetHttpPrivKeyValue(String key, String value) {
        if (m_set_key_value_num > 3) {
            return -1;
        }

        if (key == null || value == null) {
            return -1;
        }

        if (m_set_key_value_num == 0) {
            m_private_key1 = key + ": " + value;
        } else if (m_set_key_value_num == 1) {
            m_private_key2 = key + ": " + value;
        } else if (m_set_key_value_num == 2) {
            m_private_key3 = key + ": " + value;
        }

        m_set_key_value_num ++;

        return 0;
    }

    public void setHttpPrivUserAgent(String ua) {
        m_private_user_agent = ua;
    }

    /**
     * Only the listed rates are accepted, compared exactly as floats. Any other value, such as
     * 1.25f, is ignored without a change or an error.
     */
    public void setPlaybackRate(float rate) {
        VDLog.i(TAG, "setplaybackRate " + rate + " ========================================");
        if(rate == 0.65f || rate == 0.8f || rate == 1.0f || rate == 1.2f || rate == 1.5f || rate == 2.0f) {
            mPlayrate = rate;
            native_SetPlaybackRate(mPlayerHandle, rate);
        }
    }

    public void setDisplayCallback(IDisplayCallback callback){
        mDisplayCallback = callback;
    }

    public void setSupportLQPlayer(boolean value){
        VDLog.i(TAG, "call setSupportLQPlayer() value = " + value);
        isSupportLQPlayer = value;
    }

    /**
     * Last volume passed to setVolume; setMute(false) restores it after a mute to 0.
     */
    private int m_last_volume = 8;
    public void setVolume(int value) {
         m_last_volume = value;
         native_setVolume(mPlayerHandle, value);
    }

    public void setAppContext(Context applicationContext) {
        mContextReference = new WeakReference<Context>(applicationContext);
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public float getVideoAspectRatio() {
        return 0;
    }

    /**
     * Negative or unset values are reported as 0.
     */
    @Override
    public int getDuration() {
        return mDuration > 0 ? mDuration : 0;
    }

    public int getPlayPostion() {
        return mCurrentPos > 0 ? mCurrentPos : 0;
    }

    @Override
    public int getCurrentPosition() {
        return getPlayPostion();
    }

    public SurfaceView getDisplayView() {
        VDLog.i(TAG, "call getDisplayView()");
        return mSurfaceView;
    }

    public TextureView getDisplayTextureView() {
        VDLog.i(TAG, "call getDisplayTextureView()");
        return mTextureView;
    }

    public int getPlayerHandle() {
        return mPlayerHandle;
    }

    public int getDownloadSpeed() {
        return native_GetDownloadSpeed(mPlayerHandle);
    }

    public void getPeriodicStatusInfo(LQPeriodicStatusInfo info) {
        native_GetPeriodicStatus(mPlayerHandle, info);
    }

    private void getMovieInfo() {
        mDuration = native_GetMovieDuration(mPlayerHandle);
        mVideoWidth = native_GetMovieWidth(mPlayerHandle);
        mVideoHeight = native_GetMovieHeight(mPlayerHandle);
    }

    public long getBufferLength() {
        return  native_GetBufferLength(mPlayerHandle);
    }

    public int getVideoBitrate() {
        return native_GetMovieBitrate(mPlayerHandle);
    }

    public int getVideoFrameRate() {
        return native_GetVideoFrameRate(mPlayerHandle);
    }

    public int getAudioBytesPerSecond(){
        return native_GetAudioBytesPerSecond(mPlayerHandle);
    }

    public int getVideoBytesPerSecond(){
        return native_GetVideoBytesPerSecond(mPlayerHandle);
    }

    public int getFileVideoBitrate() {
        return native_GetFileVideoBitrate(mPlayerHandle);
    }

    public int getFileAudioBitrate() {
        return native_GetFileAudioBitrate(mPlayerHandle);
    }

    public long getFilesize() {
        return native_GetFilesize(mPlayerHandle);
    }

    public String getVersion() {
        VDLog.i(TAG, "call getVersion() version: "+ VersionCode);
        return VersionCode;
    }

    public String getLQPlayerVersionCode() {
        String version_code = native_getLQPlayerVersionInfo(mPlayerHandle);
        VDLog.i(TAG, "call getLQPlayerVersionCode():" + version_code);
        return version_code;
    }

    /**
     * The library load is a side effect of this call, so the native code is available afterwards
     * even if no player was constructed.
     */
    public static String getBuildVersion() {
        VDLog.i(TAG, "call getBuildVersion() version: "+ "1.1.7");
        loadLibsOrConfigs();
        return "1.1.7";
    }

    /**
     * Only the most recent TEA_MSG_BUF_PERCENT value, and only while in BUFFERING; in every other
     * state the result is 0.
     */
    public int getBufferingPercent() {
        if (isBuffering()) {
            return mCurrentBufferingPct;
        } else {
            return 0;
        }
    }

    public float getPlaybackRate() {
        return mPlayrate;
    }

    public int getCachePostion() {
        return native_getCachePos(mPlayerHandle);
    }

    public int getPlayerState() {
        return mState;
    }

    public int getAudioSessionId() {
        return native_GetAudiotrackSessionID(mPlayerHandle);
    }

    public LQVideoRender getVideoRender() {
        return mRender;
    }

    public LQOpenReport getOpenReport() {
        return mOpenReport;
    }

    public LQMediaPlayerItem getPlayerItem() {
        return mPlayerItem;
    }

    public int getCurrentPlayerType() {
        return mCurrentPlayerType;
    }

    @Override
    public void setDisplay(SurfaceView view) {
        tea_setDisplay(view);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
    }

    @Override
    public void start() throws IllegalStateException {
        tea_play();
    }

    @Override
    public void stop() throws IllegalStateException {
        tea_stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        tea_pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * True for every state numerically from OPENING to PLAYING, so it depends on the order
     * PlayerState gives its constants.
     */
    @Override
    public boolean isPlaying() {
        if (mState >= PlayerState.STATE_OPENING && mState <= PlayerState.STATE_PLAYING)
            return LQMediaPlayerConstants.MultiPlayerConfig.TRUE;
        else
            return LQMediaPlayerConstants.MultiPlayerConfig.FALSE;
    }

    /**
     * Covers each paused form that tea_play knows how to resume.
     */
    public boolean isPaused() {
        if(mState==PlayerState.STATE_PAUSED||mState==PlayerState.STATE_PAUSED_OPENING||mState==PlayerState.STATE_PAUSED_OPENED||mState==PlayerState.STATE_PAUSED_BUFFERING||mState==PlayerState.STATE_PUASED_SEEKING)
            return LQMediaPlayerConstants.MultiPlayerConfig.TRUE;
        else
            return LQMediaPlayerConstants.MultiPlayerConfig.FALSE;
    }

    /**
     * Initialized (1) or closed (18): no movie is open, so prepareAsync may open one.
     */
    public boolean isStoped(){
        if(mState==PlayerState.STATE_CLOSED||mState==PlayerState.STATE_INITIALIZED)
            return LQMediaPlayerConstants.MultiPlayerConfig.TRUE;
        else
            return LQMediaPlayerConstants.MultiPlayerConfig.FALSE;
    }

    public boolean isBuffering(){
        return mState == PlayerState.STATE_BUFFERING;
    }
    /**
     * CLOSED counts as ended as well as PLAY_COMPLETE, so a stopped player also reports true.
     */
    public boolean isPlayEnd(){
        if (mState == PlayerState.STATE_PLAY_COMPLETE || mState == PlayerState.STATE_CLOSED) {
            return true;
        } else
            return false;
    }

    public boolean isHardwareDecodePlay(){
        if(mCurrentPlayerType == PlayerType.HARDWARE_MC_PLAYER ||
                mCurrentPlayerType == PlayerType.HARDWARE_PLAYER){
            return LQMediaPlayerConstants.MultiPlayerConfig.TRUE;
        }
        else {
            return LQMediaPlayerConstants.MultiPlayerConfig.FALSE;
        }

    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        tea_seekTo(msec);
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
        tea_release();
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
    }

    @Override
    public void setOnBufferingUpdateListener(
            IMediaPlayer.OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(
            IMediaPlayer.OnVideoSizeChangedListener listener) {
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
    }

    @Override
    public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener listener) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    /**
     * Replaces any earlier lock with a new one, adding ON_AFTER_RELEASE, and acquires it at once.
     * Because the lock is not reference-counted, one release frees it however often it was
     * acquired.
     */
    public void setWakeMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, LQMediaPlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
    }

    /**
     * Releasing also drops the lock, so the next call with true builds a new bright-screen lock
     * through setWakeMode from the stored context. Nothing happens when that context has been
     * collected.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;
            }
        } else if (mWakeLock == null && awake && mContextReference != null) {
            Context context = mContextReference.get();
            if (context == null) {
                return;
            }
            setWakeMode(context, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
        }
        mStayAwake = awake;
    }

    @Override
    public void setOnDecoderTypeChangedListener(IMediaPlayer.OnDecoderTypeChangedListener listener) {

    }

    /**
     * Muting sets the engine volume to 0 without changing m_last_volume, so unmuting restores the
     * level set last.
     */
    public void  setMute(boolean value){
        if(value){
            native_setVolume(mPlayerHandle,0);
        }else {
            native_setVolume(mPlayerHandle,m_last_volume);
        }
    }

    @Override
    public void setOnProgressUpdateListener(IMediaPlayer.onProgressUpdateListener listener) {
    }

    /**
     * Listens to the TextureView: it adopts or restores the SurfaceTexture, keeps the 360
     * projection in step with the view size, and passes events on to mDisplayCallback.
     */
    private TextureView.SurfaceTextureListener mTextureCallback = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                int width, int height) {
            VDLog.i(TAG, "@@@onSurfaceTextureSizeChanged: "
                    + " w = " + width
                    + " h = " + height
                    );
            // The 360 projection follows the view's aspect ratio, so it is updated on every size
            // change.
            if (is_360_vr && mEnableGLRender && m360Director != null) {
                m360Director.updateProjection(width, height);
            }

            if (mDisplayCallback != null) {
                    VDLog.i(TAG, "mDisplayCallback.textureChanged");
                    mDisplayCallback.textureChanged(surface, width, height);
            }
        }

        // Works like the available-texture branch of setTextureDisplay: it restores the retained
        // texture, or adopts the new one, creates its Surface, registers it with the render thread
        // and marks it ready.
        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface,
                int width, int height) {
            VDLog.i(TAG, "@@@onSurfaceTextureAvailable :"
                    + "mIsSurfaceSetVisible = "+ mIsSurfaceSetVisible
                    + " w = " + width
                    + " h = " + height);

            if (mSurfaceTexture != null) {
                VDLog.i(TAG, "TeaMediaPlayer::setTextureDisplay() mSurfaceTexture not null");
                mTextureView.setSurfaceTexture(mSurfaceTexture);
            }else {
                VDLog.i(TAG, "TeaMediaPlayer::setTextureDisplay() mSurfaceTexture is null");
                mSurfaceTexture = mTextureView.getSurfaceTexture();
                if (mTextureSurface != null) {
                    VDLog.i(TAG, "onSurfaceTextureAvailable, release mTextureSurface");
                    mTextureSurface.release();
                }
                mTextureSurface = new Surface(mSurfaceTexture);


                addSurfaceToRenderThread(mSurfaceTexture);
                if(mEnableGLRender && mRenderThread != null){
                    mRenderThread.surfaceCreated(mSurfaceTexture);
                }

                if(mDisplayCallback != null){
                    VDLog.i(TAG, "mDisplayCallback.textureCreated");
                    mDisplayCallback.textureCreated(mSurfaceTexture);
                }
               m_textureView_ready = true;
           }

           if(mDisplayCallback != null){
               VDLog.i(TAG, "mDisplayCallback.textureCreated");
               mDisplayCallback.textureCreated(surface);
           }


    }

    // Returning false tells the TextureView not to release the SurfaceTexture. While the player
    // holds one, that texture survives the view and can be put back later; otherwise the render
    // thread and callback are told and the Surface is released.
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
           VDLog.i(TAG, "onSurfaceTextureDestroyed,mPlayerHandle=" + mPlayerHandle);
        if(mSurfaceTexture != null) {
            VDLog.i(TAG, " mState == PlayerState.STATE_PAUSED in onSurfaceTextureDestoryed");
            return false;
        } else {
           if(mEnableGLRender && mRenderThread != null) {
                mRenderThread.surfaceDestroyed(surface);
           }

           if(mDisplayCallback != null){
               VDLog.i(TAG, "mDisplayCallback.textureDestoryed");
               mDisplayCallback.textureDestoryed(surface);
           }

           if(mTextureSurface!= null) {
               mTextureSurface.release();
           }
           mTextureSurface = null;

           return false;

        }

    }
   };

    // -----------------------------------------------------------
    // 接口实现类

    // GLSurface Callback
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        // setSizeFromLayout undoes any fixed size, so the buffer follows the view layout. The 360
        // projection and the render thread are updated to the new size.
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            VDLog.i(TAG, "surfaceChanged width:" + width + " height: " + height + "surface: " + holder.getSurface());
            holder.setSizeFromLayout();
            if (is_360_vr && mEnableGLRender && m360Director != null) {
                m360Director.updateProjection(width, height);
            }

            if (mEnableGLRender && mRenderThread != null) {
                mRenderThread.surfaceChanged(width, height, holder.getSurface());
            }

            if(mDisplayCallback != null){
                mDisplayCallback.surfaceChanged(holder,format,width,height);
            }
        }

        // Once the view is visible (after the decoder type is known), the new surface joins the
        // render thread and is marked ready, and do_open_things may start the movie. The engine is
        // told in every case.
        public void surfaceCreated(SurfaceHolder holder) {
            VDLog.i(TAG, "surfaceCreated mIsSurfaceSetVisible:" + mIsSurfaceSetVisible);
            if (mIsSurfaceSetVisible) {
                addSurfaceToRenderThread(holder.getSurface());
                OnSurfaceViewReady();
            }

            if (mEnableGLRender && mRenderThread != null) {
                mRenderThread.surfaceCreated(holder.getSurface());
            }

            native_SurfaceCreated(mPlayerHandle);
            do_open_things();

            // Here the open happened first, so waitSurTime is positive: opened at 1000 and surface
            // at 1300 gives 300.
            mSurfaceReadyClock = System.currentTimeMillis();
            if (mOpenedClock > 0 && mOpenReport != null) {
                mOpenReport.waitSurTime = (int) (mSurfaceReadyClock - mOpenedClock);
            }

            if(mDisplayCallback != null){
                VDLog.i(TAG, "mDisplayCallback.surfaceCreated,mPlayerHandle=" + mPlayerHandle);
                mDisplayCallback.surfaceCreated(holder);
            }

        }

        // Only the render thread and the callback are told; the engine is not notified here.
        public void surfaceDestroyed(SurfaceHolder holder) {
            VDLog.i(TAG, "surfaceDestroyed,mPlayerHandle=" + mPlayerHandle);
            if (mEnableGLRender && mRenderThread != null) {
                mRenderThread.surfaceDestroyed(holder.getSurface());
            }

            if (mDisplayCallback != null) {
                VDLog.i(TAG, "mDisplayCallback.surfaceDestoryed,mPlayerHandle=" + mPlayerHandle);
                mDisplayCallback.surfaceDestoryed(holder);
            }
        }
    };

    /**
     * Records the first-frame time used in the timing lines of getPlayerStatusReport, and sends
     * the first-frame report.
     */
    public void setFirstFrameClock() {
        mFirstFrameClock = System.currentTimeMillis();
        onMsgReportFirstFrame();
        Log.i(TAG, "setFirstFrameClock = " + mFirstFrameClock);
    }

    /**
     * Builds a debug text only in states from OPENED to ERROR; otherwise the result is empty. The
     * text holds the open and error reports, format, decoder, handle, cache details, periodic
     * engine status and startup timings.
     */
    public String getPlayerStatusReport() {
        String result = "";
        //only in preparing and playing can call getinfo function;

        if (mState >= PlayerState.STATE_OPENED && mState <= PlayerState.STATE_ERROR) {
            if (mOpenReport != null) {
                result += mOpenReport.toString();
                String pingResult = NetworkLinkPreference.getPingDebugInfo();
                if (pingResult != null) {
                    result += "Ping: " + pingResult + "\n";
                }
            }

            if (mErrorReport != null) {
                result += mErrorReport.toString();
            }

            // For example "1280x720@25fps," followed by "vb = 1500kb/s, " for a file video bitrate
            // of 1500000.
            result += mVideoWidth + "x" + mVideoHeight + "@" + getVideoFrameRate() + "fps,";
            result += "vb = " + getFileVideoBitrate() / 1000 + "kb/s, ";

            switch (mCurrentPlayerType) {
                case PlayerType.SOFTWARE_PLAYER:
                    result += "SW";
                    break;
                case PlayerType.HARDWARE_PLAYER:
                    result += "HW";
                    break;
                case PlayerType.HARDWARE_MC_PLAYER:
                    result += "HW_MC";
                    break;
                case PlayerType.SYSTEM_PLAYER:
                    result += "SYS";
                    break;
                default:
                    result += "N/A";
                    break;
            }

            result += "\n";
            result += "handle = " + mPlayerHandle + "\n";
            if (  mPlayerItem != null
                    && mPlayerItem.path != null
                    && mPlayerItem.path.contains("127.0.0.1")) {
                    result += "orginal_url =" + LQMediaCache.getOrginalUrlByCacheUrl(mPlayerItem.path) + "\n";
                    result += "cdn_ip =" + LQMediaCache.getCdnipByCacheUrl(mPlayerItem.path) + "\n";
            }

            LQPeriodicStatusInfo info = new LQPeriodicStatusInfo();
            getPeriodicStatusInfo(info);
            result += info.toString();

            result += "------ Generalize Analysis ------\n";
            // The differences of the startup clocks: with root 1000, opened 1400 and first frame
            // 1900, the lines read 400, 500 and 900. A clock still at 0 gives a meaningless value.
            result += "Opened Time = " + (mOpenedClock - mRootClock) + "\n";
            result += "First Frame Time = " + (mFirstFrameClock - mOpenedClock) + "\n";
            result += "Total Time = " + (mFirstFrameClock - mRootClock) + "\n";
        }

        return result;
    }


    // -----------------------------------------------------------
    // 底层接口
    // Player
    private static native boolean native_MoviePlayerCreate(int nPlayerHandle,
            Object lqMediaPlayer, int sdkversion, String devicemodel, int isx86,
            int ndkVersion);
    /**
     * Every native call takes the slot index as its handle, so calls made by different players
     * reach separate engine instances.
     */
    private static native boolean native_MoviePlayerRelease(int nPlayerHandle);
    private static native boolean native_OpenMovie(int nPlayerHandle,
            Object obj);
    private static native boolean native_OpenMovieCache(int nPlayerHandle, String filePath, String cacheFilePath, String cacheID, String userAgent, int videoType, int videoWidth, int videoHeight);
    private static native boolean native_ReleaseMovie(int nPlayerHandle);
    private static native boolean native_PlayMovie(int nPlayerHandle);
    private static native boolean native_PauseMovie(int nPlayerHandle);
    private static native int native_SeekMovie(int nPlayerHandle, int msec);
    private static native boolean native_StartMovie(int nPlayerHandle);
    private static native boolean native_StopMovie(int nPlayerHandle);

    /**
     * do_open_things passes the chosen surface, the render kind (2 for GLES 2.0, else 1) and the
     * video render.
     */
    private static native void native_SetSurfaceView(int nPlayerHandle, Object type, int render, Object render_param);
    private static native void native_SurfaceCreated(int nPlayerHandle);
    private static native void native_SurfaceDestoryed(int nPlayerHandle);
    private static native void native_SurfaceChangeEnd(int nPlayerHandle);
    private static native void native_SurfaceViewReady(int nPlayerHandle);

    private static native void native_SelectPlayerType(int nPlayerHandle, int type);

    private static native int native_SetHttpKeyValue(int nPlayerHandle, int type, String key, String value, String ver);
    private static native int native_SetHttpUserAgent(int nPlayerHandle, String userAgent);
    private static native int native_SetPlaybackRate(int nPlayerHandle, float rate);

    private static native int native_GetDownloadSpeed(int nPlayerHandle);
    private static native void native_GetPeriodicStatus(int nPlayerHandle, Object obj);
    private static native int native_GetMovieDuration(int nPlayerHandle);
    private static native int native_GetMovieWidth(int nPlayerHandle);
    private static native int native_GetMovieHeight(int nPlayerHandle);
    private static native int native_GetMovieBitrate(int nPlayerHandle);
    private static native int native_GetVideoFrameRate(int nPlayerHandle);
    private static native long native_GetFilesize(int nPlayerHandle);
    private static native int native_GetAudioBytesPerSecond(int nPlayerHandle);
    private static native int native_GetVideoBytesPerSecond(int nPlayerHandle);
    private static native int native_GetFileVideoBitrate(int nPlayerHandle);
    private static native int native_GetFileAudioBitrate(int nPlayerHandle);
    private static native int native_GetAudiotrackSessionID(int nPlayerHandle);
    private static native long native_GetBufferLength(int nPlayerHandle);
    private static native int native_getCachePos(int nPlayerHandle);
    private static native Object native_GetMediacodecObject(int nPlayerHandle);

    private static native void native_enableShowLog(int value);
    private static native void native_setAppLibPath(int nPlayerHandle, String libpath);
    private static native void native_setAppFilePath(int nPlayerHandle, String filepath);

    private static native void native_setVolume(int kind, int value);

    private static native String native_getLQPlayerVersionInfo(int nHandle);

    private static native void native_dlnaStart(int nPlayerHandle, String url, String password, String videoid, Object obj);
    private static native void native_dlnaStop(int nPlayerHandle);
}
