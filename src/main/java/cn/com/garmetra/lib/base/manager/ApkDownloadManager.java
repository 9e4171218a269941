/*
 * Downloads an APK through the system DownloadManager and opens the installer once that download
 * completes. downloadApk falls back to a browser when there is no storage volume, no URL or no
 * network. Otherwise it removes any earlier task, registers a completion receiver and enqueues a
 * new request. The receiver matches each completed id against downloadId, calls installApk, which
 * finds the file through getDownloadedFile, and then unregisters itself. downloadId,
 * downloadManager and downloadReceiver are state of the single Holder instance, shared across
 * these calls.
 */
package cn.com.garmetra.lib.base.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.storage.AppCommonSettingsHolder;
import cn.com.garmetra.lib.base.storage.StorageDirs;

import com.common.lib.base.AutoRegisterObject;
import com.common.lib.receiver.DownloadReceiver;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.IntentUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.StorageUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ApkDownloadManager extends AutoRegisterObject {
    /**
     * When PatchProxy reports a call as supported, each method returns early, or returns the proxy
     * result, instead of running its body.
     */
    public static ChangeQuickRedirect redirect;

    private DownloadReceiver downloadReceiver;

    /**
     * Id of the task enqueued most recently; 0 before any enqueue and right after the previous
     * task is removed.
     */
    private long downloadId;
    private DownloadManager downloadManager;


    public static ApkDownloadManager getInstance() {
        return Holder.instance;
    }

    private ApkDownloadManager() {
    }

    // 注册下载完成的广播接收者
    private void registerReceiver() {
        if (PatchProxy.proxy(new Object[0], this, redirect, false, 417, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Skips registration when a receiver already exists, so repeated downloadApk calls never
        // stack receivers.
        if (downloadReceiver == null) {
            downloadReceiver = DownloadReceiver.register(AppContext.getInstance(), new DownloadReceiver.DownloadCallback() {
                public static ChangeQuickRedirect redirect;

                @Override
                public void onDownloadComplete(long id) {
                    if (PatchProxy.proxy(new Object[]{new Long(id)}, this, redirect, false, 423, new Class[]{Long.TYPE}, Void.TYPE).isSupported) {
                        return;
                    }
                    // Completions of other downloads and the invalid id -1 are ignored, so only
                    // the task this manager enqueued triggers an install.
                    if (id == downloadId && id != -1) {
                        installApk(AppContext.getContext(), id);
                        // The receiver lives for one download; the next downloadApk call registers
                        // a fresh one.
                        unregisterReceiver();
                    }
                }
            });
        }
    }

    // 取消广播接收者
    private void unregisterReceiver() {
        if (PatchProxy.proxy(new Object[0], this, redirect, false, 418, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        DownloadReceiver.unregister(AppContext.getContext(), downloadReceiver);
        // Cleared so that registerReceiver's null check lets a new receiver be created.
        downloadReceiver = null;
    }


    /**
     * 下载并安装Apk
     */
    public void downloadApk(final String title, final String fileName, final String downloadApkUrl) {
        if (PatchProxy.proxy(new Object[]{title, fileName, downloadApkUrl}, this, redirect, false, 419, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // With no storage volume, no URL or no network, the URL goes to a browser instead of the
        // download service.
        if (!StorageUtils.hasStorageVolumes() || SNTextUtils.isEmpty(downloadApkUrl) || !NetworkUtils.isNetworkAvailable()) {
            openUrl(downloadApkUrl);
            return;
        }
        // 标题为空时使用默认值
        final String title1 = title == null ? "download task" : title;
        // 判断 fileName
        final String fileName1 = fileName == null ? "sampleapp" : fileName;

        // The one-argument encode uses the platform default charset and turns spaces into '+', so
        // a name like "my app" is saved as "my+app".
        String downLoadFileName = URLEncoder.encode(fileName1);
        // The system service is fetched lazily on the first download and reused afterwards,
        // including by getDownloadedFile.
        if (downloadManager == null) {
            downloadManager = (DownloadManager) AppContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        //先移除原来的下载任务
        if (downloadId > 0) {
            // Removes the earlier task so only one APK download is pending; the check skips 0, the
            // value used when nothing is pending.
            downloadManager.remove(downloadId);
            downloadId = 0;
        }
        try {
            File dirFile = StorageDirs.getCheckApkDir();
            FileUtils.mkdirs(dirFile);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadApkUrl));
            //下载的文件保存在应用的外部文件目录下
            request.setDestinationInExternalFilesDir(AppContext.getContext(), dirFile.getAbsolutePath(), downLoadFileName)
                    //下载时，通知栏显示的标题
                    .setTitle(title1)
                    //下载时，通知栏显示的描述
                    .setDescription(" ")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    //设置文件的 MIME ,具体可查看下载文件的 mime 是什么
                    .setMimeType("application/vnd.android.package-archive");
            // The receiver is registered before enqueue, so the completion broadcast has a
            // listener however quickly the download finishes.
            registerReceiver();
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            // A failure while building or enqueuing the request is only logged; there is no
            // browser fallback on this path.
            HashMap<String, Object> params = new HashMap<>();
            params.put("exception", e);
            params.put("TAG", "ApkDownloadManager");
            LogUtils.w("catch downloadRelatedApk Exception", params);
        }
    }


    /**
     * Launches the installer for a completed download, and records its id only when startActivity
     * did not throw.
     */
    private void installApk(Context context, long id) {
        if (PatchProxy.proxy(new Object[]{context, new Long(id)}, this, redirect, false, 420, new Class[]{Context.class, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        File apkFile = getDownloadedFile(id);
        if (apkFile != null && apkFile.exists()) {
            try {
                Intent intent = new Intent();
                // NEW_TASK is required because the context passed in here is the application
                // context, not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 授予临时权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // 为Intent设置Action
                intent.setAction(Intent.ACTION_VIEW);
                IntentUtils.setFileUri(context, intent, "application/vnd.android.package-archive", apkFile, true);
                context.startActivity(intent);
                AppCommonSettingsHolder.getInstance().setDownloadApkId(id);
            } catch (Exception e) {
                LogUtils.printException(e);
                e.printStackTrace();
            }
        } else {
            // A missing file is logged with the id and the URI that the download service reports
            // for it.
            Map<String, Object> params = new HashMap<>();
            Uri uri = downloadManager.getUriForDownloadedFile(id);
            params.put("downloadId", id);
            params.put("downloadUri", uri);
            LogUtils.w("ApkDownloadManager : local apk path is empty!!!", params);
        }
    }


    /**
     * 使用浏览器打开一个网页
     *
     * @param url 网址
     */
    public void openUrl(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, redirect, false, 421, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Parse or start failures, for example no app able to handle the URI, are caught and
            // printed, so callers never see them.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInit() {

    }

    /**
     * Returns null for id -1, for a download not in the successful state, or when the stored local
     * URI is empty.
     */
    public File getDownloadedFile(long downloadId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Long(downloadId)}, this, redirect, false, 422, new Class[]{Long.TYPE}, File.class);
        if (proxyResult.isSupported) {
            return (File) proxyResult.result;
        }
        File result = null;

        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // Filtering by STATUS_SUCCESSFUL makes pending or failed downloads yield no row, and
            // so null.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloadManager.query(query);
            if (cur != null) {
                try {
                    if (cur.moveToFirst()) {
                        int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String uriString = cur.getString(columnIndex);
                        if (!StringUtils.isEmpty(uriString)) {
                            result = new File(Uri.parse(uriString).getPath());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.printException(e);
                    e.printStackTrace();
                } finally {
                    try {
                        // Closed in finally, so the cursor is released on both the normal path and
                        // the exception path.
                        cur.close();
                    } catch (Exception e) {
                        LogUtils.printException(e);
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }


    // 静态内部类实现单例，在首次访问时才创建实例
    private static class Holder {
        /**
         * Class initialization creates the instance once, on first use of getInstance, with thread
         * safety provided by the JVM.
         */
        public static final ApkDownloadManager instance = new ApkDownloadManager();
    }
}
