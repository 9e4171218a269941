/*
 * Wraps the faceunity native library to beautify and decorate camera frames. initEngine sets the
 * engine up, and the setters choose up to three item handles. The process methods then render each
 * frame with those handles, always passed in the order beauty, effect, magic. The effect and magic
 * setters destroy the previously held handle when a different one replaces it. release destroys
 * all items and frees the EGL context only when initEngine created one.
 */
package com.sina.sinavideo.faceunity;

import android.content.Context;
import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.util.Log;

import com.faceunity.wrapper.faceunity;

public class FaceUnity {
    private static final String TAG = "FaceUnity";

    Context mContext;

    private int mBeautyItem = 0;
    private int mEffectItem = 0;
    private int mMagicItem = 0;

    /**
     * Remembered so that release frees the EGL context only when this class created it.
     */
    private boolean mCreateEGLContext;
    /**
     * Becomes true only in setBeautyItem, so initDone stays false after initEngine until a beauty
     * handle is supplied.
     */
    private boolean mInitDone;

    public FaceUnity(Context context) {
        mContext = context;

    }

    /**
     * When an EGL context is requested, it is created before fuSetup so that setup and anim-model
     * loading run after it exists.
     */
    public void initEngine(boolean createEGLContext, byte[] v3Data, byte[] animModelData) {
        mCreateEGLContext = createEGLContext;
        if (createEGLContext) {
            faceunity.fuCreateEGLContext();
        }

        faceunity.fuSetup(v3Data, null, FUAuthPack.A());

        faceunity.fuSetMaxFaces(1);

        faceunity.fuLoadAnimModel(animModelData);
    }

    public boolean initDone() {
        return mInitDone;
    }

    public void setBeautyItem(int beautyItem) {
        mBeautyItem = beautyItem;
        mInitDone = true;
    }

    public int getBeautyItem() {
        return mBeautyItem;
    }

    /**
     * A zero handle clears the effect: no parameters are set, any old handle is destroyed and the
     * field becomes 0. Passing the same handle again does not destroy it. For example,
     * cameraOrientation 270 gives rotationAngle 90.
     */
    public void setEffectItem(int effectItem, int cameraOrientation) {
        if (effectItem != 0) {
            faceunity.fuItemSetParam(effectItem, "isAndroid", (double)1);
            faceunity.fuItemSetParam(effectItem, "rotationAngle", (double) (360 - cameraOrientation));
        }

        if (mEffectItem != 0 && mEffectItem != effectItem) {
            faceunity.fuDestroyItem(mEffectItem);
        }

        mEffectItem = effectItem;
    }

    /**
     * Works like setEffectItem and also sets both flip flags: imageFormat 0 gives 0.0, and any
     * other value gives 1.0.
     */
    public void setMagicItem(int magicItem, int cameraOrientation, int imageFormat) {
        Log.i(TAG, "setMagicItem: " + magicItem);
        if (magicItem != 0) {
            faceunity.fuItemSetParam(magicItem, "isAndroid", (double)1);
            faceunity.fuItemSetParam(magicItem, "rotationAngle", (double) (360 - cameraOrientation));
            faceunity.fuItemSetParam(magicItem, "loc_y_flip", imageFormat==0?0.0:1.0);
            faceunity.fuItemSetParam(magicItem, "loc_x_flip", imageFormat==0?0.0:1.0);
        }

        if (mMagicItem != 0 && mMagicItem != magicItem) {
            faceunity.fuDestroyItem(mMagicItem);
        }

        mMagicItem = magicItem;
    }

    /**
     * Handles that were never set are passed as 0 in their slot. The force flag is sent as 1 or 0,
     * and the texture id from fuRenderToTexture is returned.
     */
    public int processTexture(int tex, int frameWidth, int frameHeight, int cameraOrientation, int imageFormat, boolean force) {
        return faceunity.fuRenderToTexture(tex, frameWidth, frameHeight, cameraOrientation,
                new int[]{mBeautyItem, mEffectItem, mMagicItem}, force ? 1 : 0);
    }

    public void processBuffer(int format, byte[] data, int frameWidth, int frameHeight, int cameraOrientation, int imageFormat) {
        // Any format other than NV21 is handed to the I420 renderer.
        if (format == ImageFormat.NV21) {
            faceunity.fuRenderToNV21Image(data, frameWidth, frameHeight, cameraOrientation,
                    new int[]{mBeautyItem, mEffectItem, mMagicItem}, 0);
        }
        else {
            faceunity.fuRenderToI420Image(data, frameWidth, frameHeight, cameraOrientation,
                    new int[]{mBeautyItem, mEffectItem, mMagicItem}, 0);
        }
        // glFinish blocks until all queued GL commands have completed, so rendering is done before
        // this method returns.
        GLES20.glFinish();

    }

    public void release() {
        faceunity.fuDestroyAllItems();
        faceunity.fuOnDeviceLost();
        if (mCreateEGLContext) {
            faceunity.fuReleaseEGLContext();
        }
        mContext = null;
    }
}
