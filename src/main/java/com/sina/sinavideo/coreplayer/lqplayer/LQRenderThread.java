/*
 * Runs a wait-and-draw loop on its own thread. Every setter and surface event changes shared state
 * under mLock and calls notifyAll, and the loop then re-checks readyToDraw. In when-dirty mode it
 * sleeps until a render is requested; in continuous mode it draws about every 16 ms once a
 * renderer and a surface exist. drawFrame runs outside the lock, and on exit the loop clears the
 * surfaces and releases requestExitAndWait callers.
 */
package com.sina.sinavideo.coreplayer.lqplayer;

import android.opengl.GLSurfaceView;

import com.sina.sinavideo.coreplayer.utils.VDLog;

import java.util.ArrayList;

/**
 * Render thread of one player. It keeps the output surfaces (Surface or SurfaceTexture) and draws
 * through the renderer whenever a frame is requested (RENDERMODE_WHEN_DIRTY) or continuously
 * (RENDERMODE_CONTINUOUSLY), as long as at least one surface is ready. The thread starts in the
 * constructor and ends with requestExitAndWait.
 */
public class LQRenderThread extends Thread implements LQVideoRender.RenderCallback {
    private static final String TAG = "LQRenderThread";
    /**
     * Timed wait between frames in continuous mode, roughly 60 frames per second.
     */
    private static final long CONTINUOUS_FRAME_MS = 16;

    private final Object mLock = new Object();
    /**
     * Each surface is held at most once (compared with equals), and drawing needs at least one.
     */
    private final ArrayList<Object> mSurfaces = new ArrayList<Object>();
    private LQVideoRender mRenderer;
    private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean mRequestRender = false;
    private boolean mShouldExit = false;
    private boolean mExited = false;
    private int mWidth;
    private int mHeight;

    public LQRenderThread(Object surface) {
        super(TAG);
        if (surface != null) {
            mSurfaces.add(surface);
        }
        // The thread starts before any renderer is set, so it first blocks in wait until
        // setRenderer and a surface arrive.
        start();
    }

    public void setRenderer(LQVideoRender renderer) {
        synchronized (mLock) {
            mRenderer = renderer;
            mLock.notifyAll();
        }
    }

    public void setRenderMode(int renderMode) {
        synchronized (mLock) {
            mRenderMode = renderMode;
            mLock.notifyAll();
        }
    }

    /**
     * Rendering goes through OpenGL ES 2.0.
     */
    public boolean enableGLES20() {
        return true;
    }

    public void addSurface(Object surface) {
        if (surface == null) {
            return;
        }
        synchronized (mLock) {
            if (!mSurfaces.contains(surface)) {
                mSurfaces.add(surface);
            }
            mLock.notifyAll();
        }
    }

    public void surfaceCreated(Object surface) {
        addSurface(surface);
        requestRender();
    }

    public void surfaceChanged(int width, int height, Object surface) {
        synchronized (mLock) {
            mWidth = width;
            mHeight = height;
            if (surface != null && !mSurfaces.contains(surface)) {
                mSurfaces.add(surface);
            }
            // A size change forces one redraw, even in when-dirty mode.
            mRequestRender = true;
            mLock.notifyAll();
        }
    }

    public void surfaceDestroyed(Object surface) {
        synchronized (mLock) {
            // Removing the last surface makes readyToDraw false, so the loop goes back to waiting.
            mSurfaces.remove(surface);
            mLock.notifyAll();
        }
    }

    @Override
    public void requestRender() {
        synchronized (mLock) {
            mRequestRender = true;
            mLock.notifyAll();
        }
    }

    /**
     * Asks the loop to end and waits for it, unless called on the render thread itself.
     */
    public void requestExitAndWait() {
        synchronized (mLock) {
            mShouldExit = true;
            mLock.notifyAll();
            // Waiting here would never end, because mExited is set by this same thread once it
            // leaves run.
            if (Thread.currentThread() == this) {
                return;
            }
            while (!mExited) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns without confirming that the loop has
                    // exited.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public void run() {
        VDLog.i(TAG, "render thread start");
        try {
            while (true) {
                LQVideoRender renderer;
                synchronized (mLock) {
                    // Readiness and exit are re-checked after every wake, so spurious wakeups
                    // cause no draw.
                    while (!mShouldExit && !readyToDraw()) {
                        if (mRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY && mRenderer != null
                                && !mSurfaces.isEmpty()) {
                            // In continuous mode the timed wait plus break leaves the wait loop
                            // after at most 16 ms, even with no request pending, so a frame is
                            // drawn on each pass.
                            mLock.wait(CONTINUOUS_FRAME_MS);
                            break;
                        }
                        mLock.wait();
                    }
                    if (mShouldExit) {
                        break;
                    }
                    // Cleared before drawing, so a request that arrives during drawFrame causes
                    // one more pass instead of being lost.
                    mRequestRender = false;
                    // The renderer is read under the lock and used outside it, so setRenderer and
                    // requestRender never wait for a frame to finish.
                    renderer = mRenderer;
                }
                if (renderer != null) {
                    renderer.drawFrame();
                }
            }
        } catch (InterruptedException e) {
            VDLog.i(TAG, "render thread interrupted");
        } finally {
            // Runs on both normal exit and interrupt, so waiters in requestExitAndWait are woken
            // either way.
            synchronized (mLock) {
                mSurfaces.clear();
                mExited = true;
                mLock.notifyAll();
            }
            VDLog.i(TAG, "render thread exit, size = " + mWidth + "x" + mHeight);
        }
    }

    private boolean readyToDraw() {
        return mRenderer != null && !mSurfaces.isEmpty() && mRequestRender;
    }
}
