/*
 * Resolves where recording and publishing media live on disk: named folders under an app storage
 * root, timestamped output files inside them, and subfolders inside a per-draft folder. Directory
 * getters pass a relative path to one of three builders. getWorkDir places it under record/work,
 * getRecordDir directly under record, and getExternalRecordDir under shared external storage when
 * that is mounted, falling back to getRecordDir otherwise. File getters join a folder with
 * createTimestampName, so names differ only by the second. Every method except isEmptyDir first
 * offers the call to a static patch hook and returns the patch's result when one is supported.
 */
package cn.com.garmetra.service.record.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.StringUtils;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.storage.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.sina.snbaselib.FileUtils.closeQuietly;

public class RecordFiles {
    /**
     * Static hook read by each PatchProxy.proxy call below; because these methods are static, each
     * call passes null as the receiver and true as the static flag.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static File getSourceVideoDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3772, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Resolves to the uncleanable root, then record/work/recordSourceVideo; the numbered
        // segment files from getTempFile are named inside this folder.
        return getWorkDir("recordSourceVideo");
    }

    public static File getComposeVideoDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3773, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Shared by getComposeFile and getMixBgmVideoFile, so both outputs land in
        // record/work/recordComposeVideo and differ only by suffix.
        return getWorkDir("recordComposeVideo");
    }

    public static File getCoverFramesDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3774, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return getWorkDir("videoCoverFrames");
    }

    public static File getCoverSingleFramesDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3775, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return getWorkDir("videoCoverSingleFrames");
    }

    public static File getVideoFramesDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3776, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // A slash in the relative path yields a nested folder: record/work/videoEdit/videoFrames,
        // the shared parent of the three crop folders below.
        return getWorkDir("videoEdit/videoFrames");
    }

    public static File getCropVideoPathDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3777, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Holds the paths made by getCropRawFile; the trans and mix folders next to it hold the
        // later crop stages.
        return getWorkDir("videoEdit/cropVideoPath");
    }

    public static File getCropVideoTransDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3778, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return getWorkDir("videoEdit/cropVideoTransPath");
    }

    public static File getCropVideoMixDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3779, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return getWorkDir("videoEdit/cropVideoMixPath");
    }

    public static File getSlidesDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3780, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return getWorkDir("slides");
    }

    public static File getCropBgmDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3781, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return getWorkDir("cropBgmDir");
    }

    public static File getMixVideoDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3782, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return getWorkDir("mixVideoDir");
    }

    public static File getTransformVideoDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3783, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Unlike the work folders, publish folders sit directly under record, so this resolves to
        // record/publish/transfromVideoDir.
        return getRecordDir("publish/transfromVideoDir");
    }

    public static File getLocalShowDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3784, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return getRecordDir("publish/localShowDir");
    }

    public static File getVideoCopyDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3785, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return getRecordDir("publish/videoCopy");
    }

    public static File getVideoCoverDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3786, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return getWorkDir("videoCoverDir");
    }

    public static File getFontDir() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3787, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Font folder under record/publish, resolved through getRecordDir like the other publish
        // folders.
        return getRecordDir("publish/fontDirPath");
    }

    public static File getFinalPublishFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3788, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // The only caller of getExternalRecordDir, so this is the one location that can land on
        // shared external storage; it returns that folder itself, not a file inside it.
        return getExternalRecordDir("recordFinalPublishFilePath");
    }

    public static File getDraftFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3789, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Builds record/draftDir followed by the 14-digit stamp and _Draft, resolved through
        // FileUtils.getDir; a call in a later second gives a new draft folder, and the methods
        // ending in DirIn lay out subfolders inside it.
        return FileUtils.getDir(new File(getRecordDir("draftDir"), createTimestampName("_Draft")).getAbsolutePath());
    }

    private static File getRecordDir(String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path}, null, changeQuickRedirect, true, 3790,
                new Class[]{String.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Each path built here starts with StorageDirs.getUncleanablePath() and then record; path
        // may contain slashes to reach nested folders.
        return FileUtils.getDir(StorageDirs.getUncleanablePath() + File.separator + "record" + File.separator + path);
    }

    private static File getWorkDir(String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path}, null, changeQuickRedirect, true, 3791,
                new Class[]{String.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Same root as getRecordDir with an extra work level, so the scratch folders for recording
        // and editing sit apart from the publish and draft folders.
        return FileUtils.getDir(StorageDirs.getUncleanablePath() + File.separator + "record" + File.separator
                + "work" + File.separator + path);
    }

    private static File getExternalRecordDir(String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path}, null, changeQuickRedirect, true, 3792,
                new Class[]{String.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // External storage is used only when its state is exactly MEDIA_MOUNTED; a read-only or
        // absent volume falls back to the internal record root with the same relative path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return FileUtils.getDir(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "biubiu/record" + File.separator + path);
        }
        return getRecordDir(path);
    }


    //日期加后缀
    public static String createTimestampName(String suffix) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{suffix}, null, changeQuickRedirect, true, 3793,
                new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Formats local time as 14 digits, year through second, then appends suffix as given, so
        // "_Draft" yields the stamp directly followed by _Draft; a fresh formatter per call means
        // no formatter state is shared between threads.
        String currentDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return currentDate + suffix;
    }

    public static boolean isEmptyFile(File file) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{file}, null, changeQuickRedirect, true, 3794,
                new Class[]{File.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // A null file counts as empty instead of throwing.
        if (file == null) {
            return true;
        }
        // Both a file that does not exist and one of zero bytes count as empty.
        return !file.exists() || file.length() == 0;
    }

    public static boolean isEmptyPath(String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path}, null, changeQuickRedirect, true, 3795,
                new Class[]{String.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // A path that StringUtils.isEmpty accepts counts as empty without building a File or
        // touching the disk.
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        return isEmptyFile(new File(path));
    }

    public static boolean isEmptyDir(File dir) {
        // A null or missing directory, a plain file, or a directory with no entries all count as
        // empty.
        if (dir == null || !dir.isDirectory()) {
            return true;
        }
        // File.list also returns null on an I/O error, so that case counts as empty as well.
        String[] children = dir.list();
        return children == null || children.length == 0;
    }

    public static void copyAssetToFile(File file, String assetPath) {
        if (PatchProxy.proxy(new Object[]{file, assetPath}, null, changeQuickRedirect, true, 3796,
                new Class[]{File.class, String.class}, void.class).isSupported) {
            return;
        }
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            // Reads through the application-wide AssetManager, so assetPath is resolved relative
            // to the app's assets root.
            AssetManager assetManager = AppContext.getInstance().getAssets();
            myInput = assetManager.open(assetPath);
            // Opening without append truncates any existing file, so the asset's bytes replace its
            // contents; if the parent folder is missing, the open throws into the catch below.
            myOutput = new FileOutputStream(file);
            // Copies in 1 KB chunks; read returns -1 only at end of stream, and write takes length
            // so a short final chunk is written without padding.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }

            // These closes flush the data on success; the finally block closes again through
            // closeQuietly so that streams opened before an exception are released too.
            myOutput.close();
            myInput.close();

        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller gets neither a result nor an
            // exception, and bytes already written stay in the file.
            e.printStackTrace();
        } finally {
            closeQuietly(myOutput);
            closeQuietly(myInput);
        }
    }

    public static File getCoverGifFile() {//封面GIF
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3797, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Prepares the cover folder first and then resolves it again to build the File; only the
        // path is returned, and no GIF is created here.
        FileUtils.prepareDir(getVideoCoverDir());
        return new File(RecordFiles.getVideoCoverDir(), RecordFiles.createTimestampName("_cover.gif"));
    }

    public static File getTransformFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3798, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Same pattern for the transform output: prepare record/publish/transfromVideoDir, then
        // return a timestamped _transform.mp4 path inside it.
        FileUtils.prepareDir(getTransformVideoDir());
        return new File(RecordFiles.getTransformVideoDir(),
                RecordFiles.createTimestampName("_transform.mp4"));
    }

    public static File getSlideFile() {//幻灯片视频
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3799, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Returns the slides folder joined with the stamp and _slide.mp4 as a path only; nothing
        // is written here.
        return new File(RecordFiles.getSlidesDir(),
                RecordFiles.createTimestampName("_slide.mp4"));
    }

    public static File getCropBgmFile() {//裁剪BGM
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3800, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Trimmed audio path: the cropBgmDir work folder plus the stamp and _cropBgm.mp3.
        return new File(RecordFiles.getCropBgmDir(),
                RecordFiles.createTimestampName("_cropBgm.mp3"));
    }

    public static File getMixBgmFile() {//BGM视频
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3801, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return new File(RecordFiles.getMixVideoDir(),
                RecordFiles.createTimestampName("_videoMixBgm.mp4"));
    }

    public static File getTempFile(int index) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{index}, null, changeQuickRedirect, true, 3802,
                new Class[]{int.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // The index follows the stamp with no separator, so index 2 gives the stamp then
        // record_temp2.mp4; segments made in the same second are told apart by index alone.
        return new File(RecordFiles.getSourceVideoDir(), RecordFiles.createTimestampName("record_temp" + index + ".mp4"));
    }

    public static File getComposeFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3803, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // The suffix has no leading underscore, so the name is the stamp directly followed by
        // record_compose.mp4.
        return new File(RecordFiles.getComposeVideoDir(), RecordFiles.createTimestampName("record_compose.mp4"));
    }

    public static File getSingleCoverFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3804, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        FileUtils.prepareDir(getCoverSingleFramesDir());
        // Prepares the single-frame cover folder and names the file with an .mp4 suffix under the
        // stamp.
        return new File(RecordFiles.getCoverSingleFramesDir(), RecordFiles.createTimestampName("_single_cover.mp4"));
    }

    public static File getMixBgmVideoFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3805, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Same folder as getComposeFile; only the record_mix_bgm.mp4 suffix tells this output
        // apart.
        return new File(RecordFiles.getComposeVideoDir(), RecordFiles.createTimestampName("record_mix_bgm.mp4"));
    }

    public static File getLocalShowFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3806, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        FileUtils.prepareDir(getLocalShowDir());
        // Prepares record/publish/localShowDir, then returns the stamp followed by
        // publish_local_show.mp4 inside it.
        return new File(RecordFiles.getLocalShowDir(), RecordFiles.createTimestampName("publish_local_show.mp4"));
    }

    public static File getCropRawFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3807, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        FileUtils.prepareDir(getCropVideoPathDir());
        // Each of the three crop getters prepares its own videoEdit subfolder before naming a
        // file, so the raw, trans and mix stages never share a folder.
        return new File(RecordFiles.getCropVideoPathDir(), RecordFiles.createTimestampName("_crop_raw.mp4"));
    }

    public static File getCropTransFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3808, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        FileUtils.prepareDir(getCropVideoTransDir());
        return new File(RecordFiles.getCropVideoTransDir(), RecordFiles.createTimestampName("_crop_trans.mp4"));
    }

    public static File getCropMixFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3809, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        FileUtils.prepareDir(getCropVideoMixDir());
        return new File(RecordFiles.getCropVideoMixDir(), RecordFiles.createTimestampName("_crop_mix.mp4"));
    }

    public static File getPublishCopyFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3810, new Class[0], File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        FileUtils.prepareDir(getVideoCopyDir());
        // Publish copy path: record/publish/videoCopy plus the stamp and publish_copy.mp4, with
        // the folder prepared first.
        return new File(RecordFiles.getVideoCopyDir(), RecordFiles.createTimestampName("publish_copy.mp4"));
    }

    //以下为草稿目录结构

    public static File getChildDir(File parent, String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, path}, null, changeQuickRedirect, true, 3811,
                new Class[]{File.class, String.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Joins the parent's absolute path and path with a slash and resolves the result through
        // FileUtils.getDir; a null parent throws NullPointerException at getAbsolutePath.
        return FileUtils.getDir(parent.getAbsolutePath() + "/" + path);
    }

    //原视频
    public static File getSourceVideoDirIn(File dir) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{dir}, null, changeQuickRedirect, true, 3812,
                new Class[]{File.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Per-draft counterpart of getSourceVideoDir: the same folder name, placed under the given
        // draft folder instead of the work root.
        return getChildDir(dir, "recordSourceVideo");
    }

    //原始bgm目录
    public static File getRawBgmDirIn(File dir) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{dir}, null, changeQuickRedirect, true, 3813,
                new Class[]{File.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Draft-only folder with no counterpart among the work folders above.
        return getChildDir(dir, "rawBgmDir");
    }

    //原始视频目录
    public static File getRawVideoDirIn(File dir) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{dir}, null, changeQuickRedirect, true, 3814,
                new Class[]{File.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        return getChildDir(dir, "rawVideoDir");
    }

    //合成
    public static File getMixVideoDirIn(File dir) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{dir}, null, changeQuickRedirect, true, 3815,
                new Class[]{File.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Reuses the mixVideoDir name from getMixVideoDir, so a draft mirrors the work layout for
        // mixed video.
        return getChildDir(dir, "mixVideoDir");
    }

    //封面
    public static File getVideoCoverDirIn(File dir) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{dir}, null, changeQuickRedirect, true, 3816,
                new Class[]{File.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Reuses the videoCoverDir name from getVideoCoverDir, so cover files keep the same folder
        // name inside a draft.
        return getChildDir(dir, "videoCoverDir");
    }



    //以下为草稿箱ID子目录
    public static File createTimestampDir(File parent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent}, null, changeQuickRedirect, true, 3817,
                new Class[]{File.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // Same 14-digit stamp as createTimestampName but with no suffix, so two calls with the
        // same parent in one second resolve to the same folder.
        String currentDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return FileUtils.getDir(new File(parent, currentDate).getAbsolutePath());
    }

}
