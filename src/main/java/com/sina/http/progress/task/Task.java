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
     * 设置保存文件的文件夹
     */
    Task setFolder(String folder);

    /**
     * 设置目标文件名
     */
    void setFileName(String fileName);

    /**
     * 设置目标文件名，可链式调用
     */
    Task fileName(String fileName);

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
     * 添加一个进度的监听，以监听的 tag 为键
     */
    Task register(FileCallback fileCallback);

    /**
     * 移除 tag 对应的进度监听
     */
    void unregister(String tag);

    /**
     * 保存任务，之后可以通过 url 或 tag 找到它
     */
    Task save();


    /**
     * 取消任务
     */
    void cancel();

    /**
     * 暂停任务
     */
    void pause();



}
