package com.sina.http.progress.task;

/**
 * Extends Runnable, so a task can run on any executor. setFileName returns void and cannot be
 * chained.
 */
public interface Task extends Runnable {


    /**
     * 开始执行
     */
    Task start();

    /**
     * 设置文件的路径
     */
    Task setFilePath(String targetPath);

    /**
     * 设置目标文件名
     */
    void setFileName(String fileName);

    /**
     * 当文件已经存在的时候，是否覆盖
     */
    Task setOverwrite(boolean overwrite);

    /**
     * 设置进度的监听
     */
    Task setCallback(FileCallback fileCallback);

    /**
     * 为当前的 task 设置一个 tag
     */
    Task setTag(String tag);


    /**
     * 取消任务
     */
    void cancel();

    /**
     * 暂停任务
     */
    void pause();



}
