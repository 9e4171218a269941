package com.sina.sinavideo;

/**
 * 视频处理进度回调, type 为处理类型 (如 "transcode", "transcode_local"), progress 为百分比字符串
 */
public interface ProgressInfoCallback {
    void onProcessPercent(String type, String progress);
}
