/*
 * Appends diagnostic records to a per-user log file on external storage and polls a remote
 * endpoint to decide whether logging is on. Public calls only queue work on a single-thread
 * executor, so writes and the loggability check run one at a time, in submission order, off the
 * caller's thread. Each write resolves the file through getLogFile, which returns null and drops
 * the record unless PushConfig has logging enabled and holds an app id, a gdid and a positive uid.
 * The file holds comma-joined objects, each with pipe-separated fields and a timestamp.
 */
package com.sina.push.spns.storage;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.sina.push.spns.exception.PushException;
import com.sina.push.spns.exception.PushServiceException;
import com.sina.push.spns.parser.ResponseParser;
import com.sina.push.spns.net.HttpRequest;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.response.LoggablePacket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在推送组件里设置是否进行log记录。
 */
public class PushLogger {

    private static PushLogger instance;

    private Context context;
    private PushConfig config;
    private ExecutorService executor;

    private Object writeLock = new Object();

    private String logDirPath;

    private PushLogger(Context context) {
        this.context = context;
        config = PushConfig.getInstance(this.context);
        logDirPath = Environment.getExternalStorageDirectory().toString() + getLogSubDir();
        // A pool of exactly one thread gives the one-at-a-time ordering that writeLog and
        // checkLoggable rely on.
        executor = Executors.newFixedThreadPool(1);
    }

    public static synchronized PushLogger getInstance(Context context) {
        if (null == instance) {
            instance = new PushLogger(context);
        }
        return instance;
    }

    /**
     * Opens its own append stream, separate from the one that holds the lock in writeLog. A comma
     * is written first only when the file already has content, so entries read {...},{...} with no
     * leading comma.
     */
    private void appendToFile(File file, String... dataList) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, true);
            byte[] byteArrays = null;
            if (file.length() > 0) {
                fileOutputStream.write(",".getBytes());
                byteArrays = buildLogEntry(dataList).getBytes("UTF-8");
            } else {
                byteArrays = buildLogEntry(dataList).getBytes("UTF-8");
            }
            fileOutputStream.write(byteArrays);
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Backslashes are escaped before quotes because escaping quotes first would double the
     * backslash just added. For fields "14" and a"b the result is {"mpskey":"14|a\"b| followed by
     * the time and "}. A null field becomes the text null.
     */
    private String buildLogEntry(String... dataList) {
        final String MPS_KEY = "mpskey";
        if (0 == dataList.length) {
            return "";
        }
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        StringBuilder entryBuilder = new StringBuilder();
        StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < dataList.length; i++) {
            String oldData = dataList[i];
            if (null != oldData) {
                oldData = oldData.replace("\\", "\\\\").replace("\"", "\\\"");
            }
            entryBuilder.append(oldData).append("|");
        }
        entryBuilder.append(currentTime);

        resultBuilder.append("{\"").append(MPS_KEY).append("\":\"");
        resultBuilder.append(entryBuilder.toString());
        resultBuilder.append("\"}");
        return resultBuilder.toString();
    }

    /**
     * Returns "/sina/weibo/.log/" plus Digest.hash of the uid plus "/" when the uid is positive,
     * otherwise null.
     */
    private String getLogSubDir() {
        if (config.getUid() > 0) {
            return "/sina/weibo/.log/" + Digest.hash(String.valueOf(config.getUid())) + "/";
        }
        return null;
    }

    private String getLogDirPath() {
        if (null != getLogSubDir()) {
            return Environment.getExternalStorageDirectory().toString() + getLogSubDir();
        }
        return null;
    }

    /**
     * When the uid is 0 or less, getLogDirPath gives null and new File(null) throws
     * NullPointerException. The catch turns that into a null result before the later uid check is
     * reached.
     */
    private File getLogFile() {
        try {

            if (!config.isLoggable()) {
                return null;
            }
            if (!DeviceUtils.isExternalStorageMounted()) {
                return null;
            }
            final File logDir = new File(getLogDirPath());
            if (!logDir.exists()) {
                // The directory is created before the app id, gdid and uid checks, so the folder
                // can exist even when no file is returned.
                Logger.debug("logDir 不存在 ，新建 result = " + " " + logDir.mkdirs());
            }
            if (null == config.getAppId() || TextUtils.isEmpty(config.getGdid())) {
                return null;
            }
            if (config.getUid() == 0) {
                return null;
            }

            return new File(logDir, "mps_push_log.txt");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The check time is stored only after a response has been parsed, so any failure leaves it
     * unchanged and the next call tries again.
     */
    public void checkLoggable() {

        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final long lastCheckTime = config.getLong("key.last.check.loggable.time");
                    final long currentTime = System.currentTimeMillis();
                    // Math.abs also skips the request when the stored time lies up to an hour in
                    // the future; a difference of 1,800,000 ms in either direction returns early.
                    final long timeDiff = Math.abs(currentTime - lastCheckTime);
                    // 一小时内只检查一次
                    if (timeDiff < 3600000L) {
                        return;
                    }
                    String url = "http://api.weibo.cn/2/push/log_get";
                    Bundle reqParams = new Bundle();
                    reqParams.putString("gdid", config.getGdid());
                    reqParams.putString("ua", config.getUserAgent());
                    reqParams.putString("app_id", config.getAppId());
                    reqParams.putString("wm", config.getWm());
                    reqParams.putString("from", config.getFrom());
                    String response = HttpRequest.request(url, reqParams, context);
                    ResponseParser.checkResponse(response);
                    LoggablePacket packet = ResponseParser.parseLoggablePacket(response);
                    // An open value of 0 disables logging and 1 enables it; any other value leaves
                    // the flag as it is, yet the check time is still recorded.
                    if (0 == packet.getOpen()) {
                        config.setLoggable(false);
                    } else if (1 == packet.getOpen()) {
                        config.setLoggable(true);
                    }
                    config.putLong("key.last.check.loggable.time", System.currentTimeMillis());
                } catch (IOException e) {
                    // Network failures go through reportException with the request URL. Either
                    // push exception type is written as a code "14" record with class and method
                    // name.
                    e.printStackTrace();
                    reportException(e, "http://api.weibo.cn/2/push/log_get");
                } catch (PushException e) {
                    writeLog(String.valueOf(14), PushLogger.class.getName(), "checkLoggable", e.toString());
                    e.printStackTrace();
                } catch (PushServiceException e) {
                    writeLog(String.valueOf(14), PushLogger.class.getName(), "checkLoggable", e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Captures code "9", the exception message, the network type name, the device IP and the URL
     * on the caller's thread; the executor writes them later.
     */
    public void reportException(IOException e, String url) {
        String code = String.valueOf(9);
        String errorInfo = e.getMessage();
        String networkType = NetworkState.current.name();
        String ipAddress = DeviceUtils.getIpAddress(context);
        writeLog(code, errorInfo, networkType, ipAddress, url);
    }

    /**
     * writeLock serializes writers in this process. The FileLock only keeps other processes out,
     * and a second overlapping lock from this process would throw OverlappingFileLockException.
     */
    public void writeLog(final String... dataList) {

        executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (writeLock) {
                    FileLock fileLock = null;
                    FileOutputStream lockStream = null;
                    try {
                        File file = getLogFile();
                        if (null == file) {
                            return;
                        }
                        lockStream = new FileOutputStream(file, true);
                        fileLock = lockStream.getChannel().lock();
                        appendToFile(file, dataList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (null != fileLock) {
                            try {
                                fileLock.release();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (null != lockStream) {
                            try {
                                lockStream.close();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * 错误日志：错误码、类名、方法名、错误信息。
     */
    public void writeErrorLog(String code, String className, String methodName, String message) {
        writeLog(code, className, methodName, message);
    }

    /**
     * Reads the upload and download counters from config when called and records them as a code
     * "16" entry.
     */
    public void reportNetTraffic() {
        Logger.debug("记录网络流量信息");
        Logger.debug("getNetTrafficUpload ： " + config.getNetTrafficUpload());
        Logger.debug("getNetTrafficDownload ：" + config.getNetTrafficDownload());
        String code = String.valueOf(16);
        writeLog(code, String.valueOf(config.getNetTrafficUpload()), String.valueOf(config.getNetTrafficDownload()));
    }
}
