package cn.com.garmetra.module.record.contract;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.sn.lib.mvp.MvpView;

/**
 * getArguments matches Fragment.getArguments, so a Fragment implementing this has it already.
 * showFrame takes the height to show along with the bitmap.
 */
public interface FrameView extends MvpView {
    /**
     * 显示帧
     */
    void showFrame(Bitmap bitmap, int visibleHeight);

    /**
     * 隐藏帧
     */
    void hideFrame();

    /**
     * 设置标题
     */
    void setTitle(String title);

    /**
     * 设置加载
     */
    void setLoading(boolean loading);

    /**
     * 刷新
     */
    void refresh();

    /**
     * 获取参数
     *
     * @return
     */
    Bundle getArguments();
}
