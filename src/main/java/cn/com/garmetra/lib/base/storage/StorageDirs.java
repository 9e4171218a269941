/*
 * Resolves and creates app storage folders: subfolders of the cache dir, subfolders of the files
 * dir, and folders under a biubiu directory on external storage. getCacheDir and getFilesDir pick
 * external storage when StorageUtils reports volumes and can fall back to internal storage; the
 * other methods build on them and pass the result to FileUtils.makeDirs. Most failures are logged
 * and come back as null, so callers must check for null.
 */
package cn.com.garmetra.lib.base.storage;

import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StorageUtils;
import com.sn.lib.utils.StringUtils;

import cn.com.garmetra.lib.base.app.AppContext;

import java.io.File;

/**
 * 外部存储的目录管理
 */
public class StorageDirs {

    /**
     * 获得缓存默认目录（找不到外部存储则使用内置存储）
     */
    public static File getCacheDir() {
        return getCacheDir(true);
    }

    /**
     * @param isFallback true:找不到外部存储则使用内置存储
     */
    public static File getCacheDir(boolean isFallback) {
        File cacheDir = null;
        // When volumes exist but getExternalCacheDir returns null, no internal fallback is tried
        // and the result is null.
        if (StorageUtils.hasStorageVolumes()) {
            cacheDir = AppContext.getAppContext().getExternalCacheDir();
        } else {
            if (isFallback) {
                cacheDir = AppContext.getAppContext().getCacheDir();
            }
        }
        // Also null when no volumes exist and isFallback is false.
        return cacheDir;
    }

    /**
     * 获取缓存一个下的文件夹
     */
    public static File getCacheFile(String path) {
        return getCacheFile(path, true);
    }

    /**
     * 获取临时目录-不存在的话创建该目录
     */
    public static File getTempDir() {
        // getCacheFile calls makeDirs on every call, so the temp folder is recreated if it was
        // deleted.
        return getCacheFile("temp", true);
    }

    /**
     * 获取缓存一个下的文件夹
     */
    public static File getCacheFile(String path, boolean isFallback) {
        File dir = null;
        File cacheDir = getCacheDir(isFallback);
        // A cache dir that does not exist yet yields null here; it is not created.
        if (cacheDir != null && cacheDir.exists()) {
            // Example: cache dir /x/cache and path "temp" give /x/cache/temp.
            String realPath = cacheDir.getAbsolutePath() + File.separator + path;
            try {
                if (!StringUtils.isEmpty(realPath)) {
                    // dir is set before makeDirs, so if makeDirs throws, the File is still
                    // returned even though the folder may not exist.
                    dir = new File(realPath);
                    FileUtils.makeDirs(realPath);
                } else {
                    dir = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logException(e);
            }
        }
        return dir;
    }

    /**
     * 获取files/path
     */
    public static File getFilesDir(String path) {
        return getFilesDir(path, true);
    }

    /**
     * @param fallback true:找不到外部存储则使用内置存储
     */
    public static File getFilesDir(String path, boolean fallback) {
        String fullPath = null;
        if (StorageUtils.hasStorageVolumes()) {
            // getExternalFilesDir(path) already returns the subfolder, so path is not appended
            // again here.
            File externalDir = AppContext.getAppContext().getExternalFilesDir(path);
            fullPath = externalDir != null ? externalDir.getAbsolutePath() : null;
        }
        // Also reached when volumes exist but the external files dir is null, so internal storage
        // covers an unavailable volume.
        if (fullPath == null && fallback) {
            File filesDir = AppContext.getAppContext().getFilesDir();
            // The internal path is joined by hand, e.g. files dir /d/files and path "download"
            // give /d/files/download.
            fullPath = filesDir.getAbsolutePath() + File.separator + path;
        }
        File f = null;
        try {
            // fullPath is null only when fallback is false and no volumes exist or external
            // storage is unavailable; the result is then null.
            if (!StringUtils.isEmpty(fullPath)) {
                f = new File(fullPath);
                FileUtils.makeDirs(f);
            } else {
                f = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(e);
        }
        return f;
    }

    /**
     * 获取SD卡的下载目录
     * <br>
     * SD_CARD/biubiu/download/
     */
    public static File getDownloadDir() {
        //下载目录文件夹
        return getBiubiuDir("download");
    }

    /**
     * 获取SD卡下载目录下的文件夹
     * <br>
     * SD_CARD/biubiu/download/{path}
     */
    public static File getDownloadFile(String path) {
        File f = null;
        // getDownloadDir is null when there are no external volumes, and then this returns null
        // with no fallback.
        File downloadPath = getDownloadDir();
        if (downloadPath != null) {
            f = new File(downloadPath, path);
            // Unlike the other helpers, an exception from makeDirs is not caught here and reaches
            // the caller.
            FileUtils.makeDirs(f);
        }
        return f;
    }

    /**
     * 获取BiuBiu目录
     * SD_CARD/biubiu/{name}
     */
    public static File getBiubiuDir(String name) {
        File file = null;
        if (StorageUtils.hasStorageVolumes()) {
            // No separator is added after the storage path, so it must end with one; e.g. root
            // /sdcard/ and name download give /sdcard/biubiu/download.
            String fullPath = StorageUtils.getExternalStoragePath() + "biubiu" + File.separator + name;
            if (!StringUtils.isEmpty(fullPath)) {
                try {
                    file = new File(fullPath);
                    FileUtils.makeDirs(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.logException(e);
                }
            }
        }
        // Never falls back to internal storage: null whenever no external volumes exist.
        return file;
    }

    /**
     * 获取大图的存放目录 big_image
     */
    public static File getBigImageDir() {
        // Uses the fallback form, so without external volumes the folder lives in the internal
        // cache.
        return getCacheFile("big_image");
    }

    /**
     * 获取大图的存放目录
     */
    public static String getBigImagePath() {
        File bigImageDir = getBigImageDir();
        return bigImageDir != null ? bigImageDir.getAbsolutePath() : null;
    }

    /**
     * 获取视频用户缓存的目录 video_cache
     */
    public static File getVideoCacheDir() {
        // Passes false, unlike big_image, so the video cache never goes to internal storage and is
        // null without external volumes.
        return getCacheFile("video_cache", false);
    }

    /**
     * 获取视频用户缓存的目录
     */
    public static String getVideoCachePath() {
        File videoCacheDir = getVideoCacheDir();
        return videoCacheDir != null ? videoCacheDir.getAbsolutePath() : null;
    }

    /**
     * 获取下载目录 /download
     */
    public static File getDownloadFilesDir() {
        return getFilesDir("download");
    }

    /**
     * 获取APK文件保存的目录 /download/wifi_apk
     */
    public static File getWifiApkDir() {
        // If getDownloadFilesDir returns null, File(null, child) resolves to the relative path
        // wifi_apk, so this method never returns null.
        File wifiApkDir = new File(getDownloadFilesDir(), "wifi_apk");
        FileUtils.makeDirs(wifiApkDir);
        return wifiApkDir;
    }

    /**
     * 获取检查更新文件保存的目录 /download/check_apk
     */
    public static File getCheckApkDir() {
        // Built the same way as getWifiApkDir with the check_apk child, and likewise never null.
        File wifiApkDir = new File(getDownloadFilesDir(), "check_apk");
        FileUtils.makeDirs(wifiApkDir);
        return wifiApkDir;
    }

    /**
     * 获取不可清理的目录 /uncleanable
     */
    public static File getUncleanableDir() {
        return getFilesDir("uncleanable");
    }

    /**
     * 获取不可清理的子目录
     */
    public static File getUncleanableFile(String name) {
        // Calls getFilesDir directly; it resolves the same folder as getUncleanableDir.
        File uncleanableFile = getFilesDir("uncleanable");
        File subUncleanableFile = null;
        if (uncleanableFile != null) {
            try {
                subUncleanableFile = new File(uncleanableFile, name);
                // The child folder is created on every call; a makeDirs exception is logged and
                // the File is still returned.
                FileUtils.makeDirs(subUncleanableFile);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logException(e);
            }
        }
        return subUncleanableFile;
    }

    /**
     * 获取不可清理的目录 /uncleanable
     */
    public static String getUncleanablePath() {
        File uncleanableFile = getUncleanableDir();
        if (uncleanableFile != null) {
            return uncleanableFile.getAbsolutePath();
        }
        return null;
    }

}
