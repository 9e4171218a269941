/*
 * Contract for an observer that takes Progress updates and reports an enabled flag.
 */
package com.sina.http;

import com.sina.http.model.Progress;

/**
 * 进度观察者
 */
public interface ProgressObserver {
    void update(Progress progress);

    boolean isEnabled();
}
