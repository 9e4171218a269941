/*
 * Reads images, videos and mp3 audio from the external MediaStore tables. Each row becomes a bean,
 * and rows whose file is missing or empty on disk are dropped. Each query method walks its cursor
 * through a private add*Item helper, which reads columns by position in the matching column array,
 * so each array's order and its helper's indexes must stay in step. Queries return items newest
 * first by date added. The grouping methods then split such lists into per-directory albums.
 */
package com.sn.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.utils.bean.BaseAlbumItem;
import com.sn.lib.utils.bean.ImageItem;
import com.sn.lib.utils.bean.MusicItem;
import com.sn.lib.utils.bean.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>多媒体相关文件加载工具类
 * </p>
 */

public class MediaLoader
{
    /**
     * addVideoItem reads these by index: 0 name, 1 path, 2 size, 3 width, 4 height, 5 MIME type, 6
     * date added, 7 duration.
     */
    private static final String[] videoColumns = new String[]{ // 查询相关字段
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.HEIGHT,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
    };

    /**
     * addMusicItem reads these by index: 0 name, 1 path, 2 size, 3 album, 4 artist, 5 date added,
     * 6 duration.
     */
    private static final String[] audioColumns = new String[]{
            MediaStore.Audio.AudioColumns.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.SIZE,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.DATE_ADDED,
            MediaStore.Audio.AudioColumns.DURATION,
    };

    /**
     * addImageItem reads these by index 0 to 6 in this order, so inserting a column shifts every
     * later read.
     */
    private static final String[] imageColumns = new String[]{
            // 只查询图片
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };

    /**
     * 获取所有图片媒体文件
     */
    public static List<ImageItem> queryImages(Context context) {
        ContentResolver resolver = context.getContentResolver();

        // 只查询jpg和png的图片
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
                MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " desc");

        List<ImageItem> result = new ArrayList<>();
        try {
            // moveToFirst returns false on an empty result, which leaves the list empty. The
            // finally block closes the cursor even if a helper throws, for example from
            // getColumnIndexOrThrow.
            if (cursor.moveToFirst()) {
                addImageItem(cursor, result);
                while (cursor.moveToNext()) {
                    addImageItem(cursor, result);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Appends at most one bean for the cursor's current row; it never moves the cursor, so the
     * caller owns iteration.
     */
    private static void addImageItem(Cursor cursor, List<ImageItem> result) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow(imageColumns[0]));
        String path = cursor.getString(cursor.getColumnIndexOrThrow(imageColumns[1]));
        File file = new File(path); // 排除不存在和空文件
        // Checking the disk skips rows whose entry outlives its file or points to a zero-byte
        // file. The size stored below is still the MediaStore SIZE column, not file.length().
        if (file.exists() && file.length() > 0) {
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(imageColumns[2]));
            int width = cursor.getInt(cursor.getColumnIndexOrThrow(imageColumns[3]));
            int height = cursor.getInt(cursor.getColumnIndexOrThrow(imageColumns[4]));
            String mime = cursor.getString(cursor.getColumnIndexOrThrow(imageColumns[5]));
            long addTime = cursor.getLong(cursor.getColumnIndexOrThrow(imageColumns[6]));

            ImageItem item = new ImageItem();
            item.name = name;
            item.path = path;
            item.size = size;
            item.width = width;
            item.height = height;
            item.mimeType = mime;
            item.addTime = addTime;

            result.add(item);
        }
    }

    /**
     * 将文件项按照所在文件目录进行分组
     *
     * @param originItems 所有文件项
     * @param <T>         文件指定内容泛型
     * @return 已分组目录的所有文件夹
     */
    public static <T extends BaseAlbumItem> List<AlbumFolder<T>> groupItemsByFolder(List<T> originItems) {
        // Null or empty input gets a new empty list, never null.
        List<AlbumFolder<T>> folders = new ArrayList<>();
        if (originItems == null || originItems.isEmpty()) return folders;

        Map<String, AlbumFolder<T>> folderMap = new HashMap<>(); // 以目录路径为键缓存相册

        // Keys are absolute parent paths. So /sdcard/DCIM/a.jpg and /sdcard/DCIM/b.jpg share one
        // album named DCIM, while /sdcard/Pictures/DCIM/c.jpg gets a separate album with the same
        // name.
        for (T item : originItems) {
            // 通过每项的文件对象获取父级目录
            File parentDir = new File(item.path).getParentFile();
            String dir = parentDir.getAbsolutePath();

            if (!folderMap.containsKey(dir)) {
                // 新建相册
                AlbumFolder<T> folder = new AlbumFolder<>();
                folder.dir = dir;
                folder.name = parentDir.getName();
                folder.fileList = new ArrayList<>(); // 相册的文件列表初始化
                folder.fileList.add(item); // 先把首个文件加进列表
                // Items are visited in input order, so this is the folder's earliest entry in the
                // list. That is its newest file when the input comes from a query method here.
                folder.firstFileItem = item; // 相册首个文件即为第一项文件

                // 缓存相册
                folderMap.put(dir, folder);
            } else {
                // 追加到相册
                AlbumFolder<T> folder = folderMap.get(dir);
                if (folder == null) continue; // 跳过
                if (folder.fileList == null)
                    folder.fileList = new ArrayList<>(); // 做个安全检查
                folder.fileList.add(item); // 将每项文件追加到相册的文件列表

            }
        }
        folders.clear();
        // 将map值提取添加到文件夹列表
        folders.addAll(folderMap.values());
        return folders;
    }

    /**
     * 通过文件的父目录将文件分组
     *
     * @param originItems 所有文件项
     * @param <T>         文件指定内容泛型
     * @return 已分组的以父目录为键值的文件列表
     */
    public static <T extends BaseAlbumItem> List<AlbumFolder<T>> groupItemsByParentDir(List<T> originItems) {
        // Builds the same albums as groupItemsByFolder by identical steps. The two bodies are
        // separate copies, so an edit to one does not reach the other.
        List<AlbumFolder<T>> folders = new ArrayList<>();
        if (originItems == null || originItems.isEmpty()) return folders;

        Map<String, AlbumFolder<T>> folderMap = new HashMap<>(); // 以目录路径为键缓存相册

        for (T item : originItems) {
            // 通过每项的文件对象获取父级目录
            File parentDir = new File(item.path).getParentFile();
            String dir = parentDir.getAbsolutePath();

            if (!folderMap.containsKey(dir)) {
                // 新建相册
                AlbumFolder<T> folder = new AlbumFolder<>();
                folder.dir = dir;
                folder.name = parentDir.getName();
                folder.fileList = new ArrayList<>(); // 相册的文件列表初始化
                folder.fileList.add(item); // 先把首个文件加进列表
                folder.firstFileItem = item; // 相册首个文件即为第一项文件

                // 缓存相册
                folderMap.put(dir, folder);
            } else {
                // 追加到相册
                AlbumFolder<T> folder = folderMap.get(dir);
                if (folder == null) continue; // 跳过
                if (folder.fileList == null)
                    folder.fileList = new ArrayList<>(); // 做个安全检查
                folder.fileList.add(item); // 将每项文件追加到相册的文件列表

            }
        }
        folders.clear();
        // 将map值提取添加到文件夹列表
        folders.addAll(folderMap.values());
        return folders;
    }

    /**
     * 获取所有视频媒体文件,包含时长
     */
    public static List<VideoItem> queryVideos(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // No selection is passed, so every video row is read whatever its MIME type; rows come
        // newest first.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");

        List<VideoItem> result = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                addVideoItem(cursor, result);
                while (cursor.moveToNext()) {
                    addVideoItem(cursor, result);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * 获取所有的mp3格式音频文件
     */
    public static List<MusicItem> queryMusic(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Type is judged only by the display name ending in .mp3 through a LIKE pattern, not by
        // MIME type.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns, MediaStore.Audio.Media.DISPLAY_NAME + " like '%.mp3'", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");

        List<MusicItem> result = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                addMusicItem(cursor, result);
                while (cursor.moveToNext()) {
                    addMusicItem(cursor, result);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The path is read first, so missing or empty files are dropped before the remaining columns
     * are read.
     */
    private static void addVideoItem(Cursor cursor, List<VideoItem> result) {
        String path = cursor.getString(cursor.getColumnIndexOrThrow(videoColumns[1]));
        File video = new File(path); // 滤除不存在的文件
        if (video.exists() && video.length() > 0) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow(videoColumns[0]));

            long size = cursor.getLong(cursor.getColumnIndexOrThrow(videoColumns[2]));
            int width = cursor.getInt(cursor.getColumnIndexOrThrow(videoColumns[3]));
            int height = cursor.getInt(cursor.getColumnIndexOrThrow(videoColumns[4]));
            String mime = cursor.getString(cursor.getColumnIndexOrThrow(videoColumns[5]));
            long addTime = cursor.getLong(cursor.getColumnIndexOrThrow(videoColumns[6]));
            // MediaStore reports duration in milliseconds, and it is stored as read.
            long timeLong = cursor.getLong(cursor.getColumnIndexOrThrow(videoColumns[7]));

            VideoItem item = new VideoItem();
            item.name = name;
            item.path = path;
            item.size = size;
            item.width = width;
            item.height = height;
            item.mimeType = mime;
            item.addTime = addTime;
            item.timeLong = timeLong;

            result.add(item);
        }
    }

    /**
     * Applies the same on-disk filter as the image and video helpers, plus a duration window
     * checked after the columns are read.
     */
    private static void addMusicItem(Cursor cursor, List<MusicItem> result) {
        String path = cursor.getString(cursor.getColumnIndexOrThrow(audioColumns[1]));

        File file = new File(path); // 排除无用文件
        if (file.exists() && file.length() > 0) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow(audioColumns[0]));
            String album = cursor.getString(cursor.getColumnIndexOrThrow(audioColumns[3]));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow(audioColumns[4]));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(audioColumns[2]));
            long addTime = cursor.getLong(cursor.getColumnIndexOrThrow(audioColumns[5]));
            long timeLong = cursor.getLong(cursor.getColumnIndexOrThrow(audioColumns[6]));
            // 过滤时长不符合的音频
            if (timeLong < 5000 || timeLong > 5 * 60 * 1000) return;

            MusicItem item = new MusicItem();
            item.name = name;
            item.path = path;
            item.album = album;
            item.artist = artist;
            item.size = size;
            item.addTime = addTime;
            item.timeLong = timeLong;

            result.add(item);
        }
    }
}
