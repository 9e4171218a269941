/*
 * Contract for a camera preview and beauty-effect SDK. The host gives it a container view to start
 * preview, forwards onPause, onResume and destroy from its lifecycle, and gets camera events and
 * switch results through the two listeners. Effect settings go in through setEffectParams and are
 * read back by filling a caller-supplied object in getEffectParams.
 */
package com.sina.sinavideo;

import android.view.ViewGroup;

/**
 * 摄像头预览/美颜 SDK 的通用接口
 */
public interface IVideoSdk {

    /**
     * 摄像头及视频事件回调
     */
    interface VideoEventListener {
        void onCameraPrepared();

        void onCameraOpenFailed();

        void onVideoEvent(int event);
    }

    /**
     * 切换摄像头结果
     */
    interface SwitchListener {
        void onSwitchResult(boolean success);
    }

    /**
     * 设置预览容器, 首次调用时开始预览
     */
    void setSurfaceContainer(ViewGroup surfaceContainer);

    void setVideoEventListener(VideoEventListener listener);

    void setCameraFacing(int cameraIndex);

    int getCameraFacing();

    void switchCamera(SwitchListener listener);

    void onPause();

    void onResume();

    void destroy();

    void setEffectParams(VideoSdkEffect.EffectParams params);

    void getEffectParams(VideoSdkEffect.EffectParams params);

    void enableBeauty(boolean enable);

    /**
     * 长腿 0.0 ~ 1.0
     */
    void setLongLegsLevel(float level);
}
