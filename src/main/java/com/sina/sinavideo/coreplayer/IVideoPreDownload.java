/*
 * Contract for the pre-download cache: start its server, queue or remove URLs, bound its count,
 * size and directory, and map a vid to a playable URL with getUrl.
 */
package com.sina.sinavideo.coreplayer;

import java.util.Map;

/**
 * 视频预下载(边下边播缓存)接口, LQMediaCache 实现
 */
public interface IVideoPreDownload {

    int startServer();

    void addDownloadUrl(String orginal_url, String h265_url, String vid_url);

    void removeDownloadUrlByKey(String key);

    void removeAll();

    void setCacheMaxCount(int maxCount);

    void setCacheMaxSize(int maxSize);

    void setCacheDirectory(String dir);

    void addDownloadUrlWithHeaders(String url, String vid, Map<String, String> headerMap);

    String getUrl(String vid, String sdcard);
}
