// Stand-in for saki4510t libcommon's EGLBase (com.serenegiant.glutils, obfuscated a_2); no real EGL work.
package com.serenegiant.glutils;

/**
 * EGL context holder. a(maxVersion, shared, withDepth, stencil, recordable) = createFrom,
 * a(surface) = createFromSurface, a(w, h) = createOffscreen, b() = release.
 */
public class a_2 {

    /**
     * IEglSurface: a() = makeCurrent, b() = swap, c() = release.
     */
    public static class c {
        private final a_2 mEgl;
        private final Object mSurface;
        private final int mWidth;
        private final int mHeight;
        private boolean mReleased;

        c(a_2 egl, Object surface, int width, int height) {
            mEgl = egl;
            mSurface = surface;
            mWidth = width;
            mHeight = height;
        }

        public void a() {
            if (!mReleased) {
                mEgl.mCurrent = this;
            }
        }

        public void b() {
        }

        public void c() {
            mReleased = true;
            if (mEgl.mCurrent == this) {
                mEgl.mCurrent = null;
            }
        }
    }

    private final int mGlVersion;
    private c mCurrent;

    private a_2(int glVersion) {
        mGlVersion = glVersion;
    }

    public static a_2 a(int maxClientVersion, Object sharedContext, boolean withDepthBuffer, int stencilBits, boolean isRecordable) {
        return new a_2(maxClientVersion);
    }

    public c a(Object surface) {
        return new c(this, surface, 0, 0);
    }

    public c a(int width, int height) {
        return new c(this, null, width, height);
    }

    public void b() {
        mCurrent = null;
    }
}
