/*
 * Process-wide singleton that forwards every TaskDelegate call unchanged to the delegate set
 * through setDelegate. delegate starts null, so each call before setDelegate throws
 * NullPointerException, which is the case BaseTask's constructor catches. Calls are not
 * synchronized, and the manager stores no tasks or config of its own.
 */
package com.sina.http.progress.task;

import com.sina.http.request.Request;

import java.util.Map;

public class TaskManager implements TaskDelegate {
    private static volatile TaskManager instance;

    private TaskDelegate delegate;

    private TaskManager() {
    }

    /**
     * Double-checked locking: the volatile field publishes a fully built instance, and the inner
     * null check stops two threads from each creating one.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public void setDelegate(TaskDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setConfig(TaskConfig config) {
        delegate.setConfig(config);
    }

    @Override
    public TaskConfig getConfig() {
        return delegate.getConfig();
    }

    /**
     * The first argument is passed through unchanged; the interface names it url, here it is named
     * tag.
     */
    @Override
    public Task createTask(String tag, Request request) {
        return delegate.createTask(tag,request);
    }

    @Override
    public String getBaseUrl() {
        return delegate.getBaseUrl();
    }

    /**
     * Both lookups pass the string straight on; the interface describes getTask as by url and
     * findTask as by tag.
     */
    @Override
    public Task getTask(String id) {
        return delegate.getTask(id);
    }

    @Override
    public Task findTask(String id) {
        return delegate.findTask(id);
    }

    @Override
    public Task removeTask(String url) {
        return delegate.removeTask(url);
    }

    @Override
    public Map<String, Task> getTasks() {
        return delegate.getTasks();
    }
}
