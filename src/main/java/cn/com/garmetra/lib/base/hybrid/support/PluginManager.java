/*
 * Binds JavaScript bridge handlers to a `HybridWebView`. The constructor takes the shared plugin
 * map from `HybridPluginManager` and creates one `HBCommonPlugin` and one `HBBusinessPlugin` for
 * this view. `attachPlugins` then builds each entry's handler around the matching plugin instance
 * and registers it under the entry's key, and `detachPlugins` calls `onDetach` on both plugins.
 * The static respond helpers serialize a result into a `JsCallBackData` for a bridge callback.
 */
package cn.com.garmetra.lib.base.hybrid.support;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.hybrid.HybridPluginManager;
import cn.com.garmetra.lib.base.hybrid.HybridPluginManager.PluginEntry;
import cn.com.garmetra.lib.base.hybrid.plugin.HBBusinessPlugin;
import cn.com.garmetra.lib.base.hybrid.plugin.HBCommonPlugin;
import cn.com.garmetra.lib.base.hybrid.view.BusinessView;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;

import com.sina.hybridlib.bean.JsCallBackData;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sina.news.jsbridge.JsBridgeHandler;
import com.sn.lib.utils.GsonUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {
    private BusinessView host;
    /**
     * Handler name to `PluginEntry`; this is the same map object held by `HybridPluginManager`, so
     * entries added there are seen here.
     */
    private ConcurrentHashMap<String, PluginEntry> plugins;
    private HybridWebView webView;
    /**
     * Plugin class to the single plugin instance this manager created for it.
     */
    private ConcurrentHashMap<Class, Object> pluginInstances;
    public static String version = "1.0.0";


    public PluginManager(BusinessView businessView, HybridWebView webView) {
        this.host = businessView;
        this.plugins = HybridPluginManager.getInstance().pluginMap;
        this.webView = webView;
        pluginInstances = new ConcurrentHashMap<>();
        pluginInstances.put(HBCommonPlugin.class, new HBCommonPlugin(webView));
        pluginInstances.put(HBBusinessPlugin.class, new HBBusinessPlugin(webView, host));
    }

    public void attachPlugins() {
        if (plugins == null || plugins.size() == 0) {
            return;
        }
        for (String key : ((AbstractMap<String, PluginEntry>) plugins).keySet()) {
            // Each entry is tried on its own: a reflection failure only prints a stack trace, and
            // the loop goes on to the next key.
            try {
                PluginEntry pluginEntry = plugins.get(key);
                if (pluginEntry != null && pluginEntry.pluginClass != null) {
                    Object pluginInstance = pluginInstances.get(pluginEntry.pluginClass);
                    // The instance's class must equal the entry's plugin class exactly, so an
                    // entry naming any class other than the two created in the constructor is
                    // skipped.
                    if (pluginInstance == null || !pluginInstance.getClass().equals(pluginEntry.pluginClass)) {
                        continue;
                    }
                    // Each handler is built around the plugin instance of its declared plugin class
                    Object handler = pluginEntry.handlerClass.getDeclaredConstructor(pluginEntry.pluginClass).newInstance(pluginInstance);
                    // A handler that is not a `JsBridgeHandler` is built but never registered.
                    if (handler instanceof JsBridgeHandler) {
                        webView.registerHandler(key, (JsBridgeHandler) handler);
                    }
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void detachPlugins() {
        if (pluginInstances == null) {
            return;
        }
        if (pluginInstances.get(HBCommonPlugin.class) != null) {
            HBCommonPlugin hbCommonPlugin = (HBCommonPlugin) pluginInstances.get(HBCommonPlugin.class);
            hbCommonPlugin.onDetach();
        }
        if (pluginInstances.get(HBBusinessPlugin.class) != null) {
            HBBusinessPlugin hbBusinessPlugin = (HBBusinessPlugin) pluginInstances.get(HBBusinessPlugin.class);
            hbBusinessPlugin.onDetach();

        }

    }

    public static void respondWith(Object data, JsBridgeCallback callback) {
        // Same output as `respondWithData`: the data is wrapped with an empty error message and
        // passed to the callback as JSON.
        callback.onCallBack(GsonUtils.toJson(buildCallBackData(data, "")));
    }

    public static void respondWithData(Object data, JsBridgeCallback callback) {
        callback.onCallBack(GsonUtils.toJson(buildCallBackData(data, "")));
    }

    private static JsCallBackData buildCallBackData(Object data, String errorMsg) {
        JsCallBackData callBackData = new JsCallBackData(errorMsg);
        // `String.valueOf` turns null into "null", which is not empty, so null data stays null.
        // Only data whose string form is empty, such as "", is replaced by an empty map.
        callBackData.data = TextUtils.isEmpty(String.valueOf(data)) ? new HashMap<>() : data;
        return callBackData;
    }

}
