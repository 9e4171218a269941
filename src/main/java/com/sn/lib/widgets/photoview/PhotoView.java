/*
 * An ImageView whose zoom, drag, tap and long-press behaviour all live in a PhotoViewAttacher
 * created in the constructor. The view forwards listener setters and scale queries to that
 * attacher. Each image setter first lets the superclass store the new image and then calls update,
 * which refits the image and drops any zoom or pan.
 */
package com.sn.lib.widgets.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的 ImageView, 用于图片浏览。手势由 {@link PhotoViewAttacher} 处理:
 * 双指缩放、拖动、双击缩放, 单击和长按通过监听回调。
 */
public class PhotoView extends ImageView implements IPhotoView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        // The constructors chain, so the three-argument one always runs and the attacher is
        // created exactly once.
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attacher installs itself as touch and layout-change listener and switches the scale
        // type to MATRIX.
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setDoubleScaleCount(DoubleTapScaleCount count) {
        attacher.setDoubleScaleCount(count);
    }

    @Override
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    /**
     * 触摸事件由 attacher 接管, 长按也由它识别后回调
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        attacher.setOnLongClickListener(listener);
    }

    /**
     * 当前缩放倍数, 1 为完整显示图片时的大小
     */
    public float getScale() {
        return attacher.getScale();
    }

    /**
     * setImageBitmap 也经由这里
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造方法里设置 src 时 attacher 还没创建, 它创建后的第一次布局会摆放图片
        if (attacher != null) {
            // Runs after super, so the attacher fits the drawable that was just set.
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            // Same order and null guard as setImageDrawable.
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    /**
     * 显示靠图片矩阵完成, 不允许换成其他 ScaleType
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Whatever type is requested is replaced with MATRIX, because the attacher positions the
        // image only through setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
    }
}
