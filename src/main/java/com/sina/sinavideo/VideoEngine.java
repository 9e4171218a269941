package com.sina.sinavideo;

import android.util.Log;

/**
 * 视频 SDK 的 native 库加载入口, 每个进程只加载一次
 */
public class VideoEngine {
    private static final String TAG = "VideoEngine";
    private static final String[] LIBRARIES = {"ijkffmpeg", "ijksdl", "ijkplayer", "videosdk"};
    private static boolean mLoaded = false;

    /**
     * Loads every SDK library once. A library that fails to load is logged and the rest are still
     * tried; a later call tries again until all have loaded.
     */
    public static synchronized void loadLibraries() {
        if (mLoaded) {
            return;
        }
        boolean all = true;
        for (String lib : LIBRARIES) {
            try {
                System.loadLibrary(lib);
            } catch (UnsatisfiedLinkError e) {
                all = false;
                Log.e(TAG, "loadLibrary " + lib + " failed: " + e.getMessage());
            } catch (SecurityException e) {
                all = false;
                Log.e(TAG, "loadLibrary " + lib + " failed: " + e.getMessage());
            }
        }
        mLoaded = all;
    }
}
