package com.sn.lib.widgets.photoview;

/**
 * 可缩放图片控件的公共接口, 由 {@link PhotoView} 和 {@link PhotoViewAttacher} 实现
 */
public interface IPhotoView {

    /**
     * 双击缩放的档位数
     */
    enum DoubleTapScaleCount {
        /** 双击在原始大小和放大一档之间切换 */
        SCALE_ONE_COUNT,
        /** 双击依次切换原始大小、中等放大、最大放大(默认) */
        SCALE_TWO_COUNT
    }

    void setDoubleScaleCount(DoubleTapScaleCount count);

    /**
     * 单击图片内部时回调, 坐标为相对图片宽高的比例(0~1)
     */
    void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);

    /**
     * 单击控件任意位置时回调, 坐标为控件内的像素坐标
     */
    void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);
}
