package cn.com.garmetra.lib.base.service;

import android.graphics.Bitmap;

import com.sina.sngrape.service.IService;

/**
 * 图片服务
 *
 */
public interface IImageService extends IService {

    /**
     * 根据url拉取图片
     *
     * @param url 图片url
     */
    Bitmap loadBitmap(String url);

    /**
     * 保存图片
     *
     * @param bucketName 名字
     * @param imageSource 图片 source
     */
    void downloadImage(String bucketName, String imageSource);

    /**
     * 删除图片
     */
    void deleteImage(String key);

}
