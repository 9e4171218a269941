/*
 * View contract for choosing a cover frame: it shows a frame bitmap, toggles cover loading and the
 * complete button, and receives the cover path. getArguments matches Fragment.getArguments.
 */
package cn.com.garmetra.module.record.contract;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.sn.lib.mvp.MvpView;

public interface FrameView extends MvpView {
    /**
     * 显示帧
     */
    void showFrame(Bitmap bitmap, int visibleHeight);

    /**
     * 显示封面加载框
     */
    void showCoverLoading();

    /**
     * 封面已生成
     */
    void onCoverReady(String coverPath);

    /**
     * 设置完成按钮是否可用
     */
    void setCompleteEnabled(boolean enabled);

    /**
     * 关闭封面加载框
     */
    void hideCoverLoading();

    /**
     * 获取参数
     *
     * @return
     */
    Bundle getArguments();
}
