/*
 * Sends log messages to logcat and to daily files, each gated by switches in AppContext's Options,
 * so AppContext.setConfig must run first. File-bound entries are posted to one background
 * HandlerThread, which appends them to logList and, when shouldSync allows, swaps in a new list
 * and hands the old batch to writeToFile. Only tasks on that thread touch logList and
 * lastSyncTime, so they need no lock; flush pushes out whatever is pending.
 */
package com.sina.snbaselib.log;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.sina.snbaselib.AppContext;
import com.sina.snbaselib.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Log for sina android
 */

public class SinaLog {

    /**
     * Level codes with their full names; toHtmlColor maps v, i, w and e to colors and falls back
     * to teal for d and a.
     */
    public enum LogLevel {

        v("VERBOSE"),
        d("DEBUG"),
        i("INFO"),
        w("WARN"),
        e("ERROR"),
        a("ASSERT");

        private String logLevel;

        LogLevel(String logLevel) {
            this.logLevel = logLevel;
        }

        public String getLogLevel() {
            return logLevel;
        }

        private String toHtmlColor() {
            switch (this) {
                case v:
                    return "grey";
                case i:
                    return "black";
                case w:
                    return "purple";
                case e:
                    return "red";
                default:
                    return "teal";
            }
        }
    }

    public static String TAG = "SinaLog";

    private static File logDir;
    /**
     * SimpleDateFormat isn't thread-safe; both formats are used only from writeToFile, which runs
     * on the IO thread.
     */
    private static final SimpleDateFormat timeFormat =
            new SimpleDateFormat(   "[yyyy-MM-dd HH:mm:ss.SSS]: ", Locale.getDefault());
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat(   "yyyy-MM-dd", Locale.getDefault());

    /**
     * Pending entries; replaced rather than cleared on each sync, so the batch being written keeps
     * its own list.
     */
    private static List<LogEntry> logList = new LinkedList<>();
    /**
     * Starts at 0, so the very first entry is far past the 10-second window and is written at
     * once.
     */
    private static long lastSyncTime;

    private static List<Object> pendingObjects = new ArrayList<>(0);

    private static LogEntryList entryList = new LogEntryList();

    private static boolean shouldLogToFile() {
        return AppContext.getInstance().getConfig().isFileEnabled();
    }

    private static boolean shouldLogToLogcat() {
        return AppContext.getInstance().getConfig().isConsoleEnabled();
    }

    public static void debug(String message) {
        try {
            if (shouldLogToLogcat())
            Log.d(TAG, getLogPrefix() + message);

            if (shouldLogToFile())
            enqueue(LogLevel.d, null, message);

        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    public static void warn(String message) {
        warn(null, message);
    }

    public static void warn(Throwable throwable, String message) {

        try {
            if (shouldLogToLogcat())
            Log.w(TAG, getLogPrefix() + message, throwable);

            if (shouldLogToFile())
            enqueue(LogLevel.w, throwable, message);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    public static void error(String message) {
        error(null, message);
    }

    /**
     * Unlike debug and warn, logcat output here ignores the console switch; file output still
     * depends on the file switch, checked in enqueue.
     */
    public static void error(Throwable throwable, String message) {

        try {
            Log.e(TAG, getLogPrefix() + message, throwable);
            enqueue(LogLevel.e, throwable, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rechecks the file switch, then defers all list work to the IO thread so the caller never
     * touches logList or disk.
     */
    private static synchronized void enqueue(final LogLevel level, final Throwable throwable, final String message) {
        if (!shouldLogToFile()) {
            return;
        }
        IoThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The entry is built on the IO thread, so its time field is when the task runs,
                // not when the caller logged.
                LogEntry logEntry = new LogEntry(level, message, throwable);
                logList.add(logEntry);
                if (!shouldSync())
                    return;
                // Detaches the full list for writing and starts a fresh one; e.g. the 200th
                // pending entry triggers a write of all 200.
                List<LogEntry> writeList = logList;
                logList = new ArrayList<>();
                writeToFile(writeList);
            }
        });
    }

    private static void flushAsync(final List<LogEntry> list) {
        IoThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                writeToFile(list);
            }
        });
    }

    /**
     * Appends the batch to today's file in getLogDir, one line per entry; errors are printed and
     * not rethrown.
     */
    private static void writeToFile(List<LogEntry> list) {
        if (list == null || list.isEmpty())
            return;
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        Object object = null;
        try {
            File logDirectory = getLogDir();
            if (logDirectory == null) {
                Log.e(TAG, "saveToFile logDirectory is null");
                return;
            }

            Date date = new Date(System.currentTimeMillis());
            // Daily name from dateFormat, e.g. log_<yyyy-MM-dd>.log, so a new file starts when the
            // date changes.
            String fileName = "log_" + dateFormat.format(date) + ".log";
            File file = new File(logDirectory, fileName);
            if (!file.exists())
                file.createNewFile();
            int index = 1;
            // Rolls over past 512 KB (524288 bytes): a full base file leads to log_<date>_1.log,
            // then _2 and so on, taking the first not yet over the limit; the check runs before
            // appending, so a file can end somewhat larger.
            while (FileUtils.getFileSize(file) > 512 * 1024) {
                String rolledName = fileName.replace(".log", "_" + (index++) + ".log");
                file = new File(logDirectory, rolledName);
                if (!file.exists())
                    file.createNewFile();
            }

            fileWriter = new FileWriter(file, true);
            bufferedWriter = new BufferedWriter(fileWriter, 2048);

            for (LogEntry entry : list) {
                object = entry;
                // Every entry in a batch gets the same timestamp, the time writeToFile started,
                // formatted by timeFormat.
                bufferedWriter.write(timeFormat.format(date));
                bufferedWriter.write(entry.message);
                // A throwable adds a line break and its stack trace after the message.
                if (entry.throwable != null) {
                    bufferedWriter.write("\r\n");
                    object = "Throwable info: "
                            + android.util.Log.getStackTraceString(entry.throwable);
                    bufferedWriter.write((String) object);
                }
                bufferedWriter.write("\r\n");
            }
            bufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(bufferedWriter);
            FileUtils.closeQuietly(fileWriter);
        }
    }

    /**
     * Runs on the IO thread; returns true and resets the timer when 200 entries are pending or
     * 10000 ms have passed, e.g. 50 entries 12 seconds after the last write.
     */
    private static boolean shouldSync() {
        long now = System.currentTimeMillis();
        long delayTime = now - lastSyncTime;
        android.util.Log.d(TAG, "isNeedSync mLogList.size() = " + logList.size() + ";delayTime = " + delayTime);
        if (logList.size() >= 200 || delayTime >= 10000) {
            lastSyncTime = now;
            return true;
        }
        return false;
    }

    /**
     * Resolved lazily under the class lock to the app's external .log files directory; stays null,
     * and is retried next call, while storage is unmounted or no Context exists.
     */
    public static File getLogDir() {
        if (logDir == null) {
            synchronized (SinaLog.class) {
                if (logDir == null) {
                    try {
                        if (Environment.MEDIA_MOUNTED
                                .equals(Environment.getExternalStorageState())) {
                            Context context = AppContext.getInstance().getContext();
                            if (context != null) {
                                logDir = context.getExternalFilesDir(".log");
                            }
                        } else {
                            Log.e(TAG, "sdcard not mounted");
                        }
                    } catch (Exception e) {
                       // ignored
                    }
                }
            }
        }
        return logDir;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        flush();
        IoThread.getInstance().quit();
    }

    /**
     * Writes whatever is pending regardless of shouldSync, queued behind tasks already posted so
     * earlier entries are written first.
     */
    public static void flush() {
        IoThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<LogEntry> list = logList;
                logList = new ArrayList<>();
                writeToFile(list);
            }
        });
    }

    private static String getLogPrefix() {
        return "";
    }

    /**
     * Null messages are stored as the text "null" so writeToFile can write them without a check.
     */
    private static class LogEntry {
        public final String message;
        public final Throwable throwable;
        final LogLevel level;
        final Date time;

        public LogEntry(LogLevel level, String message, Throwable throwable) {
            this.level = level;
            this.throwable = throwable;
            this.time = new Date(System.currentTimeMillis());
            if (message == null) {
                message = "null";
            }
            this.message = message;
        }
    }

    /**
     * Bounded list: adding at 99 entries first drops the oldest, e.g. removeFirst leaves 98 and
     * add restores 99, so it never exceeds 99.
     */
    private static class LogEntryList extends LinkedList<LogEntry> {
        private synchronized boolean addEntry(LogEntry logEntry) {
            if (size() >= 100 - 1)
                removeFirst();
            return add(logEntry);
        }
    }

    /**
     * Lazily started singleton HandlerThread named LogIoTask; tasks posted to it run one at a time
     * in posting order.
     */
    private static class IoThread {
        public static IoThread getInstance() {
            return InstanceHolder.INSTANCE;
        }

        private HandlerThread handlerThread = new HandlerThread("LogIoTask");
        private Handler handler;

        private IoThread() {
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        public void post(Runnable task) {
            handler.post(task);
        }

        public void quit() {
            handlerThread.quit();
        }

        private static class InstanceHolder {
            public static IoThread INSTANCE = new IoThread();
        }
    }
}
