/*
 * Keeps one process-wide recorder that writes encoded video bytes to a file. getInstance creates
 * it, startRecord opens the file and writes the header, writeVideoData appends packets while the
 * file is open, and stopRecord or releaseInstance closes it. A non-null mOutput is the only sign
 * that recording is running, and every read or change of it happens under mLock. Most setters only
 * store their values. The record speed is used at stop to scale the duration saved on VideoEffect.
 */
package com.sina.sinavideo;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 录制管理: startRecord 打开目标文件, 编码后的视频数据 (EncodeWrapperSink) 写入该文件,
 * stopRecord 结束并关闭文件. The file starts with an MP4 'ftyp' box followed by the encoded
 * stream as it arrives; its duration (record time scaled by the record speed) is remembered by
 * VideoEffect.
 */
public class VideoManager {
    private static final String TAG = "VideoManager";
    /**
     * 'ftyp' box: size 24, brand isom, minor version 0x200, compatible isom and mp41.
     */
    private static final byte[] FTYP = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'
    };

    /**
     * Created lazily by getInstance and cleared by releaseInstance. All three static methods lock
     * the class.
     */
    private static VideoManager sInstance;

    private Context mContext;
    private VideoEvent.EventListener mEventListener;
    private int mAudioEncodeType;
    private boolean mLinkMode;
    private boolean mLinkAudioOnly;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mPreviewFormat;
    private float mRecordSpeed = 1.0f;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoBitrate;

    /**
     * Guards mOutput, mRecordPath and mRecordStart. Every method that reads or changes them holds
     * this lock.
     */
    private final Object mLock = new Object();
    private FileOutputStream mOutput;
    private String mRecordPath;
    private long mRecordStart;

    /**
     * Only the first Context is kept. Later arguments are ignored until releaseInstance clears the
     * instance.
     */
    public static synchronized VideoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VideoManager(context);
        }
        return sInstance;
    }

    /**
     * The manager currently recording, or null.
     */
    public static synchronized VideoManager getRecording() {
        if (sInstance != null && sInstance.isRecording()) {
            return sInstance;
        }
        return null;
    }

    /**
     * Stops any running recording first, so its duration is still saved, then drops the instance.
     */
    public static synchronized void releaseInstance() {
        if (sInstance != null) {
            sInstance.stopRecord();
            sInstance.mContext = null;
            sInstance = null;
        }
    }

    private VideoManager(Context context) {
        mContext = context;
    }

    public void setEventListener(VideoEvent.EventListener listener) {
        mEventListener = listener;
    }

    /**
     * 0 software AAC, 1 hardware AAC.
     */
    public void setAudioEncodeType(int type) {
        mAudioEncodeType = type;
    }

    public void enableLinkMode(boolean enable, boolean audioOnly) {
        mLinkMode = enable;
        mLinkAudioOnly = audioOnly;
    }

    public void setPreviewParam(int width, int height, int imageFormat) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        mPreviewFormat = imageFormat;
    }

    public void setRecordSpeed(float speed) {
        mRecordSpeed = speed;
    }

    public void setVideoWidth(int width) {
        mVideoWidth = width;
    }

    public void setVideoHeight(int height) {
        mVideoHeight = height;
    }

    public void setVideoBitrate(int bitrate) {
        mVideoBitrate = bitrate;
    }

    /**
     * Starts writing filePath; a recording already running is finished first.
     */
    public void startRecord(String filePath, int fileType) {
        // Finishing the previous file first saves its duration before the fields are overwritten.
        stopRecord();
        synchronized (mLock) {
            try {
                // FileOutputStream truncates any existing file at filePath.
                mOutput = new FileOutputStream(filePath);
                mOutput.write(FTYP);
                // Path and start time are set only after the header is written. If opening or
                // writing fails, closeOutput resets mOutput, so isRecording stays false.
                mRecordPath = filePath;
                mRecordStart = SystemClock.elapsedRealtime();
                Log.i(TAG, "startRecord: " + filePath + " " + mVideoWidth + "x" + mVideoHeight
                        + " bitrate " + mVideoBitrate + " speed " + mRecordSpeed);
            } catch (IOException e) {
                Log.e(TAG, "startRecord failed: " + e);
                closeOutput();
            }
        }
    }

    public void stopRecord() {
        synchronized (mLock) {
            if (mOutput == null) {
                return;
            }
            // Example: 8000 ms recorded at speed 2.0 saves 4000. A speed of 0 or below counts as
            // 1.0, so the division never yields infinity.
            long elapsed = SystemClock.elapsedRealtime() - mRecordStart;
            float speed = mRecordSpeed > 0 ? mRecordSpeed : 1.0f;
            VideoEffect.setVideoDuration(mRecordPath, (long) (elapsed / speed));
            Log.i(TAG, "stopRecord: " + mRecordPath + " " + elapsed + "ms");
            closeOutput();
        }
    }

    public boolean isRecording() {
        synchronized (mLock) {
            return mOutput != null;
        }
    }

    /**
     * Appends one encoded video packet to the file being recorded; ignored when not recording.
     */
    public void writeVideoData(ByteBuffer data, int offset, int size, long timestampUs) {
        // Null data or an empty packet returns before the lock is taken.
        if (data == null || size <= 0) {
            return;
        }
        synchronized (mLock) {
            if (mOutput == null) {
                return;
            }
            byte[] bytes = new byte[size];
            // Reading through a duplicate leaves the caller's position and limit unchanged. offset
            // is an absolute index into the buffer.
            ByteBuffer dup = data.duplicate();
            dup.position(offset);
            // Throws BufferUnderflowException if fewer than size bytes remain after offset.
            dup.get(bytes, 0, size);
            try {
                mOutput.write(bytes);
            } catch (IOException e) {
                Log.e(TAG, "write failed: " + e);
                // A failed write ends the recording. The listener receives event -1 while mLock is
                // still held.
                closeOutput();
                if (mEventListener != null) {
                    mEventListener.onVideoEvent(-1);
                }
            }
        }
    }

    /**
     * Callers hold mLock. The fields are cleared even when close throws.
     */
    private void closeOutput() {
        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (IOException ignored) {
            }
        }
        mOutput = null;
        mRecordPath = null;
    }
}
