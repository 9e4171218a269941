package cn.com.garmetra.module.record.contract;

import android.content.Intent;
import android.view.ViewGroup;

import cn.com.garmetra.lib.base.bean.record.draft.PointProgress;

import com.sn.lib.mvp.MvpView;

import java.util.List;

/**
 * View side of the recording screen. getIntent matches Activity.getIntent. The presenter drives
 * the camera, flash, music title, recorded points and loading state through it.
 */
public interface ProgressView extends MvpView {
    /**
     * 显示loading
     *
     * @param text 提示内容
     */
    void showLoading(String text);

    /**
     * 摄像头切换后更新
     *
     * @param cameraFacing 摄像头方向
     */
    void onCameraFacingChanged(int cameraFacing);

    /**
     * 更新闪光灯图标
     *
     * @param enabled 闪光灯是否打开
     */
    void updateLightIcon(boolean enabled);

    /**
     * 设置录制控件是否可见
     *
     * @param visible 是否可见
     */
    void setRecordControlsVisible(boolean visible);

    /**
     * 设置配乐名称
     *
     * @param text 配乐名称
     */
    void setBgmTitle(String text);

    /**
     * 设置点集合
     *
     * @param data 点集合
     */
    void setRecordPoints(List<PointProgress> data);

    /**
     * 关闭loading
     */
    void hideLoading();

    /**
     * 获取意图
     *
     * @return 意图
     */
    Intent getIntent();

    /**
     * 获取布局
     *
     * @return 布局
     */
    ViewGroup getContainer();

    /**
     * 获取点集合
     *
     * @return 点集合
     */
    List<PointProgress> getRecordPoints();

    /**
     * 获取已录制时长
     *
     * @return 已录制时长
     */
    int getCurrDuration();

    /**
     * 获取录制倍速
     *
     * @return 倍速
     */
    float getSpeed();

    /**
     * 重置倍速图标
     */
    void resetSpeedIcon();

    /**
     * 重置倒计时图标
     */
    void resetCountDownIcon();

    /**
     * 相机打开失败时提示
     */
    void showCameraOpenFailDialog();
}
