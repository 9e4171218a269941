package cn.com.garmetra.module.record.contract;

import android.content.Intent;
import android.view.SurfaceView;

import com.sn.lib.mvp.MvpView;

/**
 * View side of surface recording. getIntent has the same signature as Activity.getIntent, so an
 * Activity implementing this needs no extra method.
 */
public interface SurfaceRecordView extends MvpView {
    /**
     * 设置配乐截取是否可用
     *
     * @param enabled 是否可用
     */
    void setBgmCropEnabled(boolean enabled);

    /**
     * 设置播放按钮是否可点击
     *
     * @param isOn 是否可点击
     */
    void setPlayToggleEnabled(boolean isOn);

    /**
     * 显示loading
     *
     * @param text 提示文字
     */
    void showLoading(String text);

    /**
     * 显示配乐封面
     *
     * @param coverPath 封面地址
     */
    void showMusicCover(String coverPath);

    /**
     * 获取录制展示视图
     *
     * @return 视图
     */
    SurfaceView getSurfaceView();

    /**
     * 关闭loading
     */
    void dismissLoading();

    /**
     * 获取话题名称
     */
    String getTopicName();

    /**
     * 获取话题id
     */
    String getTopicId();

    /**
     * 获取意图
     */
    Intent getIntent();

    /**
     * 设置静音
     */
    void setMuted(boolean muted);
}
