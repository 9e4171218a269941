/*
 * Keeps one process-wide table from bridge method names, such as "hb.core.fetch", to the handler
 * class that serves each name and the plugin class that declares it. The table is filled once, in
 * the private constructor, so it is complete by the time getInstance hands out the instance.
 * Loading the class also enables JsBridgeConfig through the static block, before any instance
 * exists. Callers look entries up in the public pluginMap by the name a page sends. The entries
 * hold only Class objects, so creating handler objects is left to whoever reads the map.
 */
package cn.com.garmetra.lib.base.hybrid;

import cn.com.garmetra.lib.base.hybrid.plugin.HBBusinessPlugin;
import cn.com.garmetra.lib.base.hybrid.plugin.HBCommonPlugin;

import com.sina.news.jsbridge.JsBridgeConfig;

import java.util.concurrent.ConcurrentHashMap;

public class HybridPluginManager {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees the constructed object and its filled map.
     */
    private static volatile HybridPluginManager instance;

    /** Api映射,SchemeHandler与IPlugin
     * ConcurrentHashMap是线程安全的
     *  */
    public ConcurrentHashMap<String,PluginEntry> pluginMap = new ConcurrentHashMap<>();

    static {
        // Runs once when the class is initialized, which happens before getInstance can return
        // anything, so the bridge is enabled before the first lookup.
        JsBridgeConfig.setEnabled(true);
    }

    /**
     * The map is filled here, before the instance is assigned to the static field, so no caller
     * can observe a partly registered table.
     */
    private HybridPluginManager() {
        registerPlugins();
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from building two managers.
     */
    public static HybridPluginManager getInstance() {
        if (instance == null) {
            synchronized (HybridPluginManager.class) {
                if (instance == null) {
                    instance = new HybridPluginManager();
                }
            }
        }
        return instance;
    }

    /** 注册业务插件与公共插件 */
    private void registerPlugins() {
        // Each key is the method name a page calls; the value pairs the nested handler class with
        // its enclosing plugin class, here HBBusinessPlugin.
        pluginMap.put("hb.core.closeWindow", new PluginEntry(
                HBBusinessPlugin.CloseWindow.class,
                HBBusinessPlugin.class));

        pluginMap.put("hb.core.setNavigationBarTitle", new PluginEntry(
                HBBusinessPlugin.SetNavigationBarTitle.class,
                HBBusinessPlugin.class));

        pluginMap.put("hb.core.showModal", new PluginEntry(
                HBBusinessPlugin.ShowModal.class,
                HBBusinessPlugin.class));

        pluginMap.put("hb.core.hideLoading", new PluginEntry(
                HBBusinessPlugin.HideLoading.class,
                HBBusinessPlugin.class));

        pluginMap.put("hb.core.pageError", new PluginEntry(
                HBBusinessPlugin.PageError.class,
                HBBusinessPlugin.class));

        pluginMap.put("hb.core.pageReload", new PluginEntry(
                HBBusinessPlugin.PageReload.class,
                HBBusinessPlugin.class));
        //业务行为上报
        pluginMap.put("hb.core.logAction", new PluginEntry(
                HBBusinessPlugin.LogAction.class,
                HBBusinessPlugin.class));
        //收藏
        pluginMap.put("hb.core.favorites", new PluginEntry(
                HBBusinessPlugin.Favorites.class,
                HBBusinessPlugin.class));

        pluginMap.put("hb.core.navigateTo", new PluginEntry(
                HBBusinessPlugin.NavigateTo.class,
                HBBusinessPlugin.class));

        pluginMap.put("hb.core.updateCollectStatus", new PluginEntry(
                HBBusinessPlugin.UpdateCollectStatus.class,
                HBBusinessPlugin.class));

        pluginMap.put("", new PluginEntry(
                HBBusinessPlugin.Report.class,
                HBBusinessPlugin.class));

        pluginMap.put("", new PluginEntry(
                HBBusinessPlugin.Follow.class,
                HBBusinessPlugin.class));

        pluginMap.put("", new PluginEntry(
                HBBusinessPlugin.Share.class,
                HBBusinessPlugin.class));

        pluginMap.put("hb.bee.openCommentInput", new PluginEntry(
                HBBusinessPlugin.CommentInput.class,
                HBBusinessPlugin.class));

        pluginMap.put("hb.core.setProgress", new PluginEntry(
                HBBusinessPlugin.ShowProgressState.class,
                HBBusinessPlugin.class));

        pluginMap.put("hb.core.onRendered", new PluginEntry(
                HBBusinessPlugin.OnRender.class,
                HBBusinessPlugin.class));

        pluginMap.put("hb.core.showWVModal", new PluginEntry(
                HBBusinessPlugin.ShowWVModal.class,
                HBBusinessPlugin.class));

        // From here on the handlers come from HBCommonPlugin instead of HBBusinessPlugin.
        pluginMap.put("hb.core.showToast", new PluginEntry(
                HBCommonPlugin.ShowToast.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.fetch", new PluginEntry(
                HBCommonPlugin.Fetch.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.login", new PluginEntry(
                HBCommonPlugin.Login.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.logout", new PluginEntry(
                HBCommonPlugin.Logout.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.getNetworkType", new PluginEntry(
                HBCommonPlugin.GetNetworkType.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.getSystemInfo", new PluginEntry(
                HBCommonPlugin.GetSystemInfo.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.setStorage", new PluginEntry(
                HBCommonPlugin.SetStorage.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.getStorage", new PluginEntry(
                HBCommonPlugin.GetStorage.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.deleteStorage", new PluginEntry(
                HBCommonPlugin.DeleteStorage.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.clearStorage", new PluginEntry(
                HBCommonPlugin.ClearStorage.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.getStorageSize", new PluginEntry(
                HBCommonPlugin.GetStorageSize.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.subscribe", new PluginEntry(
                HBCommonPlugin.Subscribe.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.downloadFile", new PluginEntry(
                HBCommonPlugin.DownloadFile.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.getUserInfo", new PluginEntry(
                HBCommonPlugin.GetUserInfo.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.setClipboardData", new PluginEntry(
                HBCommonPlugin.SetClipboardData.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.getClipboardData", new PluginEntry(
                HBCommonPlugin.GetClipboardData.class,
                HBCommonPlugin.class));

        // The name "hb.core.simaLog" maps to HBCommonPlugin.LogAction, a different class from the
        // HBBusinessPlugin.LogAction registered under "hb.core.logAction".
        pluginMap.put("hb.core.simaLog", new PluginEntry(
                HBCommonPlugin.LogAction.class,
                HBCommonPlugin.class));

        pluginMap.put("hb.core.logReport", new PluginEntry(
                HBCommonPlugin.LogReport.class,
                HBCommonPlugin.class));
    }

    /**
     * Because this is a non-static inner class, each entry keeps a reference to its manager and
     * can only be built from an existing instance, as registerPlugins does.
     */
    public class PluginEntry{
        /**
         * The nested class that handles the call, for example HBCommonPlugin.Fetch for
         * "hb.core.fetch".
         */
        public Class handlerClass;
        /**
         * The class that declares handlerClass, for example HBCommonPlugin for "hb.core.fetch".
         */
        public Class pluginClass;

        public PluginEntry(Class handlerClass, Class pluginClass) {
            this.handlerClass = handlerClass;
            this.pluginClass = pluginClass;
        }
    }
}
