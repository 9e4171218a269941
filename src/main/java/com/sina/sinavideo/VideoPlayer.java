/*
 * Drives one IjkMediaPlayer per instance: setStreamUrl() and setStreamType() store the source,
 * start() resolves the data source, reports it to a QualityAssurancePoly and calls prepareAsync(),
 * and stop(), reset(), release() and switchUrl() move mTargetState between playing, stopped and
 * idle. Player callbacks turn native messages into numeric onVideoEvent codes while recording open
 * latency, server IP, bitrate and a sliding window of stalls. Errors and .flv completions stop and
 * reset the player, then a 1000 ms retry loop calls start() again once the network is connected.
 * Static state shared by all instances holds the context, short-video statistics and a main-thread
 * skin filter engine.
 */
package com.sina.sinavideo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.sina.sinavideo.quality.QualityAssurancePoly;
import com.sina.sinavideo.utilities.SDKToolkit;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkLibLoader;

import us.pinguo.pgskinprettifyengine.PGSkinPrettifyEngine;
import us.pinguo.pgskinprettifyengine.a_2;

public class VideoPlayer {
    /**
     * Link-type values compared against mLinkType; start(), stop(), switchUrl(), setAudioMute()
     * and getVoicePower() do nothing for ZEGO_LINK, and release() puts ZEGO_LINK back to
     * DEFAULT_LINK.
     */
    static final int DEFAULT_LINK = -300;
    /**
     * Message codes for filterHandler: FILTER_START builds the skin engine and FILTER_STOP tears
     * it down, while FILTER_PROCESS, FILTER_TYPE and any other code fall through to the no-op
     * default branch.
     */
    private static final int FILTER_PROCESS = 102;
    private static final int FILTER_START = 101;
    private static final int FILTER_STOP = 103;
    private static final int FILTER_TYPE = 104;
    static final int PW_LINK = -200;
    /**
     * Values for mTargetState. In this class start() sets STATE_PLAYING, stop() sets STATE_STOPED,
     * and release(), reset() and switchUrl() set STATE_IDLE; the idle value is what makes stop(),
     * release(), reset(), switchUrl() and the retry runnable return early.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_STOPED = 4;
    static final int ZEGO_LINK = -100;
    private static String mAuthKey = "YOUR_PG_SKIN_PRETTIFY_AUTH_KEY";
    /**
     * These statics are shared by every instance: the play-info and metadata callbacks fill them,
     * and getShortVideoLog() reads them, so values from one player's video can be reported by
     * another instance.
     */
    private static String mBitRate = null;
    private static String mCacheDuration = null;
    /**
     * Static, so each constructor replaces the context used by all instances; netWorkState() and
     * process_filter() read whichever context was stored last, and release() drops it once it has
     * been collected.
     */
    private static WeakReference<Context> mContext = null;
    private static String mDownloadTime = null;
    private static String mFsize = null;
    /**
     * Holds a wall-clock start time in milliseconds, not a duration: stall start (info 701) stores
     * currentTimeMillis(), and stall end (info 702) subtracts it, e.g. 701 at 1000 and 702 at 1350
     * leave mCacheDuration as "350".
     */
    private static long mLoadingDuration = 0;
    /**
     * Static, so setSeiInfoEventListener() on any instance replaces the receiver of SEI data for
     * every instance.
     */
    private static VideoEvent.VideoPlayerSeiInfoEventListener mSeiEventListener = null;
    private static String mServerIp = null;
    private static String mSpeed = null;
    private static String mUrl = null;
    private static String mVid = null;
    private static String mVideoDuration = null;
    private static a_2 m_pGlContext = null;
    /**
     * While true, the next process_filter() call runs the full engine setup; start_filter() and
     * stop_filter() set it back to true.
     */
    private static boolean m_bIsFirstFrame = true;
    private static PGSkinPrettifyEngine m_pPGSkinPrettifyEngine = null;
    /**
     * Public statics read on every process_filter() call, so a change takes effect on the next
     * filtered frame without restarting the engine.
     */
    public static int softSkinLevel = 68;
    public static float pinkSkinLevel = 0.46f;
    public static float whiteSkinLevel = 0.8f;
    public static float redSkinLevel = 0.13f;
    /**
     * The requested libName is ignored; each load request from IjkMediaPlayer calls
     * VideoEngine.loadLibraries() instead.
     */
    private static final IjkLibLoader inkeLibLoader = new IjkLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            VideoEngine.loadLibraries();
        }
    };
    /**
     * Bound to the main looper, so start_filter() and stop_filter() run on the main thread
     * whichever thread calls sendFilterMessage().
     */
    private static Handler filterHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FILTER_START:
                    VideoPlayer.start_filter();
                    return;
                case FILTER_PROCESS:
                default:
                    return;
                case FILTER_STOP:
                    VideoPlayer.stop_filter();
                    return;
            }
        }
    };
    /**
     * Separate reporter used only by getShortVideoLog(), so short-video submissions do not change
     * the log type of QAContext.
     */
    private QualityAssurancePoly QAContextShortVideo;
    private String mZegoRoomID;
    private String mZegoStreamID;
    SurfaceHolder mSurfaceHolder = null;
    Surface mSurface = null;
    private String TAG = "VideoPlayer";
    /**
     * Starts as an empty string rather than null, so the completion listener's indexOf() check and
     * getStreamURL() work before any URL has been set.
     */
    private String mStreamUrl = "";
    /**
     * Guards most lifecycle calls: start() refuses when it is STATE_PLAYING, while stop(),
     * release(), reset(), switchUrl() and the retry runnable refuse when it is STATE_IDLE.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Last forwarded cache values. Progress starts at -1, so the first progress report of 0 is
     * still forwarded; the error code starts at 0, so a first error report of 0 is not forwarded.
     */
    private int mLastCachePro = -1;
    private int mLastCacheErrorCode = 0;
    /**
     * Set from the 91000 report's arg2; getSdkDebugInfo() shows it multiplied by 8 and divided by
     * 1000.
     */
    private int mCurBitrate = 0;
    /**
     * Remembered by setStreamUrl() so the retry runnable can pass the same flag again, and used by
     * start() as the fast-server flag when isPZSP is true.
     */
    private boolean mDetectFastServerFlag = false;
    VideoEvent.EventListener mEventListener = null;
    VideoEvent.CacheDownloadProEventListener mCacheDownloadProListener = null;
    VideoEvent.CacheDownloadErrorCodeEventListener mCacheDownloadErrorCodeListener = null;
    VideoEvent.VideoRotationChangedEventListener mRotationChangedListener = null;
    ServiceProviderType mStreamType = ServiceProviderType.SPStandardHTTP_RTMP;
    PlayerStreamType mPlayerStreamType = PlayerStreamType.PLAYER_STREAM_TYPE_VOD;
    public IjkMediaPlayer ijkMediaPlayer = null;
    /**
     * When true, the server IP is read with getNodeIp() on the open report and on the first
     * buffering end, and start() takes its fast-server flag from mDetectFastServerFlag.
     */
    private boolean isPZSP = false;
    /**
     * Sliding window of stall snapshots in time order: each stall end appends one and drops
     * entries older than observedInterval, and each stall start compares the first and last
     * entries.
     */
    private ArrayList<BufferedBlockObject> bufferedList = new ArrayList<>();
    private boolean isBufferedStart = false;
    /**
     * -1 until the first stall start (91040), so a stall end (91050) that arrives before any start
     * is not counted.
     */
    private long lastBufferedStartTime = -1;
    private long bufferedCount = 0;
    private long totalBufferedDuration = 0;
    /**
     * Window length in ms, stall-count limit and stall-duration limit in ms for the heavy-stall
     * check; initPlayer() sets 60000, 5 and 20000, and a zero interval or count disables the
     * check.
     */
    private int observedInterval = 0;
    private int observedBufferedCount = 0;
    private int observedBufferedDuration = 0;
    /**
     * Filled from the "ip" entry of a native-invoke bundle or from getNodeIp() for PZSP streams;
     * getCurIPString() and getSdkDebugInfo() expose it.
     */
    private String curIPString = null;
    private String playerOpenDetail = null;
    private QualityAssurancePoly QAContext = null;
    /**
     * Set by Seek() and cleared by message 2, message 100 and the first buffering end after it,
     * which then raises event 17.
     */
    private boolean isJustDoSeek = false;
    /**
     * Audio stream id, -1 until setAudioSID() or the four-argument switchUrl() sets it; it is
     * applied again after every reset() of the player.
     */
    private int curSid = -1;
    /**
     * Cached pool that runs the blocking release() of discarded players off the calling thread.
     */
    private ExecutorService mThreadPool = Executors.newCachedThreadPool();
    private long mEnterRoomTime = System.currentTimeMillis();
    /**
     * start(), stop() and release() treat ZEGO_LINK apart.
     */
    private int mLinkType = DEFAULT_LINK;
    /**
     * Native invoke callback. One specific code triggers the open-latency report; every other code
     * only looks for an "ip" entry in the bundle and returns false.
     */
    private IjkMediaPlayer.OnNativeInvokeListener mNativeInvokeListener = new IjkMediaPlayer.OnNativeInvokeListener() {
        @Override
        public boolean onNativeInvoke(int what, Bundle bundle) {
            // Returns true without work once the player has been released or when no event
            // listener is set.
            if (VideoPlayer.this.ijkMediaPlayer == null || VideoPlayer.this.mEventListener == null) {
                return true;
            }
            if (what != 538382358) {
                Log.e(VideoPlayer.this.TAG, "player onNativeInvoke bundle:" + bundle.toString());
                String ipStr = bundle.getString("ip");
                if (ipStr != null) {
                    Log.e(VideoPlayer.this.TAG, "player onNativeInvoke get ip:" + ipStr);
                    VideoPlayer.this.QAContext.setServerIP(ipStr);
                    VideoPlayer.this.curIPString = ipStr;
                }
                return false;
            }
            Log.e(VideoPlayer.this.TAG, "sync player open event");
            if (VideoPlayer.this.isPZSP) {
                String nodeIp = VideoPlayer.this.ijkMediaPlayer.getNodeIp();
                Log.e(VideoPlayer.this.TAG, "pzsp serverIP:" + nodeIp);
                VideoPlayer.this.QAContext.setServerIP(nodeIp);
                VideoPlayer.this.curIPString = nodeIp;
            }
            // Reads eight debug timestamps from the player; the same slots feed the
            // message-200/info-3 path and getSdkDebugInfo().
            long player_open_start_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(1);
            long load_ijk_finish_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(2);
            long prepare_async_start_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(3);
            long prepare_async_finish_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(4);
            long mediainfo_finish_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(5);
            long player_open_finish_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(6);
            long rvts = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(7);
            long fvrts = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(8);
            // Each segment is the gap between consecutive timestamps divided by 1000, and
            // latency_all spans slot 1 to slot 8, so it equals the sum of the six segments apart
            // from truncation; e.g. slot 1 at 2000000 and slot 8 at 2450000 give all_time 450.
            // Slot 5 is not a gap and is reported raw as http_code.
            long latency_open_check = (load_ijk_finish_time - player_open_start_time) / 1000;
            long latency_load_ijk = (prepare_async_start_time - load_ijk_finish_time) / 1000;
            long latency_prepare_async = (prepare_async_finish_time - prepare_async_start_time) / 1000;
            long latency_mediainfo = (player_open_finish_time - prepare_async_finish_time) / 1000;
            long latency_decode = (rvts - player_open_finish_time) / 1000;
            long latency_render = (fvrts - rvts) / 1000;
            long latency_all = (fvrts - player_open_start_time) / 1000;
            // Builds the JSON text by concatenation with fixed keys, e.g.
            // {"init_time":5,"connect_time":12,...,"all_time":450}; the key names differ from the
            // variable names, so keep them paired as written. getPlayerOpenDetail() returns the
            // latest string.
            VideoPlayer.this.playerOpenDetail = "{";
            VideoPlayer.this.playerOpenDetail += "\"init_time\":" + latency_open_check + ",";
            VideoPlayer.this.playerOpenDetail += "\"connect_time\":" + latency_load_ijk + ",";
            VideoPlayer.this.playerOpenDetail += "\"first_rsp_time\":" + latency_prepare_async + ",";
            VideoPlayer.this.playerOpenDetail += "\"open_success_t\":" + latency_mediainfo + ",";
            VideoPlayer.this.playerOpenDetail += "\"decode_fft\":" + latency_decode + ",";
            VideoPlayer.this.playerOpenDetail += "\"render_fft\":" + latency_render + ",";
            VideoPlayer.this.playerOpenDetail += "\"http_code\":" + mediainfo_finish_time + ",";
            VideoPlayer.this.playerOpenDetail += "\"all_time\":" + latency_all + "}";
            Log.e(VideoPlayer.this.TAG, "player open use time:" + latency_all + " playerOpenDetail:" + VideoPlayer.this.playerOpenDetail);
            VideoPlayer.this.QAContext.setPlayerOpenDetailTimeInfo(VideoPlayer.this.playerOpenDetail);
            // Event 6 is raised before 602, and the open info is submitted to QA after both
            // events.
            if (VideoPlayer.this.mEventListener != null) {
                VideoPlayer.this.mEventListener.onVideoEvent(6);
                VideoPlayer.this.mEventListener.onVideoEvent(602);
            }
            VideoPlayer.this.QAContext.submitPlayerOpenInfo();
            return true;
        }
    };
    /**
     * Main native message dispatcher; codes 200 and 6000 carry a second-level code in arg1 and a
     * value in arg2. Every branch is skipped once the player is released or the event listener is
     * unset.
     */
    private IMediaPlayer.OnMessageListener mInkeMessageListener = new IMediaPlayer.OnMessageListener() {
        @Override
        public void onMessage(Message msg, Object extra) {
            if (VideoPlayer.this.mEventListener == null || VideoPlayer.this.ijkMediaPlayer == null) {
                return;
            }
            switch (msg.what) {
                // Connection established: QA records the connection finish time before event 603
                // goes out.
                case 1:
                    VideoPlayer.this.QAContext.setConnectionFinish();
                    VideoPlayer.this.mEventListener.onVideoEvent(603);
                    break;
                // Seek finished: clears the pending-seek flag so the next buffering end does not
                // raise event 17, then sends events 9 and 18.
                case 2:
                    VideoPlayer.this.isJustDoSeek = false;
                    VideoPlayer.this.mEventListener.onVideoEvent(9);
                    VideoPlayer.this.mEventListener.onVideoEvent(18);
                    break;
                // Video size arrives as arg1 width and arg2 height and only goes to QA.
                case 5:
                    int video_width = msg.arg1;
                    int video_height = msg.arg2;
                    VideoPlayer.this.QAContext.setVideoSize(video_width, video_height);
                    break;
                // Clears the pending-seek flag and submits exception info; no event is sent to the
                // listener here.
                case 100:
                    VideoPlayer.this.isJustDoSeek = false;
                    VideoPlayer.this.QAContext.submitExceptionInfo();
                    break;
                case 200:
                    int what = msg.arg1;
                    switch (what) {
                        // Same open-latency report as the native-invoke path, with the same keys,
                        // events 6 and 602 and a QA submission; whichever path runs last leaves
                        // its text in playerOpenDetail.
                        case 3:
                            if (VideoPlayer.this.isPZSP) {
                                String ipStr = VideoPlayer.this.ijkMediaPlayer.getNodeIp();
                                Log.e(VideoPlayer.this.TAG, "pzsp serverIP:" + ipStr);
                                VideoPlayer.this.QAContext.setServerIP(ipStr);
                                VideoPlayer.this.curIPString = ipStr;
                            }
                            long player_open_start_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(1);
                            long load_ijk_finish_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(2);
                            long prepare_async_start_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(3);
                            long prepare_async_finish_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(4);
                            long mediainfo_finish_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(5);
                            long player_open_finish_time = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(6);
                            long rvts = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(7);
                            long fvrts = VideoPlayer.this.ijkMediaPlayer.getDebugInfoLong(8);
                            long latency_open_check = (load_ijk_finish_time - player_open_start_time) / 1000;
                            long latency_load_ijk = (prepare_async_start_time - load_ijk_finish_time) / 1000;
                            long latency_prepare_async = (prepare_async_finish_time - prepare_async_start_time) / 1000;
                            long latency_mediainfo = (player_open_finish_time - prepare_async_finish_time) / 1000;
                            long latency_decode = (rvts - player_open_finish_time) / 1000;
                            long latency_render = (fvrts - rvts) / 1000;
                            long latency_all = (fvrts - player_open_start_time) / 1000;
                            VideoPlayer.this.playerOpenDetail = "{";
                            VideoPlayer.this.playerOpenDetail += "\"init_time\":" + latency_open_check + ",";
                            VideoPlayer.this.playerOpenDetail += "\"connect_time\":" + latency_load_ijk + ",";
                            VideoPlayer.this.playerOpenDetail += "\"first_rsp_time\":" + latency_prepare_async + ",";
                            VideoPlayer.this.playerOpenDetail += "\"open_success_t\":" + latency_mediainfo + ",";
                            VideoPlayer.this.playerOpenDetail += "\"decode_fft\":" + latency_decode + ",";
                            VideoPlayer.this.playerOpenDetail += "\"render_fft\":" + latency_render + ",";
                            VideoPlayer.this.playerOpenDetail += "\"http_code\":" + mediainfo_finish_time + ",";
                            VideoPlayer.this.playerOpenDetail += "\"all_time\":" + latency_all + "}";
                            Log.e(VideoPlayer.this.TAG, "player open use time:" + latency_all + " playerOpenDetail:" + VideoPlayer.this.playerOpenDetail);
                            VideoPlayer.this.QAContext.setPlayerOpenDetailTimeInfo(VideoPlayer.this.playerOpenDetail);
                            VideoPlayer.this.mEventListener.onVideoEvent(6);
                            VideoPlayer.this.mEventListener.onVideoEvent(602);
                            VideoPlayer.this.QAContext.submitPlayerOpenInfo();
                            break;
                        // Stall start: stamps mLoadingDuration and marks an interruption in QA
                        // before events 5 and 110.
                        case 701:
                            VideoPlayer.mLoadingDuration = System.currentTimeMillis();
                            Log.e("ljc2", "player setInteruption");
                            VideoPlayer.this.QAContext.setInteruption();
                            VideoPlayer.this.mEventListener.onVideoEvent(5);
                            VideoPlayer.this.mEventListener.onVideoEvent(110);
                            break;
                        // Stall end: the elapsed time since the matching 701 becomes
                        // mCacheDuration, and QA is told playback continues.
                        case 702:
                            VideoPlayer.mCacheDuration = String.valueOf(System.currentTimeMillis() - VideoPlayer.mLoadingDuration);
                            VideoPlayer.this.QAContext.setContinue();
                            // For PZSP only the first known node IP is kept here, and unlike the
                            // open report it is not passed to QA.
                            if (VideoPlayer.this.isPZSP && VideoPlayer.this.curIPString == null) {
                                String nodeIp = VideoPlayer.this.ijkMediaPlayer.getNodeIp();
                                Log.e(VideoPlayer.this.TAG, "pzsp  MEDIA_INFO_BUFFERING_END serverIP:" + nodeIp);
                                VideoPlayer.this.curIPString = nodeIp;
                            }
                            // A buffering end that follows Seek() reports event 17 once, before
                            // the usual event 6.
                            if (VideoPlayer.this.isJustDoSeek) {
                                VideoPlayer.this.isJustDoSeek = false;
                                VideoPlayer.this.mEventListener.onVideoEvent(17);
                            }
                            VideoPlayer.this.mEventListener.onVideoEvent(6);
                            break;
                        // Rotation in degrees arrives in arg2 and is forwarded only when a
                        // rotation listener is set.
                        case 10001:
                            if (VideoPlayer.this.mRotationChangedListener != null) {
                                VideoPlayer.this.mRotationChangedListener.OnVideoRotationChangedDegree(msg.arg2);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 6000:
                    int what2 = msg.arg1;
                    switch (what2) {
                        // Bitrate report: arg2 is stored as mCurBitrate and passed to QA as
                        // stream, network and video bitrate, with the player's own getBitRate() as
                        // the second stream value.
                        case 91000:
                            VideoPlayer.this.mCurBitrate = msg.arg2;
                            VideoPlayer.this.mEventListener.onVideoEvent(501);
                            VideoPlayer.this.QAContext.setStreamBitrate(msg.arg2, (int) VideoPlayer.this.ijkMediaPlayer.getBitRate());
                            VideoPlayer.this.QAContext.setNetworkBitrate(msg.arg2);
                            VideoPlayer.this.QAContext.setVideoBitrate(msg.arg2);
                            break;
                        case 91060:
                            VideoPlayer.this.QAContext.setPowerInfoDiffTime(msg.arg2);
                            break;
                        case 91070:
                            VideoPlayer.this.QAContext.setPowerInfoBuffTime(msg.arg2);
                            break;
                        default:
                            break;
                    }
                    break;
                // Cache progress is forwarded only when arg2 changes, e.g. reports 40, 40, 55
                // reach the listener as 40 and 55.
                case 10016:
                    if (VideoPlayer.this.mCacheDownloadProListener != null && VideoPlayer.this.mLastCachePro != msg.arg2) {
                        VideoPlayer.this.mLastCachePro = msg.arg2;
                        VideoPlayer.this.mCacheDownloadProListener.onCacheVideoDownloadEvent(msg.arg1, msg.arg2, (String) msg.obj);
                    }
                    break;
                // Cache error codes use the same de-duplication against mLastCacheErrorCode before
                // reaching the listener.
                case 10017:
                    if (VideoPlayer.this.mCacheDownloadErrorCodeListener != null && VideoPlayer.this.mLastCacheErrorCode != msg.arg2) {
                        VideoPlayer.this.mLastCacheErrorCode = msg.arg2;
                        Log.e("lhf", "______________________msg");
                        VideoPlayer.this.mCacheDownloadErrorCodeListener.onCacheVideoDownloadErrorCodeEvent(msg.arg1, msg.arg2, (String) msg.obj);
                    }
                    break;
                case 10018:
                    VideoPlayer.this.mEventListener.onVideoEvent(16);
                    break;
                // Stall start: the timestamp is kept for the matching stall end, then the window
                // check below runs.
                case 91040:
                    VideoPlayer.this.isBufferedStart = true;
                    VideoPlayer.this.lastBufferedStartTime = System.currentTimeMillis();
                    // Report heavy stalling when the observed window exceeds the count or duration limits
                    if (VideoPlayer.this.observedInterval != 0 && VideoPlayer.this.observedBufferedCount != 0 && !VideoPlayer.this.bufferedList.isEmpty()) {
                        // The first entry is the oldest and the last the newest, since entries are
                        // appended and pruning keeps order; both hold cumulative totals, so their
                        // difference covers the window. E.g. first {3000 ms, 2 stalls} and last
                        // {26000 ms, 6 stalls} give 23000 > 20000, so event 502 fires even though
                        // 4 stalls do not exceed 5.
                        BufferedBlockObject first = VideoPlayer.this.bufferedList.get(0);
                        BufferedBlockObject last = VideoPlayer.this.bufferedList.get(VideoPlayer.this.bufferedList.size() - 1);
                        int durationDiff = (int) Math.abs(first.getTotalBufferedDuration() - last.getTotalBufferedDuration());
                        int countDiff = (int) Math.abs(first.getBufferedCount() - last.getBufferedCount());
                        if (durationDiff > VideoPlayer.this.observedBufferedDuration || countDiff > VideoPlayer.this.observedBufferedCount) {
                            VideoPlayer.this.mEventListener.onVideoEvent(502);
                        }
                    }
                    break;
                case 91050:
                    // Counted only after a stall start has been seen, so unmatched ends leave the
                    // totals unchanged.
                    if (VideoPlayer.this.isBufferedStart && VideoPlayer.this.lastBufferedStartTime > 0) {
                        VideoPlayer.this.bufferedCount++;
                        long bufferedEndTime = System.currentTimeMillis();
                        int currentBufferedDuration = (int) (bufferedEndTime - VideoPlayer.this.lastBufferedStartTime);
                        VideoPlayer.this.totalBufferedDuration += currentBufferedDuration;
                        // Each snapshot stores the end time with the running totals, not this
                        // stall alone.
                        BufferedBlockObject buffered = new BufferedBlockObject(bufferedEndTime, VideoPlayer.this.totalBufferedDuration, VideoPlayer.this.bufferedCount);
                        // Drops entries more than observedInterval ms older than the new one, e.g.
                        // with 60000 an entry at 10000 is removed when a stall ends at 75000 (gap
                        // 65000).
                        Iterator it = VideoPlayer.this.bufferedList.iterator();
                        while (it.hasNext()) {
                            BufferedBlockObject block = (BufferedBlockObject) it.next();
                            long diff = buffered.getCurTime() - block.getCurTime();
                            if (diff > VideoPlayer.this.observedInterval) {
                                it.remove();
                            }
                        }
                        VideoPlayer.this.bufferedList.add(buffered);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this VideoPlayer, which therefore needs a Looper.
     */
    private Handler mErrorHandler = new Handler();
    /**
     * Retry loop scheduled after errors and .flv completions. It ends when the state is idle,
     * restarts when netWorkState() reports a connection, and otherwise posts itself again every
     * 1000 ms.
     */
    private Runnable mErrorRunnable = new Runnable() {
        @Override
        public void run() {
            if (VideoPlayer.this.mTargetState == STATE_IDLE) {
                return;
            }
            if (1 == VideoPlayer.this.netWorkState()) {
                // URL and type are applied again after setIJKPlayerOption() has forced
                // inke_live_stream to 1, so setStreamType() restores the option for the stored
                // type; stop() left the state at 4, so start() passes its guard.
                VideoPlayer.this.ijkMediaPlayer.setOnMessageListener(VideoPlayer.this.mInkeMessageListener);
                VideoPlayer.this.ijkMediaPlayer.setOnErrorListener(VideoPlayer.this.mErrorListener);
                VideoPlayer.this.setStreamUrl(VideoPlayer.this.mStreamUrl, VideoPlayer.this.mDetectFastServerFlag);
                VideoPlayer.this.setStreamType(VideoPlayer.this.mPlayerStreamType);
                VideoPlayer.this.start();
                return;
            }
            VideoPlayer.this.mErrorHandler.postDelayed(VideoPlayer.this.mErrorRunnable, 1000L);
        }
    };
    /**
     * Error -10000 raises event 3 before the teardown. Every error then calls stop() and the
     * player's reset(), applies curSid and the fixed option set again, and schedules a retry in
     * 1000 ms. It always returns true.
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer in_mp, int what, int extra) {
            Log.e(VideoPlayer.this.TAG, "player Error: " + what + "," + extra);
            if (VideoPlayer.this.ijkMediaPlayer == null || VideoPlayer.this.mEventListener == null) {
                return true;
            }
            Log.e(VideoPlayer.this.TAG, "player Error 2");
            // Only -10000 raises event 3; every other error code goes to the teardown silently.
            if (what == -10000) {
                VideoPlayer.this.mEventListener.onVideoEvent(3);
            }
            // stop() must come first: it moves the state away from idle and from 3, which keeps
            // the retry runnable running and lets start() proceed.
            VideoPlayer.this.stop();
            VideoPlayer.this.ijkMediaPlayer.reset();
            VideoPlayer.this.ijkMediaPlayer.setAudioSID(VideoPlayer.this.curSid);
            VideoPlayer.this.setIJKPlayerOption();
            VideoPlayer.this.mErrorHandler.postDelayed(VideoPlayer.this.mErrorRunnable, 1000L);
            return true;
        }
    };
    /**
     * Completion callback: only a URL containing ".flv" after its first character is stopped,
     * reset and scheduled for retry; every completion that passes the null checks then sends event
     * 19.
     */
    private IMediaPlayer.OnCompletionListener mOnCompleteListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Log.e(VideoPlayer.this.TAG, "stream onCompletion call");
            if (VideoPlayer.this.ijkMediaPlayer == null || VideoPlayer.this.mEventListener == null) {
                return;
            }
            if (VideoPlayer.this.mStreamUrl.indexOf(".flv") > 0) {
                Log.e(VideoPlayer.this.TAG, "stream onCompletion reset");
                VideoPlayer.this.stop();
                VideoPlayer.this.ijkMediaPlayer.reset();
                VideoPlayer.this.ijkMediaPlayer.setAudioSID(VideoPlayer.this.curSid);
                VideoPlayer.this.setIJKPlayerOption();
                VideoPlayer.this.mErrorHandler.postDelayed(VideoPlayer.this.mErrorRunnable, 1000L);
            }
            VideoPlayer.this.mEventListener.onVideoEvent(19);
        }
    };

    public enum InkeOptimalLevel {
        InkeOptimalLevel_BanOptimal,
        InkeOptimalLevel_None,
        InkeOptimalLevel_LocalDNS,
        InkeOptimalLevel_Domain,
        InkeOptimalLevel_Stream,
        InkeOptimalLevel_LocalDNS_With_Ping,
        InkeOptimalLevel_Domain_With_Ping,
        InkeOptimalLevel_Stream_With_Ping,
        InkeOptimalLevel_LocalDNS_Best_With_Ping,
        InkeOptimalLevel_Count
    }

    /**
     * setStreamType() maps each value to a QA log type (512, 4096, 4352, 4608) and sets
     * inke_live_stream only for LIVE; start() skips host parsing for LOCAL_FILE and PIPE.
     */
    public enum PlayerStreamType {
        PLAYER_STREAM_TYPE_LIVE,
        PLAYER_STREAM_TYPE_VOD,
        PLAYER_STREAM_TYPE_LOCAL_FILE,
        PLAYER_STREAM_TYPE_PIPE
    }

    public enum ServiceProviderType {
        SPStandardHTTP_RTMP,
        SPChinaNetCenter,
        SPPowerinfo
    }

    /**
     * Creates the player with type 0 and DNS option 0, replaces the shared static context, and
     * runs initPlayer(); must run on a thread with a Looper because mErrorHandler is created
     * during construction.
     */
    public VideoPlayer(Context context) {
        if (this.ijkMediaPlayer == null) {
            this.ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, 0, 0L);
        }
        mContext = new WeakReference<>(context);
        initPlayer();
    }

    /**
     * Same as the one-argument constructor, but playerType and dnsOpt are passed through to
     * IjkMediaPlayer.
     */
    public VideoPlayer(Context context, int playerType, long dnsOpt) {
        if (this.ijkMediaPlayer == null) {
            this.ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, playerType, dnsOpt);
        }
        mContext = new WeakReference<>(context);
        initPlayer();
    }

    public String getCurIPString() {
        return this.curIPString;
    }

    public String getPlayerOpenDetail() {
        return this.playerOpenDetail;
    }

    /**
     * Posts a message to the main-thread filter handler and returns 0 regardless of the code; the
     * byte array travels in obj but neither handled code reads it.
     */
    public static int sendFilterMessage(int msgWhat, int arg1, int arg2, byte[] data) {
        Message msg = Message.obtain();
        msg.what = msgWhat;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = data;
        filterHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Sets log level 6 and the options first, then the listeners, then creates both QA reporters
     * with live log type 512 and the default stall window, and finally the native-invoke listener.
     */
    private void initPlayer() {
        IjkMediaPlayer.native_setLogLevel(6);
        setIJKPlayerOption();
        this.ijkMediaPlayer.setOnMessageListener(this.mInkeMessageListener);
        this.ijkMediaPlayer.setOnErrorListener(this.mErrorListener);
        this.ijkMediaPlayer.setOnCompletionListener(this.mOnCompleteListener);
        this.QAContext = new QualityAssurancePoly();
        this.QAContextShortVideo = new QualityAssurancePoly();
        this.QAContext.changeLogType(512);
        setObserveParameters(60000, 5, 20000);
        this.ijkMediaPlayer.setOnNativeInvokeListener(this.mNativeInvokeListener);
    }

    /**
     * This runs after every player reset() and on switchUrl(), so options added here reach every
     * player instance.
     */
    private void setIJKPlayerOption() {
        // In ijkplayer category 4 is player options, 1 format options and 2 codec options.
        // inke_live_stream is forced to 1 here, so setStreamType() has to run afterwards to apply
        // the real stream type.
        this.ijkMediaPlayer.setOption(4, "mediacodec", 0L);
        this.ijkMediaPlayer.setOption(4, "opensles", 0L);
        this.ijkMediaPlayer.setOption(4, "overlay-format", 842225234L);
        this.ijkMediaPlayer.setOption(4, "framedrop", 1L);
        this.ijkMediaPlayer.setOption(4, "inke_live_stream", 1L);
        this.ijkMediaPlayer.setOption(4, "start-on-prepared", 1L);
        this.ijkMediaPlayer.setOption(1, "http-detect-range-support", 0L);
        this.ijkMediaPlayer.setOption(2, "skip_loop_filter", 48L);
    }

    public int getCurPlayerBitrate() {
        return this.mCurBitrate;
    }

    /**
     * Returns 1 only when the stored context is still alive and the active network is available
     * and connected; a missing context, no network or any exception gives 0.
     */
    public int netWorkState() {
        int ret = 0;
        try {
            if (mContext != null) {
                Context context = mContext.get();
                if (context != null) {
                    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivity.getActiveNetworkInfo();
                    if (info != null && info.isAvailable() && info.isConnected()) {
                        ret = 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Expects JSON like {"dm_error":0,"addr":[{"addr":"<url>"}]} and uses only the first address.
     * A non-zero dm_error, an empty array, an empty URL, a missing key or unparsable text leaves
     * the current player untouched.
     */
    public void setSwitchUrlMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject jb = new JSONObject(msg);
            int code = jb.getInt("dm_error");
            if (code == 0) {
                JSONArray array = jb.getJSONArray("addr");
                if (array != null && array.length() > 0) {
                    JSONObject addr = array.getJSONObject(0);
                    String url = addr.getString("addr");
                    if (!TextUtils.isEmpty(url)) {
                        // release() nulls the field when it runs fully; if it returned early
                        // because the state was idle, the old player is still set and is handed to
                        // the pool here instead.
                        release();
                        if (this.ijkMediaPlayer != null) {
                            asyncReleasePlayer(this.ijkMediaPlayer);
                        }
                        // The new player always uses type 0 and DNS option 0, and is set up in the
                        // same order as initPlayer() before LIVE type, URL and start().
                        this.ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, 0, 0L);
                        setIJKPlayerOption();
                        this.ijkMediaPlayer.setOnMessageListener(this.mInkeMessageListener);
                        this.ijkMediaPlayer.setOnErrorListener(this.mErrorListener);
                        this.ijkMediaPlayer.setOnCompletionListener(this.mOnCompleteListener);
                        this.ijkMediaPlayer.setOnNativeInvokeListener(this.mNativeInvokeListener);
                        setStreamType(PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
                        setStreamUrl(url, false);
                        start();
                        return;
                    }
                    return;
                }
                return;
            }
            jb.getString("error_msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are stored unchecked and read on the next stall start or end; a zero interval or
     * count turns off event 502.
     */
    public void setObserveParameters(int observedInterval, int observedCount, int observedDuration) {
        this.observedInterval = observedInterval;
        this.observedBufferedCount = observedCount;
        this.observedBufferedDuration = observedDuration;
    }

    /**
     * Returns 0 in every case. The stream type is remembered even for later retries, and the QA
     * log type follows it.
     */
    public int setStreamType(PlayerStreamType playerStreamType) {
        if (this.ijkMediaPlayer == null) {
            return 0;
        }
        this.mPlayerStreamType = playerStreamType;
        this.ijkMediaPlayer.setOption(4, "inke_live_stream", this.mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_LIVE ? 1L : 0L);
        if (this.mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_LIVE) {
            this.QAContext.changeLogType(512);
        } else if (this.mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_VOD) {
            this.QAContext.changeLogType(4096);
        } else if (this.mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_LOCAL_FILE) {
            this.QAContext.changeLogType(4352);
        } else if (this.mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_PIPE) {
            this.QAContext.changeLogType(4608);
        }
        return 0;
    }

    /**
     * Stores the URL and flag only; the data source is set later by start(). An empty or null URL
     * is ignored and the previous URL stays.
     */
    public void setStreamUrl(String url, boolean detectFastServer) {
        if (TextUtils.isEmpty(url)) {
            Log.e("startSend", "The url is null!");
            return;
        }
        this.mStreamUrl = url;
        this.mDetectFastServerFlag = detectFastServer;
        SDKToolkit.setParseUrl(url);
        float slowChaseRate = SDKToolkit.getSlowChaseRate();
        float fastChaseRate = SDKToolkit.getFastChaseRate();
        int minDelayForChase = SDKToolkit.getMinDelayForChase();
        int maxDelayForChase = SDKToolkit.getMaxDelayForChase();
        // Catch-up playback is enabled only when either rate differs from 1.0; with both at 1.0
        // the player's previous chase setting is left unchanged.
        if (slowChaseRate != 1.0f || fastChaseRate != 1.0f) {
            Log.e("lhf", "[setPlaybackChaseRate]:slowChaseRate:" + slowChaseRate + "fastChaseRate:" + fastChaseRate + "minDelayForChase:" + minDelayForChase + "maxDelayForChase:" + maxDelayForChase);
            this.ijkMediaPlayer.setPlaybackChaseRate(true, slowChaseRate, fastChaseRate, minDelayForChase, maxDelayForChase);
        }
    }

    /**
     * The holder is remembered so start() can attach it again; when both are set, start() prefers
     * the holder over the plain surface.
     */
    public void setDisplay(SurfaceHolder holder) {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.setDisplay(holder);
        this.mSurfaceHolder = holder;
    }

    public void setDisplay(Surface surface) {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.setSurface(surface);
        this.mSurface = surface;
    }

    /**
     * start() does nothing for ZEGO_LINK, and runs only when not playing and not already targeted to 3.
     * URL-setup failures are logged and do not stop the rest: event 5 is still sent, prepareAsync()
     * is still called, and the state becomes 3.
     */
    public void start() {
        String serverIp;
        if (this.mLinkType == ZEGO_LINK) {
            return;
        }
        if (this.ijkMediaPlayer == null || isPlaying() || this.mTargetState == STATE_PLAYING) {
            return;
        }
        try {
            String newURL = this.mStreamUrl;
            serverIp = "";
            // Local files and pipes have no host, so serverIp stays "" for them.
            if (this.mPlayerStreamType != PlayerStreamType.PLAYER_STREAM_TYPE_LOCAL_FILE && this.mPlayerStreamType != PlayerStreamType.PLAYER_STREAM_TYPE_PIPE) {
                serverIp = SDKToolkit.getUrlHost(this.mStreamUrl);
            }
            boolean fastServerFlag = false;
            if (this.mStreamUrl.contains("ikHost=ws") && this.mStreamUrl.contains("ikOp=1")) {
                // Fast server info is "flag|url|serverIp"
                String outString = SDKToolkit.getFastServerInfo(this.mStreamUrl);
                if (!outString.isEmpty()) {
                    String[] keyvalues = outString.split("\\|");
                    // All three parts must be non-empty to replace the URL and host, e.g. "1|u|h"
                    // gives flag true, URL u and serverIp h; anything else keeps the stored URL
                    // and parsed host with the flag false.
                    if (keyvalues != null && keyvalues.length == 3 && keyvalues[0] != null && !keyvalues[0].isEmpty() && keyvalues[1] != null && !keyvalues[1].isEmpty() && keyvalues[2] != null && !keyvalues[2].isEmpty()) {
                        fastServerFlag = keyvalues[0].charAt(0) == '1';
                        newURL = keyvalues[1];
                        serverIp = keyvalues[2];
                    }
                }
                Log.e("lmm", "fastServerFlag " + fastServerFlag + " finalString: " + newURL + " serverIp: " + serverIp);
            }
            if (!this.mStreamUrl.contains("ikHost=pz") && this.mStreamUrl.contains("ikDnsOp=")) {
                InkeOptimalLevel.InkeOptimalLevel_None.ordinal();
                newURL = "aaa";
            }
            if (this.isPZSP) {
                fastServerFlag = this.mDetectFastServerFlag;
            }
            // QA gets both the stored URL and the URL actually opened, so reports show any
            // substitution.
            this.QAContext.setStreamURL(false, this.mStreamUrl, newURL, serverIp, fastServerFlag);
            this.ijkMediaPlayer.setDataSource(newURL);
            this.QAContext.submitPlayerOpenInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (this.mEventListener != null) {
            this.mEventListener.onVideoEvent(5);
        }
        try {
            this.ijkMediaPlayer.prepareAsync();
        } catch (Exception em) {
            Log.e(this.TAG, "start prepareAsync fail for:" + em);
        }
        this.mEnterRoomTime = System.currentTimeMillis();
        this.mTargetState = STATE_PLAYING;
        // The display is attached after prepareAsync(), which matters after switchUrl() or a
        // reset, where the new player has no surface yet.
        if (this.mSurfaceHolder != null) {
            this.ijkMediaPlayer.setDisplay(this.mSurfaceHolder);
        } else {
            Surface surface = this.mSurface;
            if (surface != null) {
                this.ijkMediaPlayer.setSurface(surface);
            }
        }
    }

    /**
     * Returns false once release() has nulled the player.
     */
    public boolean isPlaying() {
        if (this.ijkMediaPlayer == null) {
            return false;
        }
        return this.ijkMediaPlayer.isPlaying();
    }

    /**
     * For any link other than ZEGO_LINK, stop only acts after start(). The state becomes 4, not 0,
     * so a second call reaches the player's stop() again.
     */
    public void stop() {
        if (this.mLinkType != ZEGO_LINK && this.ijkMediaPlayer != null) {
            netWorkState();
            if (this.mTargetState == STATE_IDLE) {
                return;
            }
            this.ijkMediaPlayer.stop();
            this.mTargetState = STATE_STOPED;
            this.QAContext.submitNormalInfo();
        }
    }

    /**
     * Pauses only a playing player and leaves mTargetState unchanged.
     */
    public void pause() {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        if (this.ijkMediaPlayer.isPlaying()) {
            this.ijkMediaPlayer.pause();
        }
    }

    public void setLoopPlay(boolean isLoop) {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.setLooping(isLoop);
    }

    /**
     * The player's release() runs on a pool thread so the caller is not blocked. The player
     * reference is captured before the field is nulled.
     */
    private void asyncReleasePlayer(final IjkMediaPlayer rleasePlayer) {
        this.mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                rleasePlayer.release();
                Log.e(VideoPlayer.this.TAG, "asyncReleasePlayer over");
            }
        });
    }

    /**
     * For the default link: does nothing while idle, stops a playing player, hands it to the pool,
     * nulls the field so later calls become no-ops, cancels a pending retry and drops a collected
     * context. For ZEGO_LINK it only resets the link type.
     */
    public void release() {
        Log.e(this.TAG, "release() call mZegoStreamID:" + this.mZegoStreamID + " mLinkType:" + this.mLinkType);
        if (this.mLinkType != ZEGO_LINK) {
            if (this.ijkMediaPlayer == null) {
                return;
            }
            if (this.mTargetState == STATE_IDLE) {
                return;
            }
            if (isPlaying()) {
                stop();
            }
            asyncReleasePlayer(this.ijkMediaPlayer);
            // Nulling right after the hand-off makes every callback that checks ijkMediaPlayer
            // return early while the pool thread releases the old player.
            this.ijkMediaPlayer = null;
            this.mTargetState = STATE_IDLE;
            Handler handler = this.mErrorHandler;
            if (handler != null) {
                handler.removeCallbacks(this.mErrorRunnable);
            }
            if (mContext != null && mContext.get() == null) {
                mContext = null;
                return;
            }
            return;
        }
        if (!TextUtils.isEmpty(this.mZegoStreamID)) {
            this.mZegoStreamID.contains("mlinkm");
        }
        this.mLinkType = DEFAULT_LINK;
    }

    /**
     * Sets both the player mute flag and psAudioMute, 1 when muted and 0 otherwise.
     */
    public void setAudioMute(boolean audioMute) {
        if (this.mLinkType == ZEGO_LINK || this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.setAudioMute(audioMute);
        if (audioMute) {
            this.ijkMediaPlayer.psAudioMute(1);
        } else {
            this.ijkMediaPlayer.psAudioMute(0);
        }
    }

    /**
     * Creates the engine only when none exists, so repeated FILTER_START messages keep the current
     * engine and settings.
     */
    private static void start_filter() {
        if (m_pPGSkinPrettifyEngine == null) {
            m_pPGSkinPrettifyEngine = new PGSkinPrettifyEngine();
            m_pPGSkinPrettifyEngine.SetSkinSoftenAlgorithm(PGSkinPrettifyEngine.PG_SoftenAlgorithm.PG_SoftenAlgorithmContrast);
            m_bIsFirstFrame = true;
        }
    }

    /**
     * Needs start_filter() first, since it uses the engine without a null check. The first frame
     * after start sets up a GL context, initialises the engine with the shared context and
     * mAuthKey, and fixes input size, orientations and output format (format 0 NV21, otherwise
     * I420); later frames only call b() and refresh the skin levels.
     */
    private static byte[] process_filter(byte[] data, int width, int height, int format, String imageName, int cnt) {
        String authKey = mAuthKey;
        if (m_bIsFirstFrame) {
            m_pGlContext = new a_2();
            m_pGlContext.a(1);
            m_pGlContext.a(null);
            m_pGlContext.b();
            m_pPGSkinPrettifyEngine.InitialiseEngine(mContext.get(), authKey, false);
            m_pPGSkinPrettifyEngine.SetSizeForAdjustInput(width, height);
            m_pPGSkinPrettifyEngine.SetOrientForAdjustInput(PGSkinPrettifyEngine.PG_Orientation.PG_OrientationFlipped);
            if (format == 0) {
                m_pPGSkinPrettifyEngine.SetOutputFormat(PGSkinPrettifyEngine.PG_PixelFormat.PG_Pixel_NV21);
            } else {
                m_pPGSkinPrettifyEngine.SetOutputFormat(PGSkinPrettifyEngine.PG_PixelFormat.PG_Pixel_I420);
            }
            m_pPGSkinPrettifyEngine.SetOutputOrientation(PGSkinPrettifyEngine.PG_Orientation.PG_OrientationFlippedMirrored);
            m_pPGSkinPrettifyEngine.SetSkinSoftenStrength(softSkinLevel);
            m_pPGSkinPrettifyEngine.SetSkinColor(pinkSkinLevel, whiteSkinLevel, redSkinLevel);
            m_bIsFirstFrame = false;
        } else {
            m_pGlContext.b();
            m_pPGSkinPrettifyEngine.SetSkinSoftenStrength(softSkinLevel);
            m_pPGSkinPrettifyEngine.SetSkinColor(pinkSkinLevel, whiteSkinLevel, redSkinLevel);
        }
        m_pPGSkinPrettifyEngine.SetColorFilterByName(imageName);
        m_pPGSkinPrettifyEngine.SetColorFilterStrength(cnt);
        if (format == 0) {
            m_pPGSkinPrettifyEngine.SetInputFrameByNV21(data, width, height);
        } else {
            m_pPGSkinPrettifyEngine.SetInputFrameByI420(data, width, height);
        }
        m_pPGSkinPrettifyEngine.RunEngine();
        ByteBuffer output = m_pPGSkinPrettifyEngine.SkinSoftenGetResult();
        // clear() sets the position to 0 and the limit to the capacity, so the copy holds the
        // whole result buffer, not only the region after the current position.
        output.clear();
        byte[] outData2 = new byte[output.remaining()];
        output.get(outData2);
        return outData2;
    }

    /**
     * Splits on commas in fixed order: download time, speed, size, URL, server IP; fewer than five
     * tokens throw NoSuchElementException before the later fields are updated.
     */
    private static void get_video_play_info(String play_info, String video_vid) {
        StringTokenizer stk = new StringTokenizer(play_info, ",");
        mDownloadTime = stk.nextToken();
        mSpeed = stk.nextToken();
        mFsize = stk.nextToken();
        mUrl = stk.nextToken();
        mServerIp = stk.nextToken();
        mVid = video_vid;
    }

    /**
     * Passes SEI data straight to the static listener; without a listener the data is dropped.
     */
    private static void get_video_play_sei_info(int version, int payloadType, ByteBuffer data) {
        if (mSeiEventListener != null) {
            mSeiEventListener.onSeiInfo(version, payloadType, data);
        }
    }

    /**
     * Stores duration and bitrate as strings for getShortVideoLog(); play_info is only received,
     * not read.
     */
    private static void get_video_metadata_info(String play_info, float videoDuration, int bitrate) {
        Log.e("lhf", "bitrate:" + bitrate);
        mVideoDuration = String.valueOf(videoDuration);
        mBitRate = String.valueOf(bitrate);
    }

    /**
     * The GL context's b() is called before the engine's DestroyEngine(), and the context's a()
     * last. Resetting m_bIsFirstFrame makes the next processed frame set everything up again.
     */
    private static void stop_filter() {
        if (m_pGlContext != null) {
            m_pGlContext.b();
        }
        if (m_pPGSkinPrettifyEngine != null) {
            m_pPGSkinPrettifyEngine.DestroyEngine();
            m_pPGSkinPrettifyEngine = null;
            m_bIsFirstFrame = true;
        }
        if (m_pGlContext != null) {
            m_pGlContext.a();
            m_pGlContext = null;
        }
    }

    /**
     * Without this listener the message, native-invoke, error and completion callbacks all return
     * before doing any work, including QA updates.
     */
    public void setEventListener(VideoEvent.EventListener listenerNow) {
        this.mEventListener = listenerNow;
    }

    public void setSeiInfoEventListener(VideoEvent.VideoPlayerSeiInfoEventListener listenerNow) {
        mSeiEventListener = listenerNow;
    }

    public void setCacheDownloadProEventListener(VideoEvent.CacheDownloadProEventListener listenerNow) {
        this.mCacheDownloadProListener = listenerNow;
    }

    public void setCacheDownloadErrorCodeEventListener(VideoEvent.CacheDownloadErrorCodeEventListener listenerNow) {
        this.mCacheDownloadErrorCodeListener = listenerNow;
    }

    public void setVideoRotationChangedEventListener(VideoEvent.VideoRotationChangedEventListener listenerNow) {
        this.mRotationChangedListener = listenerNow;
    }

    /**
     * Exceptions from the player are logged and swallowed despite the throws clause.
     */
    public void transform(String videoPath) throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        try {
            this.ijkMediaPlayer.transform(videoPath);
        } catch (Exception em) {
            Log.e(this.TAG, "transform fail for:" + em);
        }
    }

    public void playCache(String videoPath, String cachePath) throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        try {
            this.ijkMediaPlayer.playCache(videoPath, cachePath);
        } catch (Exception em) {
            Log.e(this.TAG, "playCache fail for:" + em);
        }
    }

    public void enableFilter(boolean isFilter) throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.enableFilter(isFilter);
    }

    public void setFilterType(String path, int strength) throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.setFilterType(path, strength);
    }

    public void enableVideoFadeOut(boolean isFade) throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.enableVideoFadeOut(isFade);
    }

    /**
     * The flag is set before seekTo() so seek-related messages that follow already see it.
     */
    public void Seek(long msec) {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.isJustDoSeek = true;
        this.ijkMediaPlayer.seekTo(msec);
    }

    public long getCurrentPosition() {
        if (this.ijkMediaPlayer == null) {
            return 0L;
        }
        return this.ijkMediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        if (this.ijkMediaPlayer == null) {
            return 0L;
        }
        return this.ijkMediaPlayer.getDuration();
    }

    public int setAudioDumpPath(String outPath) throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return 0;
        }
        return this.ijkMediaPlayer.setAudioDumpPath(outPath);
    }

    public int setAudioDumpStart() throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return 0;
        }
        return this.ijkMediaPlayer.setAudioDumpStart();
    }

    public int setAudioDumpStop() throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return 0;
        }
        return this.ijkMediaPlayer.setAudioDumpStop();
    }

    public void setAudioFade(int fadeTime) throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.setAudioFade(fadeTime);
    }

    public void setAudioGain(int gain) throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.setAudioGain(gain);
    }

    public void setVolume(float leftVolume) {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.setVolume_(leftVolume);
    }

    public void setPlayerCachePreload(String videoPath, long preload_size) throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.setPlayerCachePreload(videoPath, preload_size);
    }

    public void stopPlayerCachePreload() throws IllegalStateException {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.stopPlayerCachePreload();
    }

    /**
     * curSid is stored even without a player, and it is applied again after the player's reset()
     * in the error, completion and reset paths.
     */
    public void setAudioSID(int SID) {
        this.curSid = SID;
        IjkMediaPlayer ijkMediaPlayer = this.ijkMediaPlayer;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setAudioSID(SID);
        }
    }

    public int getVoicePower() {
        if (this.mLinkType == ZEGO_LINK || this.ijkMediaPlayer == null) {
            return 0;
        }
        return this.ijkMediaPlayer.getVoicePower();
    }

    /**
     * Switches the short-video reporter to log type 768 on each call and submits whatever the
     * static fields hold, which are null until the native info callbacks have run; mDownloadTime
     * is the value passed as the play-cache duration.
     */
    public void getShortVideoLog(String duration) {
        this.QAContextShortVideo.changeLogType(768);
        this.QAContextShortVideo.setShortVideoDownloadInfo(mServerIp, mSpeed, mFsize, mVid, duration);
        this.QAContextShortVideo.setShortVideoPlayInfo(mBitRate, mVideoDuration);
        this.QAContextShortVideo.setShortVideoPlayCacheDuration(mDownloadTime);
        this.QAContextShortVideo.submitShortVideoInfo();
    }

    public void startPlayTime(long startTime) {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.startPlayTime(startTime);
    }

    /**
     * Opens the given file through transform() and then starts playback at pos.
     */
    public void playMusic(String musicPath, long pos) {
        Log.e(this.TAG, "music path:" + musicPath + " pos:" + pos);
        IjkMediaPlayer ijkMediaPlayer = this.ijkMediaPlayer;
        if (ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.transform(musicPath);
        this.ijkMediaPlayer.startPlayTime(pos);
    }

    /**
     * Comma-joined in a fixed order: video width, video height, stall count, stall total,
     * metadata, cache info. Returns "" without a player.
     */
    public String getPlayerDebugInfo() {
        return this.ijkMediaPlayer == null ? "" : this.ijkMediaPlayer.getVideoWidth() + "," + this.ijkMediaPlayer.getVideoHeight() + "," + this.bufferedCount + "," + this.totalBufferedDuration + "," + this.ijkMediaPlayer.getDebugMetaData() + "," + this.ijkMediaPlayer.getDebugCacheInfo();
    }

    /**
     * Builds a multi-line text for on-screen display; without a player it returns the fixed
     * zero-valued layout.
     */
    public String getSdkDebugInfo() {
        StringBuffer sdkInfo = new StringBuffer();
        if (this.ijkMediaPlayer == null) {
            sdkInfo.append("URL: null");
            sdkInfo.append("\n\u5bbd\u9ad8: null");
            sdkInfo.append(" \u79d2\u5f00:0ms");
            sdkInfo.append(" IP: null");
            sdkInfo.append("\n\u7f13\u51b2:0ms");
            sdkInfo.append(" \u500d\u901f:0.0");
            sdkInfo.append(" \u89c2\u5bdf\u65f6\u957f:0s");
            sdkInfo.append(" \u8ffd\u8d76:0\u6b21");
            sdkInfo.append("\n\u5f53\u524d\u7801\u7387:0KB/s");
            sdkInfo.append(" \u5e27\u7387:0fps");
            sdkInfo.append("\n\u603b\u5171\u5361\u987f\u6b21\u6570:0");
            sdkInfo.append(" \u603b\u5361\u987f\u65f6\u95f4:0");
            sdkInfo.append("\nPing:<off>");
            return sdkInfo.toString();
        }
        long shownClickDuration = 0;
        // Open time is slot 8 minus slot 1 divided by 1000, shown as 0 unless positive; e.g.
        // 2000000 and 2450000 show 450.
        long sdkClickDuration = (this.ijkMediaPlayer.getDebugInfoLong(8) - this.ijkMediaPlayer.getDebugInfoLong(1)) / 1000;
        if (sdkClickDuration > 0) {
            shownClickDuration = sdkClickDuration;
        }
        sdkInfo.append("URL:" + this.mStreamUrl);
        sdkInfo.append("\n\u5bbd\u9ad8:" + this.ijkMediaPlayer.getVideoWidth() + "x" + this.ijkMediaPlayer.getVideoHeight());
        sdkInfo.append(" \u79d2\u5f00:" + shownClickDuration + "ms");
        sdkInfo.append(" IP:" + this.curIPString);
        sdkInfo.append("\n\u7f13\u51b2:" + this.ijkMediaPlayer.getDebugInfoLong(9) + "ms");
        // Slot 11 is divided by 1000.0 and slot 12 by 1000; the bitrate line multiplies
        // mCurBitrate by 8 and divides by 1000, e.g. 250000 shows as 2000.
        sdkInfo.append(" \u500d\u901f:" + (((float) this.ijkMediaPlayer.getDebugInfoLong(11)) / 1000.0d));
        sdkInfo.append(" \u89c2\u5bdf\u65f6\u957f:" + (this.ijkMediaPlayer.getDebugInfoLong(12) / 1000));
        sdkInfo.append(" \u8ffd\u8d76:" + this.ijkMediaPlayer.getDebugInfoLong(14) + "\u6b21");
        sdkInfo.append("\n\u5f53\u524d\u7801\u7387:" + ((getCurPlayerBitrate() * 8) / 1000) + "kbps");
        sdkInfo.append(" \u5e27\u7387:" + this.ijkMediaPlayer.getDebugInfoLong(13) + "fps");
        sdkInfo.append("\n\u603b\u5171\u5361\u987f\u6b21\u6570:" + this.bufferedCount);
        sdkInfo.append(" \u603b\u5361\u987f\u65f6\u95f4:" + this.totalBufferedDuration);
        sdkInfo.append("\nPing:<off>");
        return sdkInfo.toString();
    }

    /**
     * This requires a started player. Here the player's release() runs on the calling thread,
     * unlike in release(). The new player gets options and listeners in the same order as
     * initPlayer() before the stream is set and started.
     */
    public void switchUrl(String url, int playerType, long dnsOptType) {
        if (this.mLinkType == ZEGO_LINK) {
            return;
        }
        if (this.ijkMediaPlayer == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (this.mTargetState == STATE_IDLE) {
            return;
        }
        // Setting the state to idle before start() lets the new player pass start()'s guard; this
        // overload leaves curSid off the new player.
        if (isPlaying()) {
            stop();
        }
        this.ijkMediaPlayer.release();
        this.mTargetState = STATE_IDLE;
        this.ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, playerType, dnsOptType);
        setIJKPlayerOption();
        this.ijkMediaPlayer.setOnMessageListener(this.mInkeMessageListener);
        this.ijkMediaPlayer.setOnErrorListener(this.mErrorListener);
        this.ijkMediaPlayer.setOnCompletionListener(this.mOnCompleteListener);
        this.ijkMediaPlayer.setOnNativeInvokeListener(this.mNativeInvokeListener);
        setStreamType(PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        setStreamUrl(url, false);
        start();
    }

    /**
     * Same as the three-argument switchUrl(), except that SID is stored in curSid and applied to
     * the new player before type, URL and start().
     */
    public void switchUrl(String url, int playerType, long dnsOptType, int SID) {
        if (this.mLinkType == ZEGO_LINK) {
            return;
        }
        if (this.ijkMediaPlayer == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (this.mTargetState == STATE_IDLE) {
            return;
        }
        if (isPlaying()) {
            stop();
        }
        this.ijkMediaPlayer.release();
        this.mTargetState = STATE_IDLE;
        this.ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, playerType, dnsOptType);
        setIJKPlayerOption();
        this.ijkMediaPlayer.setOnMessageListener(this.mInkeMessageListener);
        this.ijkMediaPlayer.setOnErrorListener(this.mErrorListener);
        this.ijkMediaPlayer.setOnCompletionListener(this.mOnCompleteListener);
        this.ijkMediaPlayer.setOnNativeInvokeListener(this.mNativeInvokeListener);
        this.curSid = SID;
        this.ijkMediaPlayer.setAudioSID(SID);
        setStreamType(PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        setStreamUrl(url, false);
        start();
    }

    /**
     * Does nothing while idle; otherwise stops a playing player, resets it, restores the audio
     * stream id and sets the state to idle so a later start() can run.
     */
    public void reset() {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        if (this.mTargetState == STATE_IDLE) {
            return;
        }
        if (isPlaying()) {
            stop();
        }
        this.ijkMediaPlayer.reset();
        this.ijkMediaPlayer.setAudioSID(this.curSid);
        this.mTargetState = STATE_IDLE;
    }

    public String getStreamURL() {
        return this.mStreamUrl;
    }

    public Surface getSurface() {
        return this.mSurface;
    }

    /**
     * stop() leaves the state at 4, so attachViewAndStart() can pass start()'s guard after this
     * reset; mSurface and mSurfaceHolder are kept for that restart.
     */
    public void detachViewAndStop() {
        stop();
        if (this.ijkMediaPlayer != null) {
            this.ijkMediaPlayer.setSurface((Surface) null);
            this.ijkMediaPlayer.reset();
        }
    }

    /**
     * Reattaches the remembered surface, which may be null, and start() then attaches the holder
     * or surface again after prepareAsync().
     */
    public void attachViewAndStart() {
        if (this.ijkMediaPlayer != null) {
            this.ijkMediaPlayer.setSurface(this.mSurface);
        }
        start();
    }

    /**
     * Playback speed is set through the player's audio speed call.
     */
    public void setSpeed(float speed) {
        if (this.ijkMediaPlayer == null) {
            return;
        }
        this.ijkMediaPlayer.setAudioSpeed(speed);
    }

    /**
     * Snapshot of the running stall totals at the wall-clock time a stall ended; bufferedList
     * keeps these in time order for the heavy-stall check.
     */
    class BufferedBlockObject {
        private long bufferedCount;
        private long curTime;
        private long totalBufferedDuration;

        public BufferedBlockObject(long curTime, long totalBufferedDuration, long bufferedCount) {
            this.curTime = curTime;
            this.totalBufferedDuration = totalBufferedDuration;
            this.bufferedCount = bufferedCount;
        }

        public long getCurTime() {
            return this.curTime;
        }

        public void setCurTime(long curTime) {
            this.curTime = curTime;
        }

        public long getTotalBufferedDuration() {
            return this.totalBufferedDuration;
        }

        public void setTotalBufferedDuration(long totalBufferedDuration) {
            this.totalBufferedDuration = totalBufferedDuration;
        }

        public long getBufferedCount() {
            return this.bufferedCount;
        }

        public void setBufferedCount(int bufferedCount) {
            this.bufferedCount = bufferedCount;
        }
    }
}
