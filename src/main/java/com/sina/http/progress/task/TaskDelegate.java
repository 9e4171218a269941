package com.sina.http.progress.task;

import com.sina.http.request.Request;

import java.util.Map;

/**
 * Tasks are found two ways: getTask by url and findTask by tag. Callers must pass the matching
 * key.
 */
public interface TaskDelegate {

    /**
     * 通过 url 地址，获取一个任务
     */
    Task getTask(String url);

    /**
     * 创建一个任务
     */
    Task createTask(String url, Request<? extends Request> request);

    /**
     * 任务的通用配置
     */
    void setConfig(TaskConfig config);

    /**
     * 返回配置
     */
    TaskConfig getConfig();

    /**
     * 通过 tag 找出对应的任务
     */
    Task findTask(String tag);

    /**
     * 返回基础地址
     */
    String getBaseUrl();

    /**
     * 移除 url 对应的任务
     */
    Task removeTask(String url);

    /**
     * 获取存入的 task 集合
     */
    Map<String, Task> getTasks();

}
