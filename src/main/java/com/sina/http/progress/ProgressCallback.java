/*
 * Listener for a tracked transfer, each hook receiving the current Progress, with finish also
 * getting the produced data.
 */
package com.sina.http.progress;

import com.sina.http.model.Progress;

public interface ProgressCallback<T> {
    void onStart(Progress progress);

    void onProgress(Progress progress);

    void onFinish(T data, Progress progress);

    void onError(Progress progress);

    void onRemove(Progress progress);
}
