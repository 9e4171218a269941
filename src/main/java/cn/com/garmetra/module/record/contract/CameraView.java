package cn.com.garmetra.module.record.contract;

import android.content.Intent;
import android.view.SurfaceView;

import com.sn.lib.mvp.MvpView;

/**
 * The video edit screen. getIntent matches Activity.getIntent, so an Activity implements it as is.
 */
public interface CameraView extends MvpView {
    /**
     * 获取话题名
     */
    String getTopicName();

    /**
     * 设置裁剪框宽度
     *
     * @param widthRatio 视频时长与限制时长之比
     */
    void setCropWidthRatio(float widthRatio);

    /**
     * 显示裁剪时长
     *
     * @param seconds 秒数
     */
    void showCropSeconds(int seconds);

    /**
     * 设置裁剪时长
     *
     * @param totalDuration 视频时长
     * @param limitDuration 限制时长
     */
    void setCropDurations(int totalDuration, int limitDuration, float minRatio);

    /**
     * 添加一张缩略图
     *
     * @param path  缩略图路径
     * @param index 序号
     */
    void addThumbnail(String path, int index);

    /**
     * 获取话题id
     */
    String getTopicId();

    /**
     * 获取surfaceView
     *
     * @return surfaceView
     */
    SurfaceView getSurfaceView();

    /**
     * 获取意图
     *
     * @return 意图
     */
    Intent getIntent();

    /**
     * 显示裁剪加载框
     */
    void showCropLoading();

    /**
     * 关闭裁剪加载框
     */
    void hideCropLoading();

    /**
     * 修改loading的标题和副标题
     *
     * @param title   标题
     * @param message 副标题
     */
    void showMessage(String title, String message);
}
