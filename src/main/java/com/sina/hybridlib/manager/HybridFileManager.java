/*
 * Keeps the installed hybrid resource packages, grouped into named pools, and stores that grouping
 * in SharedPreferences. init stores the application context and the HTTP dependency and
 * initialises HybridZipManager. loadPools then rebuilds the in-memory pool map from storage and
 * drops packages whose stored record is missing or expired. updatePackage downloads packages
 * through HybridZipManager, and installPackage copies bundled ones from assets. addPackage then
 * appends the package name to its pool's queue, evicts the oldest entry when the pool is over
 * maxCount, and saves every pool. Per-package metadata is read back as JSON through PrefsUtils by
 * pool and package name, and the files live under paths built by FileUtils.
 */
package com.sina.hybridlib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sina.http.HttpManager;
import com.sina.hybridlib.CommonThreadPool;
import com.sina.hybridlib.HybridSdkConfig;
import com.sina.hybridlib.bean.HybridZipEvent;
import com.sina.hybridlib.bean.IZipRes;
import com.sina.hybridlib.bean.IZipResPatch;
import com.sina.hybridlib.util.FileUtils;
import com.sina.hybridlib.util.JsonUtils;
import com.sina.hybridlib.util.Md5Utils;
import com.sina.hybridlib.util.PrefsUtils;
import com.sina.hybridlib.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 *  Hybrid资源包管理类，管理资源包的生命周期
 *
 */
public class HybridFileManager {

    /**
     * Keyed by pool name; getPoolName returns the first pool whose queue holds a package, so a
     * name queued in two pools resolves to whichever the HashMap iterates first.
     */
    Map<String, HybridPool> pools = new HashMap<>();   // 当前正在使用的资源池 Map(HybridPool.poolName, HybridPool)
    /**
     * Static, so it is shared process-wide, and every call to init overwrites it.
     */
    public static boolean debug = false;
    Context context;

    private HttpManager httpConfig;

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
     * class initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final HybridFileManager instance = new HybridFileManager();
    }

    private HybridFileManager() {}

    public Context getContext() {
        return context;
    }

    public static HybridFileManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 初始化文件管理
     * @param httpConfig 注入的http网络请求依赖
     */
    public void init(Context context, HttpManager httpConfig, boolean debug) {
        // The singleton keeps the application context rather than the caller's, so it never holds
        // on to a short-lived context such as an Activity.
        this.context = context.getApplicationContext();
        this.httpConfig = httpConfig;
        HybridFileManager.debug = debug;
        HybridZipManager.getInstance().init(this.context, this.httpConfig);
        loadPools();
    }

    /**
     * Reads the stored set of pool names, then each pool's JSON; a pool with no stored JSON starts
     * empty with unlimited capacity. If reading the set fails, all hybrid storage is wiped; if a
     * failure happens inside the loop, the map is reset to empty and pools already loaded are
     * dropped. ResetPoolsTask calls this again after clearing storage.
     */
    final void loadPools() {
        Set<String> set = null;
        try {
            set = PoolStore.getPoolSet(context);
        } catch (Exception e) {
            e.printStackTrace();
            //读取失败时清空存储
            PoolStore.clearAll(context);
        }
        // A null set means nothing was saved or storage was just cleared, so the map is left
        // unchanged.
        if (set == null) return;
        try {
            for (String pNm : set) {
                String json = PoolStore.getPoolJson(context, pNm);
                HybridPool p = new HybridPool(pNm);
                if (!TextUtils.isEmpty(json)) {
                    p = JsonUtils.fromJson(json, HybridPool.class);
                }
                pools.put(pNm, p);
                // The pool is put into the map first because removePackages looks it up by name;
                // without that, expired packages would not be removed. The removals are not
                // written back to storage until the next savePools.
                removeExpired(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pools = new HashMap<>();
        }
    }

    /**
     * Collects packages that have no readable stored record, or whose expiry parses to a positive
     * time earlier than the current Unix time in seconds. Example: an expiry that parses to 1000
     * while now is 2000 s is released; a parsed value of 0 or less means the package never
     * expires. All collected packages are removed in one call after the loop.
     */
    private void removeExpired(HybridPool pool) {
        if (pool == null) return;
        List<String> releaseList = new ArrayList<>();
        for (String pkgNm : pool.pkgList) {
            if (TextUtils.isEmpty(pkgNm)) {
                continue;
            }
            IZipRes zipRes = getZipRes(pool.poolName, pkgNm);
            if (zipRes == null) {
                releaseList.add(pkgNm);
                continue;
            }
            if (!TextUtils.isEmpty(zipRes.getExpireTime())) {
                int expireTime = TimeUtils.parseExpireTime(zipRes.getExpireTime());
                if (expireTime > 0 && expireTime < (System.currentTimeMillis() / 1000)) {
                    releaseList.add(pkgNm);
                }
            }
        }
        removePackages(pool.poolName, releaseList);
    }

    /**
     * Writes every pool, so one call also stores any removals made earlier by removeExpired or
     * removePackages.
     */
    private void savePools() {
        PoolStore.savePoolMap(context, pools);
    }

    /**
     * Removes the downloaded zip, the unzipped folder, and the package's JSON record scoped under
     * the pool.
     */
    private void deleteLocalPackage(String poolName, String pkgName ) {
        //删除zip文件
        FileUtils.delete(FileUtils.getZipPath(context, poolName, pkgName));

        //删除解压的文件夹
        FileUtils.delete(FileUtils.getUnzipPath(context, poolName, pkgName));

        PrefsUtils.removeScopedValue(context, poolName, pkgName);
    }

    /**
     * 把激活的资源包从资源池里删除
     */
    public void removePackages(String poolName, List<String> pkgNames) {
        HybridPool pool = pools.get(poolName);
        if (pool == null) return;
        for (String pkgName : pkgNames) {
            pool.pkgList.remove(pkgName);
            deleteLocalPackage( poolName, pkgName);
        }
    }

    /**
     * If the package is already active, this first tries a patch chosen by the locally stored
     * version; for example, local version "1.2" picks patchList.get("1.2"). It falls back to a
     * full download when there is no record, no patch, or the patch fails. A package that is not
     * yet active gets a full download and is added only when downloadFullRes returns true. An
     * unknown pool is put into the map before its download, so it stays in the map even if the
     * download fails.
     */
    public void updatePackage(String poolName, IZipRes zipRes, ZipResListener callback) throws IOException {
        HybridPool pool = pools.get(poolName);
        if (pool != null) {
            if (pool.pkgList.contains(zipRes.getPkgName())) {
                boolean patchSucceed = false;
                IZipRes lastZipRes = getZipRes(poolName, zipRes.getPkgName());
                Map<String, IZipResPatch> patchList = zipRes.getPatchList();
                if (lastZipRes != null && patchList != null) {
                    try {
                        // The JSON round trip converts the map value to the patch class configured
                        // in HybridSdkConfig. Any exception only leaves patchSucceed false, so the
                        // full download still runs.
                        IZipResPatch patch = JsonUtils.fromJson(JsonUtils.toJson(patchList.get(lastZipRes.getVersion())), HybridSdkConfig.getZipResPatchClass());
                        if (patch != null) {
                            patchSucceed = HybridZipManager.getInstance().downloadPatchRes(poolName, patch, zipRes, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!patchSucceed) {
                    // The queue is not touched for an already-active package, so its place in the
                    // eviction order stays the same.
                    HybridZipManager.getInstance().downloadFullRes(poolName, zipRes, callback);
                }
            } else if (HybridZipManager.getInstance().downloadFullRes(poolName, zipRes, callback)) {
                addPackage(zipRes.getPkgName(), pool);
            }
        } else {
            pool = new HybridPool(poolName);
            pools.put(poolName, pool);
            if (HybridZipManager.getInstance().downloadFullRes(poolName, zipRes, callback))
                addPackage(zipRes.getPkgName(), pool);
        }
    }

    /**
     * Appends to the tail; when the queue grows past maxCount, the head (the oldest entry) is
     * removed and its files are deleted. Example: maxCount 2 with [a, b]; adding c gives [b, c]
     * and a's files are deleted. There is no duplicate check here, so callers check contains
     * first.
     */
    private void addPackage(String pkgName, HybridPool pool){
        if (pool == null) {
            return;
        }
        pool.pkgList.offer(pkgName);
        if (pool.pkgList.size() > pool.maxCount) {
            String release = pool.pkgList.poll();
            List<String> releaseList = new ArrayList<>();
            releaseList.add(release);
            removePackages(pool.poolName, releaseList);
        }
        savePools();
    }

    /**
     * Returns an empty string, not null, when no pool holds the name; getPackagePath then passes
     * "" on as the pool name.
     */
    public String getPoolName(String pkgName) {
        for (String key : pools.keySet()) {
            HybridPool pool = pools.get(key);
            if (pool.pkgList != null && pool.pkgList.contains(pkgName)) {
                return pool.poolName;
            }
        }
        return "";
    }

    public String getPackagePath(String pkgName){
        String poolName = getPoolName(pkgName);
        return HybridZipManager.getInstance().getResUnzipPath(poolName, pkgName);
    }

    /**
     * Returns null when there is no stored record or it cannot be parsed as the configured class;
     * removeExpired treats null as a package to release.
     */
    public IZipRes getZipRes(String poolName, String pkgName){
        String jData = PrefsUtils.getValue(poolName, pkgName);
        if(!TextUtils.isEmpty(jData)){
            try{
                return JsonUtils.fromJson(jData, HybridSdkConfig.getZipResClass());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getSpName() {
        return "hybrid_sp";
    }

    /**
     * Does nothing until init has set the context. Entries from assets hybrid/package.json are
     * installed one at a time; if one fails, it is logged and the rest continue.
     */
    public <T extends IZipRes> void loadPackageList(TypeToken<List<T>> itemTypeToken) {
        if (context == null) return;
        String json = FileUtils.readAssetAsString(context, "hybrid/package.json");
        List<T> datas = null;
        if (!TextUtils.isEmpty(json)) {
            datas = JsonUtils.fromJson(json, itemTypeToken.getType());
        }
        if (datas != null) {
            //尝试静默安装包 如果是合法的并且解压拷贝成功
            for (T data : datas) {
                if (data != null) {
                    try {
                        installPackage(data, true);
                    } catch (Exception e){
                        e.printStackTrace();
                }

            }
        }
        }
    }

    /**
     * Uses the pool that already holds the name, else the common pool. The bundled zip is copied,
     * its MD5 is checked against getResMD5 ignoring case, and the package is installed and added
     * to the pool if it is not already listed. The finally block also runs on the early returns,
     * so when postEvent is true every path that does not install posts a failed HybridZipEvent,
     * including the skips for existing versions.
     */
    private void installPackage(IZipRes data, boolean postEvent) {
        boolean isValid = false;

        try {
            String poolNm = getPoolName(data.getPkgName());
            if (TextUtils.isEmpty(poolNm)) poolNm = HybridPool.POOL_COMMON_NM;

            HybridPool existedPool = pools.get(poolNm);

            //1.检查包名版本是否存在
            String jData = PrefsUtils.getValue(poolNm, data.getPkgName());
            IZipRes zr = null;
            if (!TextUtils.isEmpty(jData)) {
                zr = JsonUtils.fromJson(jData, HybridSdkConfig.getZipResClass());
            }
            //如果是本地已存在的版本 则跳过
            if (zr != null) {
                // A result of 0 with the stored index file present, or any negative result, skips
                // the copy; a result of 0 with the index missing, or a positive result, goes on to
                // reinstall.
                int hasError = FileUtils.compareVersion(data.getVersion(), zr.getVersion());
                if ((hasError == 0)&&(new File(zr.getLocalIndexPath()).exists())) {
                    return;
                }
                if (hasError < 0) {
                    return;
                }
            }

            //asset
            InputStream inputStream = context.getAssets().open("hybrid/" + data.getPkgName() + ".zip");
            //pool dir
            String poolDir = FileUtils.getPoolDir(context, poolNm, false);
            //清除无效的下载临时文件
            File tempFile = new File(HybridZipManager.getInstance().getZipFile(poolDir, data.getPkgName()) + ".temp");
            // A leftover .temp file beside the target zip must go first; if it cannot be deleted,
            // the install is abandoned and the asset stream is closed.
            if (tempFile.exists()) {
                boolean res = tempFile.delete();
                if (!res) {
                    inputStream.close();
                    return;
                }
            }
            //安装包文件
            String zipPath;
            try {
                zipPath = HybridZipManager.getInstance().saveStreamToFile(inputStream, poolDir, data.getPkgName(), data.getResMD5());
            } finally {
                inputStream.close();
            }
            // The MD5 is recomputed from the file on disk; if it does not match, isValid stays
            // false, so nothing is installed.
            String pMd5 = Md5Utils.md5OfPathLower(zipPath);
            if (data.getResMD5().equalsIgnoreCase(pMd5)) {
                boolean res = HybridZipManager.getInstance().installRes(poolNm, data, postEvent, null);
                if (res) {
                    isValid = true;
                    try {
                        // A new pool is put into the map before addPackage so that savePools
                        // writes it as well.
                        if (existedPool == null) {
                            existedPool = new HybridPool(poolNm);
                            pools.put(existedPool.poolName, existedPool);

                            addPackage(data.getPkgName(), existedPool);
                        } else if (!existedPool.pkgList.contains(data.getPkgName())) {
                            addPackage(data.getPkgName(), existedPool);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!isValid && postEvent) {
                HybridZipEvent event = new HybridZipEvent(data);
                event.setSucceed(false);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Hybrid资源池存储(使用sharedpreferences实现)
     */
    static class PoolStore {
        /**
         * One preferences file holds the set of pool names under a fixed key and, under each
         * pool's name, that pool's JSON.
         */
        static Set<String> getPoolSet(Context context) {
            SharedPreferences sp = context.getSharedPreferences("hybrid_sp_key", Context.MODE_PRIVATE);
            return sp.getStringSet("hybrid_sp_key_poolMap", null);
        }

        static String getPoolJson(Context context, String key) {
            SharedPreferences sp = context.getSharedPreferences("hybrid_sp_key", Context.MODE_PRIVATE);
            return sp.getString(key, "");
        }

        static void savePoolMap(Context context, Map<String, HybridPool> pools) {
            SharedPreferences sp = context.getSharedPreferences("hybrid_sp_key", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            for (String pNm : pools.keySet()) {
                edit.putString(pNm, JsonUtils.toJson(pools.get(pNm)));
            }
            // The name set and the per-pool JSON go through one editor, and commit writes them
            // together and synchronously.
            edit.putStringSet("hybrid_sp_key_poolMap", pools.keySet());
            edit.commit();
        }

        /**
         * Wipes the pool file and the PrefsUtils records synchronously, then clears
         * HybridZipManager's cache on a pool thread, so this returns before the cache is cleared.
         */
        static void clearAll(Context context) {
            SharedPreferences sp = context.getSharedPreferences("hybrid_sp_key", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.clear();
            edit.commit();

            PrefsUtils.clearAll();

            CommonThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HybridZipManager.clearCache();
                }
            });
        }
    }

    /**
     * Queue order is insertion order and addPackage evicts from the head; a negative maxCount is
     * clamped to 0, so with 0 every added package is evicted at once.
     */
    static class HybridPool implements Serializable {
        public String poolName; //资源池名称
        public int maxCount;    //资源池中最大激活资源包包数量
        public ConcurrentLinkedQueue<String> pkgList;   //当前池激活的资源包名称

        public HybridPool(String poolName) {
            this(poolName, Integer.MAX_VALUE);
        }

        public HybridPool(String poolName, int maxCount) {
            this.poolName = poolName;
            this.maxCount = maxCount < 0 ? 0 : maxCount;
            pkgList = new ConcurrentLinkedQueue<>();
        }

        public static final String POOL_COMMON_NM = "COMMON_POOL";
    }
}
