package com.sina.sinavideo.coreplayer.lqplayer;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/**
 * Display surface events forwarded by LQMediaPlayer: SurfaceView holder events and TextureView
 * texture events.
 */
public interface IDisplayCallback {
    void surfaceCreated(SurfaceHolder holder);

    void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

    void surfaceDestoryed(SurfaceHolder holder);

    void textureCreated(SurfaceTexture surface);

    void textureChanged(SurfaceTexture surface, int width, int height);

    void textureDestoryed(SurfaceTexture surface);
}
