package cn.com.garmetra.module.record.contract;

import android.content.Intent;
import android.view.SurfaceView;

import com.sn.lib.mvp.MvpView;

/**
 * setFlash takes an int mode, unlike the on/off flag of SurfaceRecordView.setFlashOn. getIntent
 * matches Activity.getIntent, so an Activity implements it as is.
 */
public interface CameraView extends MvpView {
    /**
     * 获取相机id
     *
     * @return id
     */
    String getCameraId();

    /**
     * 设置焦距
     *
     * @param zoom 焦距
     */
    void setZoom(float zoom);

    /**
     * 设置光
     *
     * @param flash 光
     */
    void setFlash(int flash);

    /**
     * 设置焦点
     *
     * @param halfWidth 宽
     * @param y         y
     */
    void setFocus(int halfWidth, int y, float ratio);

    /**
     * 设置滤镜名字
     *
     * @param filterName 滤镜名字
     * @param level      等级
     */
    void setFilter(String filterName, int level);

    /**
     * 获取输出路径
     *
     * @return 路径
     */
    String getOutputPath();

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
     * 开始预览
     */
    void startPreview();

    /**
     * 获取内容视图
     */
    void getContentView();

    /**
     * 修改loading的标题和副标题
     *
     * @param title   标题
     * @param message 副标题
     */
    void showMessage(String title, String message);
}
