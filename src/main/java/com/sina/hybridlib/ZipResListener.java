package com.sina.hybridlib;

import com.sina.hybridlib.bean.IZipRes;

/**
 * 更新回调接口
 */
public interface ZipResListener {

    /**
     * zip 包加载完
     */
    void onZipResLoaded(IZipRes iZipRes);

    /**
     * zip 包加载失败时调用
     *
     * @param errorType 错误类型名
     * @param errorMsg  错误描述
     */
    void onZipResFailed(String errorType, String errorMsg);

    /**
     * 返回数据更新完成
     */
    void onZipResUpdated(IZipRes iZipRes);
}
