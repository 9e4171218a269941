/*
 * Callbacks for a task's lifecycle; every event but onStart carries a string payload.
 */
package com.sina.hybridlib;

public interface HybridEventListener {
    void onStart();

    void onSuccess(String data);

    void onProgress(String data);

    void onPause(String data);

    void onResume(String data);

    void onError(String data);
}
