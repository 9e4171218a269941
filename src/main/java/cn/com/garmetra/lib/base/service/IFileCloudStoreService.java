package cn.com.garmetra.lib.base.service;

import cn.com.garmetra.lib.base.service.listener.FileCloudListener;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.sina.sngrape.service.IService;

/**
 * 文件云空间服务
 *
 */
public interface IFileCloudStoreService extends IService {

    /**
     * 根据key获取文件url
     *
     * @param fileKey 文件的key
     */
    String generateFileKey(String fileKey);

    /**
     * 上传文件
     *
     * @param tag 标识
     * @param fileKey 文件的key
     * @param filePath 文件路径
     * @param listener 上传进度监听
     */
    OSSAsyncTask uploadFile(String tag, String fileKey, String filePath, FileCloudListener listener);

    /**
     * 下载文件
     *
     * @param tag 标识
     * @param fileKey 文件的key
     * @param filePath 本地文件路径
     * @param listener 下载进度监听
     */
    void resumableUpload(String tag, String fileKey, String filePath, FileCloudListener listener);

    /**
     * 取消上传
     */
    void cancelUploads();
}
