/*
 * Process-wide map from item name to the latest ConfigItemBean stored under it. putItem and
 * removeItem ignore empty names, and getItemMap exposes the live map itself, so changes through it
 * affect what getItem returns.
 */
package com.sina.configcenter.core;

import android.text.TextUtils;

import com.sina.configcenter.bean.ConfigItemBean;

import java.util.HashMap;
import java.util.Map;

public class ConfigItemCache {

    private static volatile ConfigItemCache instance;

    /**
     * A plain HashMap with no locking of its own, so access from different threads has to be
     * coordinated by the callers.
     */
    private final Map<String, ConfigItemBean> itemMap = new HashMap<>();

    public Map<String, ConfigItemBean> getItemMap() {
        return itemMap;
    }

    public static ConfigItemCache getInstance() {
        if (instance == null) {
            synchronized (ConfigItemCache.class) {
                if (instance == null) instance = new ConfigItemCache();
            }
        }
        return instance;
    }

    private ConfigItemCache() {

    }

    public ConfigItemBean getItem(String itemName) {
        return itemMap.get(itemName);
    }

    public void putItem(ConfigItemBean item) {
        if (item == null || TextUtils.isEmpty(item.getItemName())) return;

        // Whatever the version check returns, the new item replaces any earlier one under that
        // name.
        if (hasSameVersion(item)) {
            itemMap.put(item.getItemName(), item);
        } else {
            itemMap.put(item.getItemName(), item);
        }
    }

    public void removeItem(String itemName) {
        if (TextUtils.isEmpty(itemName)) return;

        itemMap.remove(itemName);
    }

    private boolean hasSameVersion(ConfigItemBean item) {
        ConfigItemBean currentItem = getItem(item.getItemName());
        return currentItem != null && currentItem.getVer() != null && currentItem.getVer().equals(item.getVer());
    }

}
