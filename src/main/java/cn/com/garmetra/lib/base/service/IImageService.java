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
     * 下载图片
     */
    void downloadImage(String tag, String imageUrl);

    /**
     * 删除图片
     */
    void deleteImage(String key);

}
