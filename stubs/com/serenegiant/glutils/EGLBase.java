// Stand-in for saki4510t libcommon's EGLBase (com.serenegiant.glutils.EGLBase); no real EGL work.
package com.serenegiant.glutils;

/**
 * EGL context holder.
 */
public class EGLBase {

    /**
     * A surface of the EGL context.
     */
    public static class IEglSurface {
        private final EGLBase mEgl;
        private final Object mSurface;
        private final int mWidth;
        private final int mHeight;
        private boolean mReleased;

        IEglSurface(EGLBase egl, Object surface, int width, int height) {
            mEgl = egl;
            mSurface = surface;
            mWidth = width;
            mHeight = height;
        }

        public void makeCurrent() {
            if (!mReleased) {
                mEgl.mCurrent = this;
            }
        }

        /**
         * Does nothing in this stub, whereas libcommon's swap posts the rendered frame through
         * eglSwapBuffers.
         */
        public void swap() {
        }

        public void release() {
            mReleased = true;
            if (mEgl.mCurrent == this) {
                mEgl.mCurrent = null;
            }
        }
    }

    private final int mGlVersion;
    private IEglSurface mCurrent;

    private EGLBase(int glVersion) {
        mGlVersion = glVersion;
    }

    public static EGLBase createFrom(int maxClientVersion, Object sharedContext, boolean withDepthBuffer, int stencilBits, boolean isRecordable) {
        return new EGLBase(maxClientVersion);
    }

    public IEglSurface createFromSurface(Object surface) {
        return new IEglSurface(this, surface, 0, 0);
    }

    public IEglSurface createOffscreen(int width, int height) {
        return new IEglSurface(this, null, width, height);
    }

    public void release() {
        mCurrent = null;
    }
}
