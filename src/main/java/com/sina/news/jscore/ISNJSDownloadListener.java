package com.sina.news.jscore;

/**
 * Progress of the JS engine dependency download started by SNJsCore.downloadJsDeps.
 */
public interface ISNJSDownloadListener {

    void onStart();

    /**
     * @param progress 0..1
     */
    void onProgress(float progress);

    void onError(String error);

    void onFinish();

    /**
     * An earlier download was removed (for example because its version is stale).
     */
    void onRemove();
}
