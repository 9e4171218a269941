/*
 * Receives the progress of an image download as a whole-number percent.
 */
package com.sina.image.loader.callback;

/**
 * 图片下载进度回调
 */
public interface LoadProgressCallback {
    void onProgress(int percent);
}
