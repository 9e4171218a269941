/*
 * Downloads images by URL into a disk LRU cache and decodes cached images into bitmaps, as a
 * routed image service. downloadImage builds a task key by adding a download flag to the URL, then
 * reuses or creates a GET task for the plain URL. When the task finishes, it hands the temporary
 * file to cacheFile, which copies it into the cache under a hash of the URL and deletes it.
 * Progress, completion and errors are dispatched as OnDownloadImageAction events that carry the
 * caller's tag. loadBitmap reads the same cache under the class lock that also guards cache writes
 * and task setup.
 */
package cn.com.garmetra.service.system.manager;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.garmetra.lib.base.action.on.OnDownloadImageAction;
import cn.com.garmetra.lib.base.bean.on.OnDownloadImageBean;
import cn.com.garmetra.lib.base.service.IImageService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.lib.config.AppConfig;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.http.progress.task.FileCallback;
import com.sina.http.progress.task.Task;
import com.sina.http.progress.task.TaskManager;
import com.sina.http.model.Progress;
import com.sina.http.request.GetRequest;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.core.service.result.ServiceResult;
import com.sn.lib.utils.BitmapUtils;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.HashUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.cache.DiskLruCache;
import com.sn.lib.utils.url.UrlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

@Route(path = "/system_service/image.sv")
public class ImageBrowserManager extends BaseService implements IImageService {

    /**
     * Null when opening the cache failed. Each cache method then hits a NullPointerException that
     * its own catch absorbs, so reads return null and writes are dropped.
     */
    private DiskLruCache diskCache;
    /**
     * Screen size, used as decode bounds only when a full-size decode fails.
     */
    private int maxWidth;
    private int maxHeight;

    public ImageBrowserManager() {
        maxWidth = AppConfig.getScreenWidth();
        maxHeight = AppConfig.getScreenHeight();
        try {
            // 40 * 1024 * 1024 = 41,943,040 bytes. With version 1 and one value per key, each
            // entry is a single file at index 0.
            final int maxCacheSize = 40 * 1024 * 1024;
            diskCache = DiskLruCache.open(new File(StorageDirs.getBigImagePath()), 1, 1, maxCacheSize);
        }catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupService(Context context) {

    }

    /**
     * Hashes the URL exactly as given, so the same image under a different query string gets a
     * separate entry.
     */
    public String toCacheKey(String url) {
        return HashUtils.hash(url);
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void deleteImage(String url) {
        try {
            diskCache.remove(toCacheKey(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the raw URL and hashes it itself. An exception at any step aborts the editor, if one
     * was obtained, so a partial file is not committed.
     */
    public void writeCache(String key, InputStream source) {
        DiskLruCache.Editor editor = null;
        if (source == null) {
            return;
        }
        try {
            editor = diskCache.edit(toCacheKey(key));
            FileUtils.copy(source, editor.getFile(0));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The class lock orders this write against cache lookups in loadBitmap and task setup in
     * downloadImage. The downloaded file is deleted after the copy even if the cache write failed.
     */
    public void cacheFile(String url, File file) {
        if (file == null || !file.exists()) {
            //图片文件可能在磁盘中，也可能没下载下来，这里对此不特别处理
            return;
        }
        synchronized(ImageBrowserManager.class) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the file disappears between the exists check and the open, nothing is cached
                // and the file is left alone.
                return;
            }
            writeCache(url, fileInputStream);
            FileUtils.delete(file);
        }
    }

    @Override
    public Bitmap loadBitmap(String url) {
        try {
            Bitmap returnBitmap = null;
            DiskLruCache.Snapshot snapshot = null;
            try {
                synchronized (ImageBrowserManager.class) {
                    // Only the lookup is locked; decoding runs outside the lock so a slow decode
                    // does not block cache writes.
                    snapshot = diskCache.get(toCacheKey(url));
                }
                if (snapshot != null) {
                    File imagefile = snapshot.getFile(0);
                    //从本地加载图片
                    try {
                        returnBitmap = BitmapUtils.decodeFile(imagefile.getAbsolutePath());
                    } catch (Exception | OutOfMemoryError e1) {
                        // A failed full-size decode is retried within screen bounds. An Exception
                        // from this second decode falls to the outer catch, and the method returns
                        // null.
                        returnBitmap = BitmapUtils.decodeFile(imagefile.getAbsolutePath(), maxWidth, maxHeight);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return returnBitmap;
        }
        finally {

        }
    }

    @Override
    public void downloadImage(String tag, String imageUrl) {
        // A URL that fails to parse leaves uri null and is treated as having no query.
        UrlParser uri = null;
        try {
            uri = new UrlParser(imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder downloadUrlBuilder = new StringBuilder(imageUrl);
        Map<String, String> params = uri == null ? null : uri.getParams();
        if (params == null || params.isEmpty()) {
            downloadUrlBuilder.append("?");
            downloadUrlBuilder.append("flag=download");
        } else {
            downloadUrlBuilder.append("&");
            downloadUrlBuilder.append("flag=download");
        }
        String downLoadUrl = downloadUrlBuilder.toString();
        // The temporary file is named with the same hash that writeCache later uses as the cache
        // key.
        String filePath = toCacheKey(imageUrl);
        final String url = imageUrl;

        final File file = StorageDirs.getCacheFile("temp");
        // Without a cache folder, the failure is dispatched to the caller's tag at 0 percent and
        // nothing is downloaded.
        if (file == null) {
            ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
            error.setMessage("can not get cache dir");
            OnDownloadImageBean bean = new OnDownloadImageBean();
            bean.setImageUrl(imageUrl);
            bean.setPercent(0f);

            OnDownloadImageAction action = new OnDownloadImageAction(tag, bean);
            action.setError(error);
            ServiceRegistry.getInstance().dispatch(action);

            LogUtils.debug("download image error" + "\n" + "errorMsg : " + (error == null ? "empty msg" : error.getMessage()) + "\n"+"imageUrl : "+imageUrl);

            return;
        }
        final String fileName = downLoadUrl;
        String path = file.getAbsolutePath();
        Task task = null;
        // Under the class lock, an existing task for this key is reused, and the callback
        // registered under the key is removed so that only the one added below receives events.
        // Otherwise a new GET for the unflagged imageUrl is created, writing into the temp folder.
        synchronized (ImageBrowserManager.class) {
            task = TaskManager.getInstance().getTask(fileName);
            if (task != null) {
                task.unregister(fileName);
            } else {
                final GetRequest<File> request = new GetRequest<>(imageUrl);
                task = TaskManager.getInstance().createTask(fileName, request).setFolder(path).setFilePath(filePath);
            }
        }
        final Task taskFinal = task;
        taskFinal.register(new FileCallback(fileName) {
            @Override
            public void onStart(Progress progress) {

            }

            @Override
            public void onProgress(Progress progress) {
                // Example: 512 of 2048 bytes gives 25. The int cast truncates, so 99.9 reports 99,
                // and an unknown total reports 0.
                float percent = progress.totalSize <= 0 ? 0f : (int) ((progress.currentSize * 1.0f / progress.totalSize * 100));
                OnDownloadImageBean bean = new OnDownloadImageBean();
                bean.setImageUrl(progress.url);
                bean.setPercent(percent);
                OnDownloadImageAction action = new OnDownloadImageAction(tag, bean);
                ServiceRegistry.getInstance().dispatch(action);
            }

            @Override
            public void onFinish(File s, Progress progress) {
                handleFile(s, progress);
            }

            @Override
            public void onError(Progress progress) {
                // Drop the failed task so the next downloadImage creates a fresh one instead of
                // reusing it.
                TaskManager.getInstance().removeTask(fileName);
                taskFinal.unregister(fileName);
                float percent = progress.totalSize <= 0 ? 0f : (int) ((progress.currentSize * 1.0f / progress.totalSize * 100));
                ServiceResult.ErrorInfo error = new ServiceResult.ErrorInfo();
                if (progress.exception == null) {
                    error.setMessage("download image error");
                } else {
                    progress.exception.printStackTrace();
                    // The exception's message, which may be null, becomes the error text.
                    error.setMessage(progress.exception.getMessage());
                }
                OnDownloadImageBean bean = new OnDownloadImageBean();
                bean.setImageUrl(progress.url);
                bean.setPercent(percent);

                OnDownloadImageAction action = new OnDownloadImageAction(tag, bean);
                action.setError(error);
                ServiceRegistry.getInstance().dispatch(action);
                LogUtils.debug( "download image error" + "\n"
                        + "errorMsg : " + (error == null ? "empty msg" : error.getMessage()) +"\n"
                        + "imageUrl : " + (progress == null ? "empty url" : progress.url));
            }

            public void handleFile(File s, Progress progress) {
                // Detaches first, then caches and deletes the downloaded file, then dispatches 101
                // percent. That value lies above the progress values, which top out at 100.
                taskFinal.unregister(fileName);
                cacheFile(url, s);
                OnDownloadImageBean bean = new OnDownloadImageBean();
                bean.setImageUrl(url);
                bean.setPercent(101f);

                OnDownloadImageAction action = new OnDownloadImageAction(tag, bean);
                ServiceRegistry.getInstance().dispatch(action);
            }

            @Override
            public void onRemove(Progress progress) {
                // Removing the task only detaches this callback; no event is dispatched.
                taskFinal.unregister(fileName);
            }
        });

        // New and reused tasks are both started here, after the callback is registered, so the
        // first events reach it.
        taskFinal.save().start();
    }
}
