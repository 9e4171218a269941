/*
 * Static bridge to the native video SDK; most members are native declarations. The static
 * initializer loads the native libraries and runs native_init, so both happen before any native
 * method here can be called. The Java side manages the on-disk log folder, which initSDKLog
 * prepares and packetCurrentSdkLog zips. It also keeps the application context used for
 * connectivity checks and the hardware string. Native log lines reach a listener through
 * logCallback, which delivers only after setLogListener has created the handler thread;
 * releaseHandle tears that thread down.
 */
package com.sina.sinavideo.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.serenegiant.glutils.EGLBase;
import com.sina.sinavideo.CpuInfo;
import com.sina.sinavideo.VideoEngine;
import com.sina.sinavideo.quality.QualityAssurancePoly;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SDKToolkit {
    private static final int LOG_SDK_MESSAGE = 1;
    private static final String TAG = "SDKToolkit";
    /**
     * Both setApplicationContext and setContext store the application context derived from the
     * argument, not the passed context itself.
     */
    private static Context globalAplicationContext;

    private static SharedPreferences mCache;
    private static String mHardwareString;

    static {
        VideoEngine.loadLibraries();
        native_init();
    }

    public native static String Version();

    public native static String checkCacheURL(String key, boolean local_cache_enable);

    public native static void sdkLogString(int level, String string);

    public native static void networkChangedByFlag(boolean flag);

    public native static String[] getOptAddress(String host);

    public native static void completePing(String offset, String timeMsString);

    public native static void updateAddress(String oldAddress, String newAddress);

    public native static boolean getNeedOptimize();

    public native static void audioGainControl(ByteBuffer buffer);

    public native static float getAlScale();

    public native static int getTargetWidth();

    public native static int getTargetHeight();

    public native static int getProfile();

    public native static int getBitrate();

    public native static String getUrlHost(String url);

    public native static float getSlowChaseRate();

    public native static float getFastChaseRate();

    public native static boolean getNeedFastPull();

    public native static boolean setParseUrl(String url);

    public native static String getStreamId(String url);

    public native static String getForwardUrl();

    public native static String getFastServerInfo(String url);

    public native static int getLinkPath();

    public native static int getAACType();

    public native static int getAACBitrate();

    public native static int getSdkDebugFlag();

    public native static int getMaxDelayForChase();

    public native static int getMinDelayForChase();

    private native static void native_init();

    private native static boolean initSdkLog(String string, int level, int minLevel);

    /**
     * Set by initSDKLog; packetCurrentSdkLog fills in the default folder only when it must also
     * choose the zip path.
     */
    private static String sdkLogPath;

    // Zips the SDK log files and returns the archive path, or null if the log folder is missing
    public static String packetCurrentSdkLog(String targetZipPath) {
        String realZipPath;
        // A path of 0 or 1 characters counts as absent. For example, a null target with the
        // default folder gives "/sdcard/VideoSdkLog/dist.zip".
        if (targetZipPath == null || targetZipPath.length() <= 1) {
            if (sdkLogPath == null || sdkLogPath.length() < 1) {
                sdkLogPath = "/sdcard/VideoSdkLog";
            }
            realZipPath = sdkLogPath + "/dist.zip";
        } else {
            realZipPath = targetZipPath;
        }
        // Reached with null only when a caller gave a target path and no log folder was ever set.
        if (sdkLogPath == null) {
            return null;
        }
        File sdklogFolder = new File(sdkLogPath);
        if (!sdklogFolder.exists() || !sdklogFolder.isDirectory()) {
            return null;
        }
        File file;
        file = new File(realZipPath);
        // An old archive is deleted so the new one starts empty. Its name, dist.zip, does not
        // match the log-name filter, so the archive never includes itself.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        file = new File(realZipPath);

        ZipOutputStream zipStream;
        try {
            zipStream = new ZipOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            zipStream = null;
        }
        if (zipStream == null) {
            return null;
        }

        File[] files = sdklogFolder.listFiles();
        int i = 0;

        try {
            for (i = 0; i < files.length; i++) {
                if (files[i].isFile() && files[i].getName().contains("VideoSdkLog-Android")) {
                    InputStream inputStream = new FileInputStream(files[i]);
                    try {
                        zipStream.putNextEntry(new ZipEntry(files[i].getName()));

                        int temp = 0;
                        // Copies one byte at a time until read returns -1 at end of file.
                        while ((temp = inputStream.read()) != -1) {
                            zipStream.write(temp);
                        }
                    } finally {
                        inputStream.close();
                    }
                    // Only rotated files, whose names contain a dash after the base name, are
                    // deleted once zipped. A file named exactly "VideoSdkLog-Android" is zipped
                    // but kept.
                    if (files[i].getName().contains("VideoSdkLog-Android-")) {
                        files[i].delete();
                    }
                }
            }
        } catch (IOException e) {
            // An IOException ends the loop early, but the stream is still closed and the path is
            // still returned, so the archive may hold fewer files.
            e.printStackTrace();
        }

        try {
            zipStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return realZipPath;
    }


    public static void SDKLogString(int sdkLogLevel, String string) {
        // The prefix marks lines that come from the app rather than from native code.
        sdkLogString(sdkLogLevel, "[ANDROID_APP]" + string);
    }

    public static void initSDKLog(String logPath, int vsdk_log_level, int sdk_dbg_level) {
        // A custom path gets its whole parent chain created with mkdirs. The default folder uses
        // mkdir, which creates only the last level.
        if (logPath != null && logPath.length() > 1) {
            sdkLogPath = logPath;
            File file = new File(sdkLogPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            sdkLogPath = "/sdcard/VideoSdkLog";
            File file = new File(sdkLogPath);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }
        }
        // Level 0 (LOG_LEVEL_NOLOG) or below passes a null path to the native logger, so no log
        // file is named.
        if (vsdk_log_level > 0) {
            String svlog = sdkLogPath + "/VideoSdkLog-Android";

            File file = new File(sdkLogPath);
            File[] files = file.listFiles();
            int i = 0;
            int c = 0;
            for (i = 0; files != null && i < files.length; i++) {
                if (files[i].isFile() && files[i].getName().contains("VideoSdkLog-Android")) {
                    c++;
                }
            }
            // Pruning happens only above 40 matching files. For example, 41 files cause every
            // dashed file to be deleted, while the undashed base file stays.
            if (c > 40) {
                for (i = 0; i < files.length; i++) {
                    if (files[i].isFile() && files[i].getName().contains("VideoSdkLog-Android-")) {
                        files[i].delete();
                    }
                }
            }
            // The minimum level passed to native code is always 0.
            initSdkLog(svlog, vsdk_log_level, 0);
        } else {
            initSdkLog(null, vsdk_log_level, 0);
        }
    }

    public static void setApplicationContext(Context context) {
        globalAplicationContext = context.getApplicationContext();
        Log.e(TAG, "setApplicationContext globalAplicationContext:" + globalAplicationContext);
    }

    public static Context getApplicationContext() {
        if (globalAplicationContext == null)
            return null;
        return globalAplicationContext;
    }

    public static void setContext(Context context) {
        globalAplicationContext = context.getApplicationContext();
        Log.e(TAG, "setContext globalAplicationContext:" + globalAplicationContext);
    }

    /**
     * Returns false when no context is set, no active network exists, or any step throws.
     */
    public static boolean netWorkState() {
        ConnectivityManager cm;
        boolean flag = false;

        try {
            if (globalAplicationContext != null && globalAplicationContext != null) {
                cm = (ConnectivityManager) globalAplicationContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                flag = cm.getActiveNetworkInfo() != null
                        && cm.getActiveNetworkInfo().isAvailable()
                        && cm.getActiveNetworkInfo().isConnected() ? true
                        : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    public static void networkChanged() {
        boolean isLinked = netWorkState();
        networkChangedByFlag(isLinked);
    }

    static Handler handler;
    private static HandlerThread myHandlerThread;

    /**
     * Quits the thread and drops all pending log messages, so later logCallback calls return
     * without delivering until setLogListener runs again.
     */
    public static void releaseHandle() {

        if (myHandlerThread != null) {
            myHandlerThread.quit();
            myHandlerThread = null;
        }
        if (handler != null) {
            if (handler.hasMessages(LOG_SDK_MESSAGE)) {
                handler.removeMessages(LOG_SDK_MESSAGE);
            }
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * The listener is called once, synchronously on the caller's thread, and is not kept.
     */
    public static void setMediaSdkPushResultListener(
            mediaSdkPushResultListener listener) {
        String clientQalityPushInfo = new QualityAssurancePoly()
                .getMediaSdkPushInfo();
        listener.onMediaSdkPushResult(clientQalityPushInfo);

    }

    public interface mediaSdkPushResultListener {
        public void onMediaSdkPushResult(String clientQalityPushInfo);
    }

    /**
     * Held weakly so that registering does not keep the listener alive; once it is collected, log
     * messages are dropped silently.
     */
    private static WeakReference<LogListener> mLogListener;

    /**
     * Later calls replace the listener but reuse the existing thread and handler.
     */
    public static void setLogListener(LogListener listener) {
        mLogListener = new WeakReference<LogListener>(listener);
        if (myHandlerThread == null) {
            myHandlerThread = new HandlerThread("sdklog-handler-thread");
            myHandlerThread.start();
        }
        if (handler == null)
            handler = new Handler(myHandlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == LOG_SDK_MESSAGE) {
                        if (mLogListener == null)
                            return;

                        LogListener listener = mLogListener.get();
                        if (listener == null)
                            return;
                        // onSDKLog runs on the sdklog handler thread, not on the caller's or the
                        // main thread.
                        listener.onSDKLog((String) msg.obj);
                    }
                }

            };

    }

    public static interface LogListener {
        abstract void onSDKLog(String sdkLog);
    }

    public static final int LOG_LEVEL_NOLOG = 0;
    public static final int LOG_LEVEL_VERBOSE = 1;
    public static final int LOG_LEVEL_DETAIL = 2;
    public static final int LOG_LEVEL_INFO = 3;
    public static final int LOG_LEVEL_WARNING = 4;
    public static final int LOG_LEVEL_ERROR = 5;
    public static final int LOG_LEVEL_CRITICAL = 6;
    public static final int LOG_LEVEL_FATAL = 7;

    public static void logCallback(String log) {
        // A local copy is taken so that releaseHandle nulling the field after the null check
        // cannot cause a null dereference below.
        Handler handler = SDKToolkit.handler;
        if (handler == null)
            return;
        Message message = handler.obtainMessage();
        if (message == null) {
            message = new Message();
        }
        message.what = LOG_SDK_MESSAGE;
        message.obj = log;

        handler.sendMessage(message);
    }


    /**
     * Synchronized so that only one thread builds the offscreen context. The result is cached in
     * memory and in SharedPreferences, so later calls on the device skip GL entirely. Returns null
     * if no context was ever set and nothing is cached in memory.
     */
    public static synchronized String getHardwareString() {
        if(mHardwareString == null && globalAplicationContext != null){
            mCache = globalAplicationContext.getSharedPreferences("InkeSdkGPUInfo", Context.MODE_PRIVATE);
            String gpuInfo = mCache.getString("VideoSdkGPUString",null);
            if(!TextUtils.isEmpty(gpuInfo)){
                mHardwareString = gpuInfo;
                Log.e(TAG, "get gpu from cache:"+mHardwareString);
            }else{
                // a 1x1 offscreen GL context is needed to query the renderer string
                EGLBase mGPUComputer;
                mGPUComputer = EGLBase.createFrom(2,null, false, 0, false);
                int mWidth = 1;
                int mHeight = 1;
                mGPUComputer.createOffscreen(mWidth, mHeight).makeCurrent();
                // Keep this read before mGPUComputer.release(). glGetString returns null without a
                // current GL context.
                String mHardwareGPUString = GLES20.glGetString(GLES20.GL_RENDERER);
                String mHardwareCPUString = CpuInfo.getInstance().getInfomation();
                mGPUComputer.release();
                // save data
                mHardwareString = "["+mHardwareGPUString + "][" + mHardwareCPUString+"]";
                // apply writes asynchronously, while the in-memory field already holds the value.
                mCache.edit().putString("VideoSdkGPUString",mHardwareString).apply();
                Log.e(TAG, "get gpu from GPU:"+mHardwareString);
            }
        }
        return mHardwareString;
    }
}
