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
     * 生成新的文件key(随机名加后缀)
     *
     * @param fileKey 文件后缀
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
     * 断点续传上传文件
     *
     * @param tag 标识
     * @param fileKey 文件的key
     * @param filePath 本地文件路径
     * @param listener 上传进度监听
     */
    void resumableUpload(String tag, String fileKey, String filePath, FileCloudListener listener);

    /**
     * 取消上传
     */
    void cancelUploads();
}
