/*
 * Collects per-playback measurements through setters; each submit method then builds a JSON record
 * from a shared base (log type, event name, server IP, wall-clock time) plus its own fields, logs
 * it and stores it in a static slot that getMediaSdkPushInfo reads. Timings are wall-clock
 * differences: setStreamURL restarts the open clock that setConnectionFinish measures against, and
 * setInteruption and setContinue pairs add up stall time. Null fields are written as empty
 * strings. Records are not queued, so each submit from any instance replaces the previous one.
 */
package com.sina.sinavideo.quality;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放质量统计: 收集一次播放的打开耗时、卡顿、码率等信息, submit 时按当前日志类型
 * (512 直播, 4096 点播, 4352 本地文件, 4608 管道, 768 短视频) 生成一条上报记录.
 */
public class QualityAssurancePoly {
    private static final String TAG = "QualityAssurancePoly";
    /**
     * The last submitted record of any instance, handed to the media SDK push listener.
     */
    private static String sLastPushInfo = "";

    /**
     * Stays 512 until changeLogType is called and is written unchanged into every record's
     * log_type.
     */
    private int mLogType = 512;
    private String mServerIP;
    private String mOriginalUrl;
    private String mStreamUrl;
    private boolean mIsRetry;
    private boolean mFastServer;
    private String mOpenDetail;
    /**
     * Set at construction, so setConnectionFinish with no earlier setStreamURL measures from
     * object creation.
     */
    private long mOpenStartTime = System.currentTimeMillis();
    private long mConnectTime;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mStreamBitrate;
    private int mStreamBitrateSetting;
    private int mNetworkBitrate;
    private int mVideoBitrate;
    private int mPowerInfoDiffTime;
    private int mPowerInfoBuffTime;
    private int mInterruptCount;
    private long mInterruptStart;
    private long mInterruptDuration;
    private int mExceptionCount;

    private String mSvServerIp;
    private String mSvSpeed;
    private String mSvFileSize;
    private String mSvVid;
    private String mSvDuration;
    private String mSvBitrate;
    private String mSvVideoDuration;
    private String mSvCacheDuration;

    public void changeLogType(int logType) {
        mLogType = logType;
    }

    public void setServerIP(String ip) {
        mServerIP = ip;
    }

    public void setStreamURL(boolean isRetry, String originalUrl, String streamUrl, String serverIp, boolean fastServer) {
        mIsRetry = isRetry;
        mOriginalUrl = originalUrl;
        mStreamUrl = streamUrl;
        mServerIP = serverIp;
        mFastServer = fastServer;
        mOpenStartTime = System.currentTimeMillis();
    }

    public void setPlayerOpenDetailTimeInfo(String detail) {
        mOpenDetail = detail;
    }

    public void setConnectionFinish() {
        // For example, setStreamURL at 1000 ms and this call at 1350 ms store 350; a later call
        // overwrites the value.
        mConnectTime = System.currentTimeMillis() - mOpenStartTime;
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setInteruption() {
        // Calling this again before setContinue moves the start forward, so only the span from the
        // latest call is added later, while the count still rises.
        mInterruptCount++;
        mInterruptStart = System.currentTimeMillis();
    }

    public void setContinue() {
        // A start of 0 marks no open stall, so setContinue without a matching setInteruption, or a
        // repeated call, adds nothing; for example, a stall at 5000 ms and a continue at 5800 ms
        // add 800.
        if (mInterruptStart > 0) {
            mInterruptDuration += System.currentTimeMillis() - mInterruptStart;
            mInterruptStart = 0;
        }
    }

    public void setStreamBitrate(int bitrate, int bitrateSetting) {
        mStreamBitrate = bitrate;
        mStreamBitrateSetting = bitrateSetting;
    }

    public void setNetworkBitrate(int bitrate) {
        mNetworkBitrate = bitrate;
    }

    public void setVideoBitrate(int bitrate) {
        mVideoBitrate = bitrate;
    }

    public void setPowerInfoDiffTime(int diffTime) {
        mPowerInfoDiffTime = diffTime;
    }

    public void setPowerInfoBuffTime(int buffTime) {
        mPowerInfoBuffTime = buffTime;
    }

    public void submitPlayerOpenInfo() {
        JSONObject json = baseRecord("open");
        put(json, "url", mOriginalUrl);
        put(json, "final_url", mStreamUrl);
        put(json, "retry", mIsRetry);
        put(json, "fast_server", mFastServer);
        put(json, "connect_time", mConnectTime);
        put(json, "open_detail", mOpenDetail);
        submit(json);
    }

    public void submitExceptionInfo() {
        // Counted before the record is built, so the first exception record carries
        // exception_count 1.
        mExceptionCount++;
        JSONObject json = baseRecord("exception");
        put(json, "url", mOriginalUrl);
        put(json, "exception_count", mExceptionCount);
        submit(json);
    }

    public void submitNormalInfo() {
        // Closes any ongoing stall first, so its time up to now is included in interrupt_duration.
        setContinue();
        JSONObject json = baseRecord("normal");
        put(json, "url", mOriginalUrl);
        put(json, "width", mVideoWidth);
        put(json, "height", mVideoHeight);
        put(json, "stream_bitrate", mStreamBitrate);
        put(json, "stream_bitrate_setting", mStreamBitrateSetting);
        put(json, "network_bitrate", mNetworkBitrate);
        put(json, "video_bitrate", mVideoBitrate);
        put(json, "interrupt_count", mInterruptCount);
        put(json, "interrupt_duration", mInterruptDuration);
        put(json, "power_diff_time", mPowerInfoDiffTime);
        put(json, "power_buff_time", mPowerInfoBuffTime);
        submit(json);
    }

    public void setShortVideoDownloadInfo(String serverIp, String speed, String fileSize, String vid, String duration) {
        mSvServerIp = serverIp;
        mSvSpeed = speed;
        mSvFileSize = fileSize;
        mSvVid = vid;
        mSvDuration = duration;
    }

    public void setShortVideoPlayInfo(String bitrate, String videoDuration) {
        mSvBitrate = bitrate;
        mSvVideoDuration = videoDuration;
    }

    public void setShortVideoPlayCacheDuration(String cacheDuration) {
        mSvCacheDuration = cacheDuration;
    }

    public void submitShortVideoInfo() {
        JSONObject json = baseRecord("short_video");
        put(json, "vid", mSvVid);
        put(json, "download_server_ip", mSvServerIp);
        put(json, "download_speed", mSvSpeed);
        put(json, "file_size", mSvFileSize);
        put(json, "play_duration", mSvDuration);
        put(json, "bitrate", mSvBitrate);
        put(json, "video_duration", mSvVideoDuration);
        put(json, "cache_duration", mSvCacheDuration);
        submit(json);
    }

    /**
     * The last submitted record as JSON text, "" before anything was submitted.
     */
    public String getMediaSdkPushInfo() {
        synchronized (QualityAssurancePoly.class) {
            return sLastPushInfo;
        }
    }

    private JSONObject baseRecord(String event) {
        JSONObject json = new JSONObject();
        put(json, "log_type", mLogType);
        put(json, "event", event);
        put(json, "server_ip", mServerIP);
        // Each record is stamped with submission time, not playback position.
        put(json, "time", System.currentTimeMillis());
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            // Null becomes "" so the key is still present; a JSONException is only logged, and
            // that key is left out.
            json.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            Log.e(TAG, "put " + key + " failed: " + e);
        }
    }

    private static void submit(JSONObject json) {
        String info = json.toString();
        // Published under the same class lock that getMediaSdkPushInfo uses; the log call stays
        // outside the lock.
        synchronized (QualityAssurancePoly.class) {
            sLastPushInfo = info;
        }
        Log.i(TAG, info);
    }
}
