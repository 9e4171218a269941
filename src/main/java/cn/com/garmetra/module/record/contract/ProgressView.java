package cn.com.garmetra.module.record.contract;

import android.content.Intent;
import android.view.ViewGroup;

import cn.com.garmetra.lib.base.bean.record.draft.PointProgress;

import com.sn.lib.mvp.MvpView;

import java.util.List;

/**
 * View side of the recording progress bar. setProgress takes an int while getTotalDuration returns
 * a float. setTip and setHint are separate calls. getIntent matches Activity.getIntent. The
 * presenter drives the bar through onStart, onStop and reset.
 */
public interface ProgressView extends MvpView {
    /**
     * 设置提示
     *
     * @param text 提示内容
     */
    void setTip(String text);

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    void setProgress(int progress);

    /**
     * 设置可用
     *
     * @param enabled 是否可用
     */
    void setEnabled(boolean enabled);

    /**
     * 设置可见
     *
     * @param visible 是否可见
     */
    void setVisible(boolean visible);

    /**
     * 设置提示
     *
     * @param text 提示
     */
    void setHint(String text);

    /**
     * 设置点集合
     *
     * @param data 点集合
     */
    void setPoints(List<PointProgress> data);

    /**
     * 隐藏底部
     */
    void hideContainer();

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
    List<PointProgress> getPoints();

    /**
     * 获取点数
     *
     * @return 点数据
     */
    int getPointCount();

    /**
     * 获取总时长
     *
     * @return 总时长
     */
    float getTotalDuration();

    /**
     * 开始
     */
    void onStart();

    /**
     * 停止
     */
    void onStop();

    /**
     * 重置
     */
    void reset();
}
