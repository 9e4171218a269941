/*
 * Holds the state of one download task in public fields, with status codes from NONE (0) to FINISH
 * (5), and a toString for logging.
 */
package com.sina.http.model;

import java.io.Serializable;

/**
 * 任务进度。字段直接公开，回调中读取的是回调那一刻的值
 */
public class Progress implements Serializable {
    /**
     * The UID is fixed so that a serialized Progress can still be read back after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 6353658567594109891L;

    public static final int NONE = 0;         //无状态
    public static final int WAITING = 1;      //等待
    public static final int LOADING = 2;      //下载中
    public static final int PAUSE = 3;        //暂停
    public static final int ERROR = 4;        //错误
    public static final int FINISH = 5;       //完成

    public String tag;                        //下载的标识键
    public String url;                        //网址
    public String folder;                     //保存文件夹
    public String filePath;                   //保存文件地址
    public String fileName;                   //保存的文件名
    public float fraction;                    //下载的进度，0－1
    public long totalSize;                    //总字节长度, byte
    public long currentSize;                  //本次下载的大小, byte
    public int status;                        //当前状态
    public Throwable exception;               //当前进度出现的异常

    @Override
    public String toString() {
        // folder and exception are not printed, so a logged Progress does not show the cause of an
        // error.
        return "Progress{" +
                "fraction=" + fraction +
                ", totalSize=" + totalSize +
                ", currentSize=" + currentSize +
                ", status=" + status +
                ", filePath=" + filePath +
                ", fileName=" + fileName +
                ", tag=" + tag +
                ", url=" + url +
                '}';
    }
}
