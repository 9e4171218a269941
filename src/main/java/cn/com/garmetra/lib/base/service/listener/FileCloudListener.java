package cn.com.garmetra.lib.base.service.listener;

import cn.com.garmetra.lib.base.bean.FileCloudErrorBean;

/**
 * 文件云存储监听接口
 *
 */
public interface FileCloudListener {

    void onSuccess();

    /**
     * Errors arrive as a FileCloudErrorBean rather than a Throwable.
     */
    void onError(FileCloudErrorBean error);

    /**
     * 传输进度
     *
     * @param currentSize 当前大小
     * @param totalSize 总大小
     */
    void onProgress(long currentSize, long totalSize);

}
