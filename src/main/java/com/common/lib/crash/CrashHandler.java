/*
 * Process-wide crash reporter. init stores the application context, picks crash directories, opens
 * a DiskCache there and installs the singleton as the default uncaught-exception handler. On an
 * uncaught exception it shows a toast and writes package info, Build fields and the stack trace
 * into the cache. It then counts, in preferences, the crashes that happen within 8 s of init. The
 * third such crash, each within a minute of the previous one, clears the counter and hands control
 * to the CrashListener instead of exiting. Otherwise, or with no listener, the process exits with
 * status -1.
 */
package com.common.lib.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.common.lib.base.BasePreferences;
import com.growingio.android.sdk.agent.VdsAgent;
import com.sn.lib.utils.DeviceUtils;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Subdirectory name for reports; dataDirName is nested inside it for the cache.
     */
    public static String crashDirName = "crash";   //日志文件根目录
    public static String dataDirName = "data";

    /**
     * Static and only filled while empty, so paths assigned before init or on an earlier call are
     * kept.
     */
    public static String crashDir;
    public static String crashDataDir;   //crash文件存储目录--生成的位置
    private static int maxCrashCount = 3;    //最大崩溃次数
    /**
     * Only crashes within this many ms after init update the stored count.
     */
    private static long startupWindowMillis = 8000; // 距初始化时间8秒内
    /**
     * A startup crash within this many ms of the stored crash time increments the count; a later
     * one resets it to 0.
     */
    private static long crashCountWindowMillis = 60000;  //判断重复崩溃次数的间隔时间--1分钟

    private static CrashHandler instance = new CrashHandler();
    private CrashSettings crashSettings;   //crash 记录处理
    private CrashListener crashListener;  //崩溃监听
    private Context appContext;  //单应用context
    /**
     * Set by init; while it is 0, every crash falls outside the startup window.
     */
    private long initTime = 0;

    /**
     * LinkedHashMap keeps insertion order, so reports list package entries before Build fields.
     * Entries stay across calls because the map is never cleared.
     */
    private Map<String, String> extraInfo = new LinkedHashMap<>();

    /**
     * Formats the timestamp used as each report's cache key.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

    private DiskCache diskCache;  //缓存

    private CrashHandler() {

    }

    /**
     * 获取CrashHandler实例
     *
     * @return
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Keeps the application context, because this singleton lives as long as the process.
        appContext = context.getApplicationContext();
        prepareDirs();   //生成文件存储目录
        initTime = System.currentTimeMillis();  //初始化时间
        crashSettings = new CrashSettings(appContext);
        // The previous default handler is not stored or called afterwards.
        Thread.setDefaultUncaughtExceptionHandler(this);   //设为默认异常处理器
    }

    private boolean prepareDirs() {
        // With external storage mounted, crashDir is getExternalFilesDir("crash") and the data dir
        // is crashDir/data. Otherwise they are files/crash and files/crash/data in internal
        // storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (TextUtils.isEmpty(crashDir)) {
                try {
                    File dir = appContext.getExternalFilesDir(crashDirName);
                    if (dir != null)
                        crashDir = dir.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.log(e);
                }
            }

            if (TextUtils.isEmpty(crashDataDir)) {
                try {
                    File dataDir = appContext.getExternalFilesDir(crashDirName);
                    if (dataDir != null)
                        crashDataDir = dataDir.getPath() + File.separator + dataDirName;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.log(e);
                }
            }

        } else {
            if (TextUtils.isEmpty(crashDir)) {
                try {
                    File dir = appContext.getFilesDir();
                    if (dir != null)
                        crashDir = dir.getPath() + File.separator + crashDirName;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.log(e);
                }
            }

            if (TextUtils.isEmpty(crashDataDir)) {
                try {
                    File dataDir = appContext.getFilesDir();
                    if (dataDir != null)
                        crashDataDir = dataDir.getPath() + File.separator + crashDirName + File.separator + dataDirName;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.log(e);
                }
            }

        }
        // Returns true only when both paths are known and a DiskCache instance exists; if none was
        // obtained, the next call tries again.
        if (!TextUtils.isEmpty(crashDir) && !TextUtils.isEmpty(crashDataDir)) {
            if (diskCache == null) {
                try {
                    diskCache = DiskCache.getInstance(crashDataDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.log(e);
                }
            }
            return diskCache != null;
        } else {
            return false;
        }
    }


    /**
     * 崩溃监听
     *
     * @param listener
     */
    public synchronized void setCrashListener(final CrashListener listener) {
        // Optional; with no listener, a repeated crash exits like any other.
        crashListener = listener;
    }


    @Override
    public void uncaughtException(final Thread t, final Throwable e) {  //crash时调用
        try {
            // Runs on the crashing thread; a failure here is caught so the report is still
            // written.
            Toast toast = Toast.makeText(appContext, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG);  //显示崩溃提示
            toast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
        } catch (Exception toastError) {
            toastError.printStackTrace();
        }
        // Without storage the handler exits here, so the count is not updated.
        if (prepareDirs()) {
            // Device info is collected only after storage is confirmed.
            collectDeviceInfo(appContext);
            String crashFilePath = saveCrashInfo(e);     //存储crash
            onCrashFileSaved(crashFilePath);
        } else {
            System.exit(-1);
        }

        // Example: with no stored time, getCrashTime returns the current time, so a first startup
        // crash goes from 0 to 1. Two more, each within 60 s of the last, reach 3. A startup crash
        // 90 s after the stored one resets the count to 0.
        int crashCount = crashSettings.getCrashCount();
        long now = System.currentTimeMillis();
        long lastCrash = crashSettings.getCrashTime();
        if (now - initTime < startupWindowMillis) {
            if (now - lastCrash < crashCountWindowMillis) {
                crashCount += 1;
            } else {
                crashCount = 0;
            }
            crashSettings.setCrashCount(crashCount);
            crashSettings.setCrashTime(now);
        }

        // Reaching the limit clears both keys, so the next sequence starts from zero; the method
        // returns without exiting only when a listener is set.
        if (crashCount >= maxCrashCount) {
            crashSettings.clearCrashCount();
            crashSettings.clearCrashTime();
            if (crashListener != null) {
                crashListener.onCrash(t, e);
                return;
            }
        }
        System.exit(-1);
    }

    /**
     * @param ctx application context
     *            获取设备基本信息
     */
    public void collectDeviceInfo(Context ctx) {

        try {
            PackageManager pm = ctx.getPackageManager();
            // If the package is not found, the package entries are left out, but Build fields are
            // still collected.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String packageName = pi.applicationInfo.packageName;
                String versionName = pi.versionName;
                String versionCode = pi.versionCode + "";
                extraInfo.put("osVersion", DeviceUtils.getOsVersion());
                extraInfo.put("packageName", packageName);
                extraInfo.put("versionName", versionName);
                extraInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashCatchHandler", "收集设备信息出错", e);
        }

        // Reflection copies every declared field of Build by name. A field that is null or cannot
        // be read statically throws, and it is then logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                extraInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e("CrashCatchHandler", "收集奔溃日志出错", e);
            }
        }
    }

    /**
     * Returns the report's cache key, or null when writing the trace or the file fails.
     */
    private String saveCrashInfo(Throwable ex) {  //把奔溃信息存本地  返回存的文件名
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = extraInfo.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            String value = next.getValue();
            // Each entry becomes one line of the form "name = value".
            sb.append(key + " = " + value + "\n");
        }


        Writer writer = new StringWriter();
        PrintWriter pWriter = null;
        try {
            pWriter = new PrintWriter(writer);
            ex.printStackTrace(pWriter);
            Throwable cause = ex.getCause();
            if (cause != null) {
                cause.printStackTrace(pWriter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                pWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sb.append(writer.toString());
        FileOutputStream stream = null;
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date(timestamp));
            String filename = time + "-txt";
            File dir = new File(crashDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The report goes to a fixed temporary file in crashDir, is copied into the cache
            // under the timestamp key, and is then deleted.
            String tempFilePath = dir.getAbsolutePath() + File.separator + "crash-temp-txt";
            stream = new FileOutputStream(tempFilePath);
            // getBytes uses the platform default charset.
            stream.write(sb.toString().getBytes());
            if (diskCache != null) {
                diskCache.writeFileByPath(filename, tempFilePath);
            }
            FileUtils.deleteFile(tempFilePath);
            return filename;
        } catch (Exception e) {
            Log.e("CrashCatchHandler", "写入文件异常", e);
        } finally {
            try {
                // If opening the stream failed, stream is null and the resulting exception is
                // caught here.
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void onCrashFileSaved(String crashFilePath) {

    }


    /**
     * Called on the crashing thread; after it returns, uncaughtException returns without exiting.
     */
    public interface CrashListener {
        /**
         * 短时间内崩溃次数达到上限时回调
         *
         * @param thread
         * @param throwable
         */
        void onCrash(Thread thread, Throwable throwable);
    }

    /**
     * Preferences file "crash_setting" holding the crash count and the time of the last counted
     * crash.
     */
    class CrashSettings extends BasePreferences {

        public CrashSettings(Context ctx) {
            super(ctx, "crash_setting");
        }

        public void setCrashCount(int count) {
            putInt("CRASH_COUNT", count);
        }

        public int getCrashCount() {
            return getInt("CRASH_COUNT", 0);
        }

        public void clearCrashCount() {
            removeKey("CRASH_COUNT");
        }

        public void setCrashTime(long startTime) {
            putLong("CRASH_TIME", startTime);
        }

        public long getCrashTime() {
            // Defaults to the current time, so a missing value counts as a crash just now and the
            // first startup crash increments rather than resets.
            return getLong("CRASH_TIME", System.currentTimeMillis());
        }

        public void clearCrashTime() {
            removeKey("CRASH_TIME");
        }
    }
}
