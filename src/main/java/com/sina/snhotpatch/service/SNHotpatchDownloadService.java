/*
 * Background service that reads the hot-patch config item, decides whether a newer patch version
 * exists and downloads it. startSyncService sends "COMMAND_SYNC", and onHandleIntent hands
 * syncConfig to a TaskWorker. syncConfig compares versions against the stored SNHotpatchData and
 * calls downloadPatch. The download callback records each stage in that shared data through
 * HotpatchDataStore. A finished file is checked against the configured md5 before it is marked
 * finished and, for jar patches, applied through HotpatchManager.
 */
package com.sina.snhotpatch.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.common.async.worker.TaskWorker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sina.configcenter.ConfigCenter;
import com.sina.configcenter.bean.ConfigItemBean;
import com.sina.http.model.Progress;
import com.sina.http.progress.task.FileCallback;
import com.sina.http.progress.task.Task;
import com.sina.http.progress.task.TaskManager;
import com.sina.http.request.GetRequest;
import com.sina.snbaselib.FileUtils;
import com.sina.snbaselib.util.Md5Utils;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snhotpatch.HotpatchManager;
import com.sina.snhotpatch.bean.PatchInfo;
import com.sina.snhotpatch.data.HotpatchDataStore;
import com.sina.snhotpatch.data.SNHotpatchData;
import com.sina.snhotpatch.report.HotpatchStats;
import com.sina.snhotpatch.util.PatchSettings;

import java.io.File;

public class SNHotpatchDownloadService extends IntentService {

    /**
     * Runs commands off the IntentService thread, so onHandleIntent returns before the work
     * completes.
     */
    private TaskWorker worker = new TaskWorker();

    public SNHotpatchDownloadService() {
        super("SNHotpatchDownloadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Any command other than the two strings checked below is ignored.
        String command = intent.getStringExtra("cmd");
        if (TextUtils.isEmpty(command)) {
            SinaLog.error("onHandleIntent command is empty!!!");
            return;
        }
        if (command.equals("COMMAND_DOWNLOAD")) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                }
            });
            return;
        }
        if (command.equals("COMMAND_SYNC")) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    syncConfig();
                }
            });
        }
    }

    public static void startSyncService(@Nullable Context context) {
        if (context == null) {
            SinaLog.error("syncDownloadService context is null!!!");
            return;
        }

        final Intent intent = new Intent(context, SNHotpatchDownloadService.class);
        intent.putExtra("cmd", "COMMAND_SYNC");
        // startService can throw IllegalStateException when the app may not start background
        // services; both catches only log, so the sync is skipped.
        try {
            context.startService(intent);
        } catch (IllegalStateException ex) {
            SinaLog.warn("SNHotpatchDownloadService cant run on background");
        } catch (Exception ex) {
            SinaLog.warn(ex, "SNHotpatchDownloadService cant start!!!");
        }
    }


    private void syncConfig() {
        ConfigItemBean configItemBean = ConfigCenter.getInstance().getConfigItem("HotXiuFu");
        // With no config item or no data there is nothing to compare, so the stored state is left
        // as it is.
        if (configItemBean == null || configItemBean.getData() == null) {
            return;
        }
        try {
            Gson gson = new Gson();

            // Round-trips the config data through JSON with Gson to map it onto PatchInfo fields;
            // malformed data ends in the JsonSyntaxException catch.
            PatchInfo newHotpatchBean = gson.fromJson(gson.toJson(configItemBean.getData()), PatchInfo.class);
            SinaLog.debug("gson is :");
            SinaLog.debug(gson.toJson(configItemBean.getData()));
            if (newHotpatchBean == null) {
                return;
            }
            SNHotpatchData oldData = HotpatchDataStore.getInstance().getData();

            SinaLog.debug("ConfigItemBean is :");
            SinaLog.debug(configItemBean.toString());
            SinaLog.debug("config center's hotpatchBean is :");
            SinaLog.debug(newHotpatchBean.toString());
            SinaLog.debug("old SNHotpatchData is :");
            SinaLog.debug(oldData.toString());
            String oldVersion_string = oldData.getBean().version;
            // A missing stored version counts as 0, so any positive configured version is newer.
            if (TextUtils.isEmpty(oldVersion_string)) {
                oldVersion_string = "0";
            }
            if (TextUtils.isEmpty(newHotpatchBean.version)) {
                SinaLog.error("hotpatchBean.version is empty:" + newHotpatchBean.version);
                return;
            }
            // A non-numeric version such as "1.2" throws NumberFormatException, which is caught
            // below and aborts the sync.
            int old = Integer.valueOf(oldVersion_string);
            int newVersion = Integer.valueOf(newHotpatchBean.version);
            if (newVersion == 0) {
                SinaLog.error("newVersion is zero");
                return;
            }
            // Example: stored 5 and configured 5 is not newer. If the stored status is anything
            // other than finished or download error (for example -1 or md5 error), the same patch
            // is downloaded again; otherwise nothing happens.
            if (newVersion <= old) {
                SinaLog.error("old is >= new,newVersion:" + newVersion + ",oldVersion:" + old);
                if (oldData.patchStatus != SNHotpatchData.STATUS_DOWNLOAD_FINISH && oldData.patchStatus != SNHotpatchData.STATUS_DOWNLOAD_ERROR) {
                    downloadPatch(oldData);
                }
                return;
            }
            // Reset to -1 so downloadPatch does not skip the new patch as already finished; the
            // state is saved before the download starts.
            oldData.patchStatus = SNHotpatchData.STATUS_UNKNOWN;
            oldData.setBean(newHotpatchBean);
            HotpatchDataStore.getInstance().setData(oldData);
            HotpatchDataStore.getInstance().saveAsync();
            downloadPatch(oldData);
        } catch (JsonSyntaxException ex) {
            SinaLog.error(ex.getMessage());
        } catch (NumberFormatException ex) {
            SinaLog.error(ex.getMessage());
        }
    }

    private void downloadPatch(final SNHotpatchData data) {
        if (data == null) {
            SinaLog.error("bean is null!!!");
            return;
        }
        // Finished is only set after the md5 check passes, so a finished patch is never downloaded
        // twice.
        if (data.patchStatus == SNHotpatchData.STATUS_DOWNLOAD_FINISH) {
            SinaLog.error("data is download finished!,url:" + data.getBean().url);
            return;
        }
        final PatchInfo patchInfo = data.getBean();
        if (TextUtils.isEmpty(patchInfo.url)) {
            SinaLog.error("url is empty!!!");
            return;
        }
        final String downloadInfo = patchInfo.url;
        String fileName = "patch.apk";
        // isJarPatch always returns true, so the file is named "patch.jar".
        if (PatchSettings.isJarPatch()) {
            fileName = "patch.jar";
        }

        GetRequest request = new GetRequest(patchInfo.url);
        final Task task = TaskManager.getInstance().createTask(downloadInfo, request);
        // Returning here leaves the created task unstarted.
        final File dir = FileUtils.getPatchDir();
        if (dir == null) {
            SinaLog.error("FileUtils.getTemplateDirectory return null");
            return;
        }
        String patchPath = dir.getAbsolutePath();
        task.setFolder(patchPath);
        task.setFileName(fileName);
        String apkFilePath = patchPath + File.separator + fileName;

        // Patches are applied from the downloaded file whose md5 is checked on finish
        final String robustFilePath = apkFilePath;

        // The md5 check and both stored paths use this same full path, built as dir + separator +
        // file name.
        final String unzipPath = patchPath + File.separator + fileName;

        final String srcFileMd5 = data.getBean().md5;

        // This status is set in memory only; the first save happens in onStart.
        data.patchStatus = SNHotpatchData.STATUS_DOWNLOAD_BEGININIG;
        final long startTime = System.currentTimeMillis();

        // Each callback updates the shared data object, then sets and saves it so the current
        // stage survives a restart.
        task.setCallback(new FileCallback(downloadInfo) {
            @Override
            public void onFinish(File file, Progress progress) {
                finishDownload(file, progress);
            }

            @Override
            public void onStart(Progress progress) {

                SinaLog.debug("start download:" + patchInfo.url);
                data.patchStatus = SNHotpatchData.STATUS_DOWNLOAD_DOWNLOADING;
                HotpatchDataStore.getInstance().setData(data);
                HotpatchDataStore.getInstance().saveAsync();
            }

            @Override
            public void onProgress(Progress progress) {
                SinaLog.debug("start download:" + patchInfo.url + ",progress:" + progress);
                // Saves on every progress event. Each save is queued on the single-thread pool,
                // whose queue holds at most 1000 tasks and drops the rest.
                data.patchStatus = SNHotpatchData.STATUS_DOWNLOAD_PROGRAMING;
                HotpatchDataStore.getInstance().setData(data);
                HotpatchDataStore.getInstance().saveAsync();
            }

            @Override
            public void onError(Progress progress) {

                SinaLog.error("start download:" + patchInfo.url + ",error:" + progress);
                data.patchStatus = SNHotpatchData.STATUS_DOWNLOAD_ERROR;
                HotpatchDataStore.getInstance().setData(data);
                HotpatchDataStore.getInstance().saveAsync();
                // Download reports carry 1004 here, 1002 on remove and 1000 on finish. A finish is
                // followed by 1003 when the md5 cannot be computed, or 1001 when it does not
                // match.
                HotpatchStats.getInstance().reportDownload("", patchInfo.url, startTime, 1004);
            }

            @Override
            public void onRemove(Progress progress) {

                SinaLog.debug("start download:" + patchInfo.url + ",remove:" + progress);
                // Removal resets the status to -1, so a later sync with the same version downloads
                // the patch again.
                data.patchStatus = SNHotpatchData.STATUS_UNKNOWN;
                HotpatchStats.getInstance().reportDownload("", patchInfo.url, startTime, 1002);
                HotpatchDataStore.getInstance().setData(data);
                HotpatchDataStore.getInstance().saveAsync();
            }

            public void finishDownload(File file, Progress progress) {
                SinaLog.debug("start download:" + patchInfo.url + ",finish:" + progress);
                HotpatchStats.getInstance().reportDownload("", patchInfo.url, startTime, 1000);
                String remoteFileMd5 = Md5Utils.fileMd5(unzipPath);
                if (TextUtils.isEmpty(remoteFileMd5)) {
                    SinaLog.error("无法得到文件的md5,path:" + unzipPath);
                    HotpatchStats.getInstance().reportDownload("", patchInfo.url, startTime, 1003);
                    data.patchStatus = SNHotpatchData.STATUS_MD5_ERROR;
                    HotpatchDataStore.getInstance().setData(data);
                    HotpatchDataStore.getInstance().saveAsync();
                    return;
                }

                // The comparison is exact and case-sensitive, and a null configured md5 never
                // matches.
                if (!remoteFileMd5.equals(srcFileMd5)) {
                    SinaLog.error("md5校验失败,path:" + unzipPath);
                    SinaLog.error("remote file md5:" + remoteFileMd5);
                    SinaLog.error("configcenter's md5:" + data.getBean().md5);
                    HotpatchStats.getInstance().reportDownload("", patchInfo.url, startTime, 1001);
                    data.patchStatus = SNHotpatchData.STATUS_MD5_ERROR;
                    HotpatchDataStore.getInstance().setData(data);
                    HotpatchDataStore.getInstance().saveAsync();
                    return;
                }
                // The status and paths are saved before the patch is applied.
                data.patchStatus = SNHotpatchData.STATUS_DOWNLOAD_FINISH;
                data.patchPath = unzipPath;
                data.patchRobustPath = robustFilePath;
                HotpatchDataStore.getInstance().setData(data);
                HotpatchDataStore.getInstance().saveAsync();
                if (PatchSettings.isJarPatch()) {
                    HotpatchManager.getInstance().executePatch();
                }
            }
        });
        task.save();
        task.start();
    }
}
