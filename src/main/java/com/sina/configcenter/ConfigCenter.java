package com.sina.configcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.configcenter.base.ConfigBusiness;
import com.sina.configcenter.bean.ConfigItemBean;
import com.sina.configcenter.bean.ConfigModBean;
import com.sina.configcenter.constant.ConfigConstants;
import com.sina.configcenter.core.ConfigBus;
import com.sina.configcenter.core.ConfigItemCache;
import com.sina.configcenter.core.ConfigLoader;
import com.sina.configcenter.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置中心入口。init 读入上次保存的配置项；requestAllConfig 拉取配置，结果经 ConfigPoster 回到 updateMods，
 * 每个配置项再由 ConfigBus 分发给按名字注册的业务。
 */
public class ConfigCenter {

    private static final String STORE_NAME = "sn_config_center";
    private static final String KEY_ITEMS = "config_items";
    private static final String KEY_MODS = "config_mod_versions";
    private static final String KEY_BOOTED = "config_center_booted";

    private static volatile ConfigCenter instance;

    public Context context;
    public ConfigCenterBuilder config;

    private PreferenceStore store;
    private final Gson gson = new Gson();
    /**
     * Version of each module last received, sent with the next request so the server can skip
     * unchanged modules.
     */
    private final Map<String, String> modVersions = new LinkedHashMap<>();

    private ConfigCenter() {
    }

    public static ConfigCenter getInstance() {
        if (instance == null) {
            synchronized (ConfigCenter.class) {
                if (instance == null) instance = new ConfigCenter();
            }
        }
        return instance;
    }

    /**
     * Loads the saved items into ConfigItemCache. The first run of the app (no boot mark in
     * commonSettings) sets ConfigConstants.isFirstBoot, so a failed first request falls back to
     * the bundled localConfigCenter.json.
     */
    public void init(Context context, ConfigCenterBuilder builder, SharedPreferences commonSettings) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.config = builder;
        store = new PreferenceStore(this.context, STORE_NAME);

        if (commonSettings != null) {
            ConfigConstants.isFirstBoot = !commonSettings.getBoolean(KEY_BOOTED, false);
            commonSettings.edit().putBoolean(KEY_BOOTED, true).apply();
        }

        List<ConfigItemBean> items = readList(store.getString(KEY_ITEMS), new TypeToken<List<ConfigItemBean>>() {});
        for (ConfigItemBean item : items) {
            ConfigItemCache.getInstance().putItem(item);
        }
        if (commonSettings == null) {
            ConfigConstants.isFirstBoot = items.isEmpty();
        }
        Map<String, String> versions = null;
        try {
            versions = gson.fromJson(store.getString(KEY_MODS), new TypeToken<Map<String, String>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (versions != null) {
            modVersions.putAll(versions);
        }
    }

    /**
     * A business registered after its item is known receives that item at once.
     */
    public void register(ConfigBusiness business) {
        if (business == null) return;
        ConfigBus.getInstance().register(business);
        ConfigItemBean item = ConfigItemCache.getInstance().getItem(business.getName());
        if (item != null) {
            business.update(item);
        }
    }

    public ConfigItemBean getConfigItem(String itemName) {
        if (TextUtils.isEmpty(itemName)) return null;
        return ConfigItemCache.getInstance().getItem(itemName);
    }

    /**
     * refresh asks for every module again; otherwise the known module versions are sent so only
     * changed modules come back. The request string is a JSON array of {"mod","ver"} objects.
     */
    public void requestAllConfig(boolean refresh) {
        List<Map<String, String>> mods = new ArrayList<>();
        if (!refresh) {
            synchronized (modVersions) {
                for (Map.Entry<String, String> entry : modVersions.entrySet()) {
                    Map<String, String> mod = new LinkedHashMap<>();
                    mod.put("mod", entry.getKey());
                    mod.put("ver", entry.getValue());
                    mods.add(mod);
                }
            }
        }
        String request = gson.toJson(mods);
        Log.d("ConfigCenter", "--requestAllConfig-->" + request);
        ConfigLoader.pull(request);
    }

    /**
     * 热启动回到前台时增量更新配置
     */
    public void onHotStartToForeground() {
        requestAllConfig(false);
    }

    /**
     * Caches and dispatches every item of the modules, and records each module's version.
     */
    public void updateMods(List<ConfigModBean> mods) {
        if (mods == null) return;
        for (ConfigModBean mod : mods) {
            if (mod == null) continue;
            for (ConfigItemBean item : mod.getItems()) {
                ConfigItemCache.getInstance().putItem(item);
                ConfigBus.getInstance().post(item);
            }
            if (!TextUtils.isEmpty(mod.getMod())) {
                synchronized (modVersions) {
                    modVersions.put(mod.getMod(), mod.getVer());
                }
            }
        }
        if (store != null) {
            synchronized (modVersions) {
                store.putString(KEY_MODS, gson.toJson(modVersions));
            }
        }
    }

    /**
     * Saves the items so the next start has them before any request returns.
     */
    public void saveItems(List<ConfigItemBean> items) {
        if (items == null || store == null) return;
        store.putString(KEY_ITEMS, gson.toJson(items));
    }

    private <T> List<T> readList(String json, TypeToken<List<T>> type) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<T> list = gson.fromJson(json, type.getType());
            return list == null ? new ArrayList<T>() : list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
