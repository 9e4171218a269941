/*
 * Process-wide entry point for hot patching. init stores the application context, loads the saved
 * patch data, starts the Robust patch executor when jar patching is enabled, and starts the
 * download sync service. Later calls depend on init having run with a non-null context:
 * restartDownload and the config listener do nothing without it, and executePatch does nothing
 * unless the executor was created.
 */
package com.sina.snhotpatch;

import android.content.Context;
import android.support.annotation.Nullable;

import com.meituan.robust.PatchExecutor;
import com.sina.configcenter.ConfigCenter;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snhotpatch.bean.HotpatchConfigListener;
import com.sina.snhotpatch.data.HotpatchDataStore;
import com.sina.snhotpatch.data.SNHotpatchData;
import com.sina.snhotpatch.manipulate.RobustManipulate;
import com.sina.snhotpatch.report.RobustReport;
import com.sina.snhotpatch.service.SNHotpatchDownloadService;
import com.sina.snhotpatch.util.PatchSettings;

/**
 * 热修复服务
 */

public class HotpatchManager  {
    private Context context = null;
    private boolean initialized = false;
    private SNHotpatchData patchData = new SNHotpatchData();
    private PatchExecutor patchExecutor = null;

    /**
     * The holder class delays creating the singleton until getInstance first runs, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class HotpatchManagerHolder {
        private static HotpatchManager instance = new HotpatchManager();
    }

    public static HotpatchManager getInstance() {
        return HotpatchManagerHolder.instance;
    }

    public Context getContext() {
        return context;
    }

    public void init(@Nullable Context app, boolean debuggable, String apiHost) {
        if (app == null) {
            SinaLog.error("application is null,cant run robust installer!!!");
            return;
        }
        context = app;
        // Loaded before the executor starts, since fetchPatchList reads the saved patch status.
        HotpatchDataStore.getInstance().loadSync();

        if (PatchSettings.isJarPatch()) {
            RobustManipulate manipulate = new RobustManipulate();
            RobustReport report = new RobustReport();
            patchExecutor = new PatchExecutor(context, manipulate, report);
            patchExecutor.start();
        }

        SNHotpatchDownloadService.startSyncService(context);
    }

    public void registerConfigListener() {
        ConfigCenter.getInstance().register(new HotpatchConfigListener("HotXiuFu"));
    }

    public void executePatch() {
        if (patchExecutor != null) {
            // run is called directly, so the fetch, verify and apply steps execute on the caller's
            // thread rather than on a newly started one.
            patchExecutor.run();
        }
    }

    public void restartDownload() {
        if (context != null) {
            SNHotpatchDownloadService.startSyncService(context);
        }

    }
}
