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
     * 设置录制中标记
     *
     * @param recording 是否录制中
     */
    void setRecording(boolean recording);

    /**
     * 设置闪光灯开关
     *
     * @param isOn 是否开启
     */
    void setFlashOn(boolean isOn);

    /**
     * 设置录制视频路径
     *
     * @param filePath 录制视频路径
     */
    void setFilePath(String filePath);

    /**
     * 设置拍照封面
     *
     * @param coverPath 封面路径
     */
    void setCoverPath(String coverPath);

    /**
     * 获取录制展示视图
     *
     * @return 视图
     */
    SurfaceView getSurfaceView();

    /**
     * 开始
     */
    void onStart();

    /**
     * 获取地址
     */
    String getUrl();

    /**
     * 获取视频路径
     */
    String getVideoPath();

    /**
     * 获取意图
     */
    Intent getIntent();

    /**
     * 设置静音
     */
    void setMuted(boolean muted);
}
