package com.sina.sinavideo.coreplayer.lqplayer;

/**
 * Cache download events from LQMediaCache: progress is a percentage, 100 when a video is fully
 * cached.
 */
public interface LQMediaCacheListener {
    void onCacheVideoDownloadEvent(int type, int progress, String vid);

    void onCacheVideoDownloadErrorCodeEvent(int errType, int errCode, String vid);
}
