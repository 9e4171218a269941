/*
 * Builds the file paths used for trimmed music and asks the system media scanner to index a saved
 * audio file. Crop output goes either to a fixed musicEdit/musicCropDir folder under the
 * uncleanable storage path (getCropFile), or straight into the music folder that StorageDirs
 * reports (getCropFileOrNull). Both name the file with createTimestampedName. scanMediaFile keeps
 * its latest connection in mediaScanner. Each method first defers to the Robust patch hook and
 * returns the hook's result when it is supported.
 */
package cn.com.garmetra.module.music.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.storage.StorageDirs;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MusicFileUtils {
    /**
     * Resolves to the uncleanable path followed by music/musicEdit/musicCropDir, by way of
     * getMusicSubDir.
     */
    public static File getMusicCropDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 1698, new Class[0],
                File.class);
        if (result.isSupported) {
            return (File) result.result;
        }

        return getMusicSubDir("musicEdit/musicCropDir");
    }

    /**
     * Joins the uncleanable storage path, "music" and subDir with the platform separator and
     * passes the result to FileUtils.getOrCreateDir. subDir may itself span several levels, as in
     * musicEdit/musicCropDir.
     */
    private static File getMusicSubDir(String subDir) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{subDir}, null, patchRedirect, true, 1699,
                new Class[]{String.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        } else {
            return FileUtils.getOrCreateDir(
                    StorageDirs.getUncleanablePath() + File.separator + "music" + File.separator + subDir
            );
        }
    }

    /**
     * Puts the current local time in front of suffix as 14 digits: year, month, day, hour, minute
     * and second. For example, _musicCrop.mp3 becomes those fourteen digits followed by
     * _musicCrop.mp3. Names change only once per second, so two calls within the same second
     * return the same name. A new formatter is built on each call because SimpleDateFormat cannot
     * be shared across threads.
     */
    public static String createTimestampedName(String suffix) {
        PatchProxyResult result = PatchProxy.proxy(
                new Object[]{suffix}, null, patchRedirect, true, 1700,
                new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = sdf.format(new Date());
        return timestamp + suffix;

    }

    /**
     * Treats null, a path that does not exist and a zero-length file all as empty, so one check
     * covers each way a result file can be unusable.
     */
    public static boolean isFileEmpty(File file) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{file}, null, patchRedirect, true, 1701,
                new Class[]{File.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }

        if (file == null) {
            return true;
        }
        return !file.exists() || file.length() == 0;
    }

    /**
     * Holds only the newest connection. The callbacks use their own connection, so a second call
     * only replaces this field; it is cleared when the scan of the connection it holds completes.
     */
    public static MediaScannerConnection mediaScanner;

    /**
     * 通知媒体库扫描指定路径的音频文件
     */
    public static void scanMediaFile(final String path) {
        if (PatchProxy.proxy(new Object[]{path}, null, patchRedirect, true, 1702,
                new Class[]{String.class}, void.class).isSupported) {
            return;
        }

        // A one-element array lets the anonymous client reach the connection it belongs to, which
        // cannot be named inside its own constructor call. The slot is filled before connect, so
        // both callbacks always find it set.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        mediaScanner = connection[0] = new MediaScannerConnection(
                AppContext.getAppContext(),
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    public static ChangeQuickRedirect patchRedirect;

                    public void onMediaScannerConnected() {
                        if (PatchProxy.proxy(new Object[0],
                                this, patchRedirect, false, 1706, new Class[0],
                                void.class).isSupported) {
                            return;
                        }

                        LogUtils.debug("MusicFileUtils", new Object[]{"onMediaScannerConnected"});
                        connection[0].scanFile(path, "audio/*");
                    }

                    public void onScanCompleted(String path, Uri uri) {
                        if (PatchProxy.proxy(new Object[]{path, uri},
                                this, patchRedirect, false, 1707,
                                new Class[]{String.class, Uri.class}, void.class).isSupported) {
                            return;
                        }

                        LogUtils.debug("MusicFileUtils", new Object[]{"onScanCompleted"});
                        // The connection is disconnected after its single scan. The shared field
                        // is cleared only if no later call has replaced it in the meantime.
                        connection[0].disconnect();
                        if (mediaScanner == connection[0]) {
                            mediaScanner = null;
                        }
                    }
                }
        );
        mediaScanner.connect();
    }

    /**
     * Returns null when StorageDirs.getUncleanableFile gives no folder.
     */
    public static String getMusicPath() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 1703, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        File musicFolder = StorageDirs.getUncleanableFile("music");
        if (musicFolder != null) {
            return musicFolder.getAbsolutePath();
        }
        return null;
    }

    /**
     * Each call returns a new File in the crop folder but does not create the file itself. The
     * name is unique only to the second.
     */
    public static File getCropFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 1704, new Class[0],
                File.class);
        if (result.isSupported) {
            return (File) result.result;
        }

        return new File(getMusicCropDir(), createTimestampedName("_musicCrop.mp3"));
    }

    /**
     * Places the crop file directly in the music folder rather than in the crop subfolder, and
     * returns null when getMusicPath gives no non-empty path. getMusicPath is called a second time
     * to build the file, so both calls must return the same folder.
     */
    public static File getCropFileOrNull() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 1705, new Class[0],
                File.class);
        if (result.isSupported) {
            return (File) result.result;
        }

        File file;
        if (!StringUtils.isEmpty((CharSequence) getMusicPath())) {
            file = new File(getMusicPath(), createTimestampedName("_musicCrop.mp3"));
        } else {
            file = null;
        }
        return file;
    }

    public static ChangeQuickRedirect patchRedirect;
}
