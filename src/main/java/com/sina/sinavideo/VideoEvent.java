/*
 * Declares the callback interfaces for player state codes, SEI payloads in the stream, cache
 * download progress, cache download errors and rotation changes. Each interface has a single
 * method, so a caller implements only the events it wants.
 */
package com.sina.sinavideo;

import java.nio.ByteBuffer;

/**
 * 播放器事件回调
 */
public class VideoEvent {

    /**
     * 播放器状态事件, 参数为事件码
     */
    public interface EventListener {
        void onVideoEvent(int event);
    }

    /**
     * 视频流中的 SEI 信息
     */
    public interface VideoPlayerSeiInfoEventListener {
        void onSeiInfo(int version, int payloadType, ByteBuffer data);
    }

    /**
     * 缓存下载进度, progress 为百分比
     */
    public interface CacheDownloadProEventListener {
        void onCacheVideoDownloadEvent(int type, int progress, String vid);
    }

    /**
     * 缓存下载错误码
     */
    public interface CacheDownloadErrorCodeEventListener {
        void onCacheVideoDownloadErrorCodeEvent(int errType, int errCode, String vid);
    }

    /**
     * 视频旋转角度变化
     */
    public interface VideoRotationChangedEventListener {
        void OnVideoRotationChangedDegree(int degree);
    }
}
