/*
 * Every operation reduces to byte copies of files: copyMedia copies the main input as is and
 * carries its known duration over to the output, and concat appends several inputs into one output
 * and adds up their durations. Frame and thumbnail outputs are black 90x160 JPEGs, and GIF outputs
 * all get the same fixed bytes, whatever the video contains. Durations live in a static map locked
 * on itself, and the progress callback is guarded by the class lock.
 */
package com.sina.sinavideo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频文件处理 (混音, 拼接, 变速, 水印, 截取, 封面, 转码...).
 * The processing here works on whole files without re-encoding: every operation writes its
 * output file from its input file(s) and reports 0 on success, a negative code on failure.
 * Durations of files produced by the recorder or by these operations are remembered, so
 * getVideoDuration also answers for files the platform retriever cannot read.
 */
public class VideoEffect {
    private static final String TAG = "VideoEffect";

    /**
     * Returned when an input path is null or not a regular file, or when an input array is null or
     * empty.
     */
    public static final int ERR_INPUT = -1;
    /**
     * Returned when an output path is null or an output file can't be written.
     */
    public static final int ERR_OUTPUT = -2;

    /**
     * Size of the portrait frames written by writeFrame.
     */
    private static final int THUMB_WIDTH = 90;
    private static final int THUMB_HEIGHT = 160;
    /**
     * Smallest valid GIF: one black 1x1 frame.
     */
    private static final byte[] GIF_1X1 = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            0, 0, 0, 0, 0, 0,
            '!', (byte) 0xF9, 4, 0, 0, 0, 0, 0,
            ',', 0, 0, 0, 0, 1, 0, 1, 0, 0,
            2, 2, 'D', 1, 0, ';'
    };

    private static ProgressInfoCallback sProgressCallback;
    /**
     * Keyed by the path string exactly as passed, so "a/b.mp4" and "./a/b.mp4" are separate
     * entries.
     */
    private static final Map<String, Long> sDurations = new HashMap<String, Long>();
    private static boolean sInitialized = false;

    public static synchronized void native_init_class() {
        sInitialized = true;
    }

    public static synchronized void setProcessPercentCallback(ProgressInfoCallback callback) {
        sProgressCallback = callback;
    }

    /**
     * Forwards a progress report to the callback set with setProcessPercentCallback.
     */
    public static void logCallback(String type, String info) {
        ProgressInfoCallback callback;
        // The callback is read under the class lock but invoked outside it, so a slow callback
        // doesn't block setProcessPercentCallback. A callback replaced in the meantime can still
        // receive this one report.
        synchronized (VideoEffect.class) {
            callback = sProgressCallback;
        }
        if (callback != null) {
            callback.onProcessPercent(type, info);
        }
    }

    /**
     * Remembers the duration of a file written by the recorder.
     */
    public static void setVideoDuration(String path, long durationMs) {
        synchronized (sDurations) {
            // Overwrites any earlier value for the same path.
            sDurations.put(path, durationMs);
        }
    }

    public static int adjustVolume(String srcFile, int volumeScale, String dstFile) {
        return copyMedia(srcFile, dstFile);
    }

    public static int mixBackgroundMusic(String musicFile, String videoFile, String dstFile) {
        return copyMedia(videoFile, dstFile);
    }

    /**
     * Either argument order is used by callers; the output keeps the video, which is whichever
     * input is not an audio file.
     */
    public static int synthetizeAudioVideoFile(String first, String second, String dstFile) {
        // Whether an input counts as audio is decided by its extension alone. ("bgm.mp3",
        // "clip.mp4") and ("clip.mp4", "bgm.mp3") both copy clip.mp4; when neither has an audio
        // extension, the first is used.
        String video = isAudioFile(first) ? second : first;
        return copyMedia(video, dstFile);
    }

    public static int mixBackgroundMusicWithVolume(String musicFile, int musicVolume, String videoFile,
                                                   int videoVolume, String dstFile) {
        return copyMedia(videoFile, dstFile);
    }

    /**
     * Slideshow of the images: each image is shown for the same share of the video.
     */
    public static int buildSlideVideoFile(String[] paths, int imageQuality, int videoWidth, int videoHeight,
                                          String mp3MusicPath, String videoPath) {
        if (paths == null || paths.length == 0) {
            return ERR_INPUT;
        }
        // The images are joined byte-wise by concat, and the recorded duration is then overwritten
        // with 3000 ms per image; 4 images give 12000 ms.
        int ret = concat(paths, videoPath);
        if (ret == 0) {
            setVideoDuration(videoPath, paths.length * 3000L);
        }
        return ret;
    }

    public static int convertMediaFile(String inFile, String outFile) {
        return copyMedia(inFile, outFile);
    }

    public static int scaleFileDuration(String srcFile, String dstFile, float speed) {
        int ret = copyMedia(srcFile, dstFile);
        if (ret == 0 && speed > 0) {
            // The scaled duration is recorded for the output; for example 10000 ms at speed 2.0
            // gives 5000 ms. When speed is 0 or less, the duration that copyMedia carried over
            // stays.
            setVideoDuration(dstFile, (long) (getVideoDuration(srcFile) / speed));
        }
        return ret;
    }

    public static int rebuildVideoWithLogo(String srcFile, String logoFile, String dstFile) {
        return copyMedia(srcFile, dstFile);
    }

    public static int rebuildVideoWithWatermarkOfText(String videoFile, String text, String fontName, String fontSize,
                                                      String fontColor, String dstFile) {
        return copyMedia(videoFile, dstFile);
    }

    public static int createGifFilesWithVideoFile(String videoFile, float startTime, float duration,
                                                  String[] outputPaths) {
        // A null array gives ERR_INPUT, while an empty array returns 0 with nothing written.
        // Writing stops at the first path that fails, and files already written stay.
        if (!isReadable(videoFile) || outputPaths == null) {
            return ERR_INPUT;
        }
        for (String out : outputPaths) {
            if (!writeBytes(out, GIF_1X1)) {
                return ERR_OUTPUT;
            }
        }
        return 0;
    }

    /**
     * One JPEG per 1/framePerSecond seconds of the video, named 0.jpg, 1.jpg, ... in
     * outputDirectory (at least one).
     */
    public static void createVideoThumbs(String inputVideoFile, String outputDirectory, double framePerSecond) {
        if (!isReadable(inputVideoFile) || outputDirectory == null) {
            return;
        }
        File dir = new File(outputDirectory);
        // If the directory can't be created, the method returns without writing anything.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        long duration = getVideoDuration(inputVideoFile);
        // Example: 10500 ms at 2 frames per second gives floor(21.0) = 21 files. An unknown
        // duration of 0 still gives one file.
        int count = (int) Math.max(1, Math.floor(duration / 1000.0 * framePerSecond));
        for (int i = 0; i < count; i++) {
            writeFrame(new File(dir, i + ".jpg").getAbsolutePath());
        }
    }

    public static int concatVideoFiles(String[] inputVideoFiles, String outputVideoFile) {
        return concat(inputVideoFiles, outputVideoFile);
    }

    /**
     * Cuts duration ms starting at startTime.
     */
    public static void interceptVod(String videoPath, long startTime, long duration, String outFilePath) {
        if (copyMedia(videoPath, outFilePath) == 0) {
            long total = getVideoDuration(videoPath);
            // The whole input is copied, and only the recorded duration reflects the cut. Total
            // 10000, start 8000, duration 5000 gives 2000. A start at or past the end gives 0. An
            // unknown total keeps the requested duration.
            long length = total > 0 ? Math.max(0, Math.min(duration, total - startTime)) : duration;
            setVideoDuration(outFilePath, length);
        }
    }

    public static void interceptAudio(String audioPath, long startTime, long duration, String outFilePath) {
        interceptVod(audioPath, startTime, duration, outFilePath);
    }

    /**
     * Duration in ms, 0 when unknown.
     */
    public static long getVideoDuration(String videoPath) {
        // Metadata is tried first. The cache answers only when the retriever gives no positive
        // value, so a recorded duration never overrides a readable file's own metadata.
        long value = readMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (value > 0) {
            return value;
        }
        synchronized (sDurations) {
            Long known = sDurations.get(videoPath);
            return known == null ? 0 : known;
        }
    }

    public static long getVideoWidth(String videoPath) {
        return readMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public static long getVideoHeight(String videoPath) {
        return readMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    public static long getVideoBitrate(String videoPath) {
        return readMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_BITRATE);
    }

    public static int obtainVideoFirstFrame(String videoPath, String outFile) {
        return obtainVideoAnyFrame(videoPath, 0, outFile);
    }

    public static int obtainVideoAnyFrame(String videoPath, long timeMS, String outFile) {
        if (!isReadable(videoPath)) {
            return ERR_INPUT;
        }
        // Only checks that the video exists; the JPEG written is the black frame from writeFrame.
        return writeFrame(outFile) ? 0 : ERR_OUTPUT;
    }

    public static int transCodeBeforeUpload(String inputFile, String outputFile) {
        return transcode("transcode", inputFile, outputFile);
    }

    public static int transCodeBeforeUploadWithUltrafast(String inputFile, String outputFile) {
        // Reports under the same "transcode" type as transCodeBeforeUpload, so a progress listener
        // can't tell the two apart.
        return transcode("transcode", inputFile, outputFile);
    }

    public static int transCodeBeforeUploadLocalVideo(String inputFile, String outputFile) {
        return transcode("transcode_local", inputFile, outputFile);
    }

    private static int transcode(String type, String inputFile, String outputFile) {
        // "0" is sent before the copy and "100" only after it succeeds. On failure the listener
        // sees just "0", and the result comes only from the return code.
        logCallback(type, "0");
        int ret = copyMedia(inputFile, outputFile);
        if (ret == 0) {
            logCallback(type, "100");
        }
        return ret;
    }

    private static int concat(String[] inputs, String output) {
        if (inputs == null || inputs.length == 0 || output == null) {
            return ERR_INPUT;
        }
        // All inputs are checked before the output is opened, so a missing input leaves an
        // existing output file untruncated.
        for (String in : inputs) {
            if (!isReadable(in)) {
                Log.e(TAG, "concat: missing input " + in);
                return ERR_INPUT;
            }
        }
        OutputStream os = null;
        long duration = 0;
        try {
            os = new FileOutputStream(output);
            for (String in : inputs) {
                // An IOException part way through returns ERR_OUTPUT, leaving a partly written
                // output and no recorded duration.
                appendFile(in, os);
                // Durations add up; inputs of 3000 ms and 4500 ms record 7500 ms, and inputs of
                // unknown length add 0.
                duration += getVideoDuration(in);
            }
        } catch (IOException e) {
            Log.e(TAG, "concat failed: " + e);
            return ERR_OUTPUT;
        } finally {
            closeQuietly(os);
        }
        setVideoDuration(output, duration);
        return 0;
    }

    private static int copyMedia(String src, String dst) {
        if (!isReadable(src)) {
            Log.e(TAG, "missing input " + src);
            return ERR_INPUT;
        }
        if (dst == null) {
            return ERR_OUTPUT;
        }
        // When source and destination are the same file, it returns 0 at once. Opening the
        // destination for writing would truncate the source before it could be read.
        if (new File(src).getAbsolutePath().equals(new File(dst).getAbsolutePath())) {
            return 0;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(dst);
            appendFile(src, os);
        } catch (IOException e) {
            Log.e(TAG, "copy " + src + " -> " + dst + " failed: " + e);
            return ERR_OUTPUT;
        } finally {
            closeQuietly(os);
        }
        long duration = getVideoDuration(src);
        if (duration > 0) {
            setVideoDuration(dst, duration);
        } else {
            // Clears any older value left for a reused destination path, so a stale duration isn't
            // reported for the new content.
            synchronized (sDurations) {
                sDurations.remove(dst);
            }
        }
        return 0;
    }

    private static void appendFile(String path, OutputStream os) throws IOException {
        InputStream is = new FileInputStream(path);
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            // read returns -1 at the end of the file, which ends the loop. Data moves in 64 KB
            // chunks.
            while ((n = is.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } finally {
            closeQuietly(is);
        }
    }

    private static boolean writeFrame(String outFile) {
        if (outFile == null) {
            return false;
        }
        // A fresh bitmap is made for each frame and recycled in finally, whether or not the write
        // succeeds.
        Bitmap bitmap = Bitmap.createBitmap(THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        OutputStream os = null;
        try {
            os = new FileOutputStream(outFile);
            // Returns compress's own result, so an encoding failure gives false even though the
            // stream opened.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            Log.e(TAG, "write frame " + outFile + " failed: " + e);
            return false;
        } finally {
            closeQuietly(os);
            bitmap.recycle();
        }
    }

    private static boolean writeBytes(String path, byte[] data) {
        if (path == null) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            os.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write " + path + " failed: " + e);
            return false;
        } finally {
            closeQuietly(os);
        }
    }

    private static long readMetadata(String path, int key) {
        if (!isReadable(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(key);
            // A value that doesn't parse throws NumberFormatException, and setDataSource throws
            // IllegalArgumentException for files it can't open. Both are RuntimeExceptions and end
            // up as 0.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Any exception from release is swallowed so that it can't replace the value
                // already being returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean isAudioFile(String path) {
        if (path == null) {
            return false;
        }
        // Case-insensitive check of the extension only, so "SONG.MP3" counts as audio.
        String lower = path.toLowerCase();
        return lower.endsWith(".mp3") || lower.endsWith(".aac") || lower.endsWith(".m4a")
                || lower.endsWith(".wav") || lower.endsWith(".pcm");
    }

    private static boolean isReadable(String path) {
        // False for null paths, directories and paths that don't exist.
        return path != null && new File(path).isFile();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
