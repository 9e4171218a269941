/*
 * Decides which listed packages need updating and runs each update one at a time on a background
 * thread. updateAll skips packages whose MD5 matches the locally stored record and queues the rest
 * on a shared serial executor. Each queued task calls updatePackage, which re-checks the local
 * index file and then hands off to HybridFileManager.updatePackage. Failures are posted as failed
 * HybridZipEvents on the default EventBus, while UpdateCallback receives the whole list
 * synchronously.
 */
package com.sina.hybridlib.manager;

import android.text.TextUtils;
import android.util.Log;

import com.sina.hybridlib.HybridSdkConfig;
import com.sina.hybridlib.bean.HybridZipEvent;
import com.sina.hybridlib.bean.IZipRes;
import com.sina.hybridlib.util.JsonUtils;
import com.sina.hybridlib.util.PrefsUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 压缩包更新管理类
 *
 */

public class PackageUpdater {
    /**
     * Double-checked locking; volatile ensures other threads see the instance fully constructed.
     */
    private static volatile PackageUpdater instance;
    private PackageUpdater() {
    }
    public static PackageUpdater getInstance() {
        if (instance == null) {
            synchronized (PackageUpdater.class) {
                if (instance == null) {
                    instance = new PackageUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * 检查所有压缩包更新
     */
    public void updateAll(final boolean isForce, final List<? extends IZipRes> packages, final String poolName, final UpdateCallback callback) {
        if (packages != null) {
            try {
                updatePackages(isForce, packages, poolName, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updatePackages(final boolean isForce, final List<? extends IZipRes> packages, final String poolName, final UpdateCallback callback) {
        if (packages != null) {

            Map<String, String> localMap = PrefsUtils.getAll();
            boolean needCallback = false;
            // The callback flag starts true when there is no local map or its entry count differs
            // from the list size. Example: 3 packages and 2 stored records fire the callback even
            // if every MD5 matches.
            if (localMap == null || (localMap != null && localMap.keySet().size() != packages.size())) {
                needCallback = true;
            }

            // One shared executor is used for every call. Updates run one at a time in the order
            // they were queued.
            SerialExecutor serialExecutor = SerialExecutor.shared;

            for (final IZipRes data : packages) {
                if (data != null && localMap != null && localMap.containsKey(data.getPkgName())) {
                    IZipRes localZipRes = JsonUtils.fromJson(localMap.get(data.getPkgName()), HybridSdkConfig.getZipResClass());
                    // A package with a null MD5 is never skipped here; updatePackage then ends
                    // early because the MD5 is empty.
                    if (data.getResMD5() != null && data.getResMD5().equals(localZipRes.getResMD5())) {
                        // MD5相同则不进行更新
                        continue;
                    }
                }
                needCallback = true;
                serialExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        updatePackage(poolName, data, true);
                    }
                });
            }
            // This runs on the caller's thread as soon as the tasks are queued, so it does not
            // mean the downloads have finished.
            if (needCallback == true) {
                if (callback != null) {
                    callback.onUpdated(packages);
                }
            }
        }
    }

    /**
     * 检查单个压缩包更新
     */
    final void updatePackage(String poolName, IZipRes zipRes, boolean isForce) {
        // poolName is used only to look up the local copy, and the update itself always goes to
        // the common pool. With isForce true, every early return except for an
        // already-installed package posts a failed event.
        boolean succeed = false;
        try {
            if (zipRes == null || TextUtils.isEmpty(zipRes.getPkgName()) || TextUtils.isEmpty(zipRes.getResMD5())
                    || TextUtils.isEmpty(zipRes.getDownloadUrl())) {
                return;
            }

            //版本包名
            String pkgName = zipRes.getPkgName();
            //本地包信息
            String localData = PrefsUtils.getValue(poolName, pkgName);
            //本地文件夹路径
            String localPath = HybridFileManager.getInstance().getPackagePath(pkgName);

            IZipRes localZipRes = JsonUtils.fromJson(localData, HybridSdkConfig.getZipResClass());
            // A matching MD5 alone is not enough: the stored index path must be non-empty and must
            // exist on disk, otherwise the package is fetched again.
            if (localZipRes != null && zipRes.getResMD5().equals(localZipRes.getResMD5()) && !TextUtils.isEmpty(localZipRes.getLocalIndexPath())) {
                File localIndex = new File(localZipRes.getLocalIndexPath());
                if (localIndex.exists()) {
                    Log.d("ConfigInfoManager", "本地 " + localPath + " 已经存在该模版(" + zipRes.getVersion() + ")：" + pkgName);
                    succeed = true;
                    return;
                }
            }

            try {
                HybridFileManager.getInstance().updatePackage(HybridFileManager.HybridPool.POOL_COMMON_NM, zipRes, HybridSdkConfig.getCallback());
                // This only means no exception was thrown; the download's own outcome goes to the
                // callback passed from HybridSdkConfig.
                succeed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (!succeed && isForce) {
                HybridZipEvent event = new HybridZipEvent(zipRes);
                event.setSucceed(false);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        }
    }


    /**
     * 检查更新回调
     */
    public interface UpdateCallback {
        void onUpdated(List<? extends IZipRes> packages);
    }

    /**
     * 串行执行
     */
    private static class SerialExecutor implements Executor {
        public static SerialExecutor shared = new SerialExecutor();
        /**
         * Each task is wrapped so that when it ends, normally or by throwing, the next one is
         * handed to the single worker thread; active stays non-null while a task is dispatched.
         */
        final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();
        private Executor executor = Executors.newSingleThreadExecutor();
        Runnable active;

        @Override
        public synchronized void execute(final Runnable task) {
            queue.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Scheduling starts only when idle; otherwise the running task's finally picks up the
            // new one.
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Sets active back to null when the queue is empty, so the next execute starts a new run.
         * It shares execute's lock, so a finishing task and a newly arriving one cannot both
         * dispatch.
         */
        protected synchronized void scheduleNext() {
            if ((active = queue.poll()) != null) {
                executor.execute(active);
            }
        }
    }
}
