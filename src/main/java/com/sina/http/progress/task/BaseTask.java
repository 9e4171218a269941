/*
 * Abstract task base holding its Progress and FileCallback listeners keyed by tag, and copying
 * resumable and allowCache from TaskManager's shared config when constructed.
 */
package com.sina.http.progress.task;

import com.sina.http.model.Progress;

import java.util.Map;

public abstract class BaseTask implements Task {
    public Progress progress;                              //任务进度，用于回调
    public Map<Object, FileCallback> listeners;            //回调监听

    protected boolean allowCache = true;
    protected boolean resumable = true;

    public BaseTask() {
        // If TaskManager has no delegate or its config is null, the exception is caught and both
        // flags keep their default of true.
        try {
            resumable = TaskManager.getInstance().getConfig().isResumable();
            allowCache = TaskManager.getInstance().getConfig().isAllowCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
