package com.sina.sinavideo.coreplayer.lqplayer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.sina.sinavideo.coreplayer.utils.VDLog;

/**
 * Video renderer bound to one player slot (handle). With a hardware surface the decoder writes
 * into getSurface(); each decoded frame asks the render callbacks (the render thread) to draw.
 * The draw itself only tracks the frame state and tells the first-frame listener.
 */
public class LQVideoRender {
    private static final String TAG = "LQVideoRender";

    public interface onFirstFrameDrawListener {
        void onFirstFrameWillDraw();

        void onFirstFrameDidDraw();
    }

    /**
     * Implemented by the render thread: a new frame is ready to draw.
     */
    public interface RenderCallback {
        void requestRender();
    }

    public int handle;

    private RenderCallback mRenderCallback;
    private onFirstFrameDrawListener mFirstFrameListener;
    private boolean mHardwareSurface = false;
    private boolean mEnableRender = false;
    private boolean mIs360Model = false;
    private boolean mFirstFrameDrawn = false;
    private int mRotationDegrees;
    private int mVideoWidth;
    private int mVideoHeight;
    private float[] mAngleXYZ;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    public void addRenderCallback(RenderCallback callback) {
        mRenderCallback = callback;
    }

    public void setOnFirstFrameDrawListener(onFirstFrameDrawListener listener) {
        mFirstFrameListener = listener;
    }

    public void setRotationDegrees(int degrees) {
        mRotationDegrees = degrees;
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mSurfaceTexture != null && width > 0 && height > 0) {
            mSurfaceTexture.setDefaultBufferSize(width, height);
        }
    }

    public void set360Model(boolean is360) {
        mIs360Model = is360;
    }

    public void setAngleXYZ(float[] mvpMatrix) {
        mAngleXYZ = mvpMatrix;
        requestRender();
    }

    /**
     * Hardware decoding renders into this renderer's own surface; software decoding hands frames
     * over directly.
     */
    public void enableHardwareSurface(boolean enable) {
        mHardwareSurface = enable;
    }

    public boolean isHardwareSurface() {
        return mHardwareSurface;
    }

    /**
     * The decoder output surface, created on first use. Every frame the decoder queues asks for a
     * draw.
     */
    public synchronized Surface getSurface() {
        if (mSurface == null) {
            mSurfaceTexture = new SurfaceTexture(0);
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
            }
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    requestRender();
                }
            });
            mSurface = new Surface(mSurfaceTexture);
        }
        return mSurface;
    }

    public void enableRender(boolean enable) {
        mEnableRender = enable;
        if (enable) {
            requestRender();
        }
    }

    public void requestRender() {
        RenderCallback callback = mRenderCallback;
        if (mEnableRender && callback != null) {
            callback.requestRender();
        }
    }

    /**
     * Called on the render thread for each requested frame. The first frame after a (re)open is
     * bracketed by the listener's will-draw and did-draw calls.
     */
    public void drawFrame() {
        if (!mEnableRender) {
            return;
        }
        boolean first = !mFirstFrameDrawn;
        onFirstFrameDrawListener listener = mFirstFrameListener;
        if (first && listener != null) {
            listener.onFirstFrameWillDraw();
        }
        mFirstFrameDrawn = true;
        if (first) {
            VDLog.i(TAG, "first frame drawn, handle = " + handle + " rotation = " + mRotationDegrees
                    + " 360 = " + mIs360Model);
            if (listener != null) {
                listener.onFirstFrameDidDraw();
            }
        }
    }

    public synchronized void release() {
        mEnableRender = false;
        mRenderCallback = null;
        mFirstFrameListener = null;
        mFirstFrameDrawn = false;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
}
