/*
 * Fills the FluxActionClassHouse tables once per process by calling the static loadInto(Map)
 * method of generated classes under genPackage, then indexes each entry's action class back to its
 * name. In debuggable builds or on a new app version, the list of generated class names is
 * rescanned from the package and saved to shared preferences. Otherwise the saved list is reused,
 * so ordinary launches skip the scan. Names resolve in FluxActionDispatcher, other than through
 * its default fallback, only after init has loaded them.
 */
package cn.com.garmetra.lib.base.flux;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.modal.ActionMeta;
import com.sina.modal.OnActionMeta;
import com.sn.lib.utils.PackageUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * loading auto generated action classes into cache.
 */
public class FluxActionLoader {

    public static ChangeQuickRedirect changeQuickRedirect;
    // 生成类包名
    public static String genPackage = "com.sina.flux.gen";
    // 包名分隔符
    public static String packageSeparator = ".";

    /**
     * Set only after loading and indexing finish without an exception, so a failed attempt leaves
     * it false and a later init call tries again. The synchronized init together with this flag
     * limits the work to one successful run.
     */
    private static volatile boolean initialized = false;

    public static synchronized void init(Context applicationContext) {
        if (PatchProxy.proxy(new Object[]{applicationContext},
            null,
            changeQuickRedirect,
            true,
            156,
            new Class[]{Context.class},
            Void.TYPE).isSupported) {
            return;
        }
        try {
            if (!initialized) {
                Set<String> classFiles;
                if (PackageUtils.isDebuggable(applicationContext) ||
                    PackageUtils.isNewVersion(applicationContext)) {
                    // rescan the generated classes and refresh the cached list
                    classFiles =
                        com.alibaba.android.arouter.utils.ClassUtils.getFileNameByPackageName(applicationContext, genPackage);
                    // An empty scan result is not written, so the previously cached list is kept;
                    // the version is still marked as updated below.
                    if (!classFiles.isEmpty()) {
                        applicationContext.getSharedPreferences("SP_FLUX_CACHE", Context.MODE_PRIVATE)
                            .edit()
                            .putStringSet("SP_FLUX_KEY_MAP_CACHE", classFiles)
                            .apply();
                    }
                    PackageUtils.updateVersion(applicationContext);
                } else {
                    // Copies the stored set into a new HashSet because the instance returned by
                    // getStringSet must not be modified. With no cache the set is empty and
                    // nothing is loaded.
                    Set<String> activityRoutePaths =
                        new HashSet<>(applicationContext
                            .getSharedPreferences("SP_FLUX_CACHE", Context.MODE_PRIVATE)
                            .getStringSet("SP_FLUX_KEY_MAP_CACHE", new HashSet<>()));
                    classFiles = activityRoutePaths;
                }
                for (String className : classFiles) {
                    // Prefix match: genPackage + "." + "Flux$$ActionInjectUtil" followed by any
                    // suffix qualifies, so every generated class with that prefix adds entries to
                    // the same map.
                    if (className.startsWith(genPackage + packageSeparator +
                        "Flux$$ActionInjectUtil")) {
                        Method loadActions =
                            Class.forName(className).getMethod("loadInto", Map.class);
                        if (loadActions != null) {
                            // loadInto is static, hence the null receiver; it puts
                            // name-to-ActionMeta entries into the shared map.
                            loadActions.invoke(null, FluxActionClassHouse.sActionsReverse);
                        }
                    } else if (className.startsWith(genPackage + packageSeparator +
                        "Flux$$OnActionInjectUtil")) {
                        Method loadActions =
                            Class.forName(className).getMethod("loadInto", Map.class);
                        if (loadActions != null) {
                            loadActions.invoke(null, FluxActionClassHouse.sOnActionsReverse);
                        }
                    }
                }

                indexActionTypes();
                initialized = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds sAllActionsTypeByName from both tables and drops entries whose type class is null by
     * removing them through the key-set iterator, which also removes them from the map. On-actions
     * are indexed after actions, so a class present in both ends up mapped to its on-action name.
     */
    private static void indexActionTypes() {
        if (PatchProxy
            .proxy(new Object[0], null, changeQuickRedirect, true, 157, new Class[0], Void.TYPE)
            .isSupported) {
            return;
        }
        //Constant
        {
            Set<String> allKeys = FluxActionClassHouse.sActionsReverse.keySet();
            for (Iterator<String> iterator = allKeys.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                ActionMeta actionMeta = FluxActionClassHouse.sActionsReverse.get(key);
                if (actionMeta
                    .getActionType() != null) {
                    FluxActionClassHouse.sAllActionsTypeByName
                        .put(actionMeta.getActionType(), key);
                } else {
                    iterator.remove();
                }

            }
        }
        //OnConstant
        {
            Set<String> allKeys = FluxActionClassHouse.sOnActionsReverse.keySet();
            for (Iterator<String> iterator = allKeys.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                OnActionMeta onActionMeta = FluxActionClassHouse.sOnActionsReverse.get(key);
                if (onActionMeta.getOnActionType() != null) {
                    FluxActionClassHouse.sAllActionsTypeByName.put(onActionMeta.getOnActionType(),
                        key);
                } else {
                    iterator.remove();
                }
            }
        }
    }
}
