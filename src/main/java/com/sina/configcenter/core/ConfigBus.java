/*
 * Process-wide registry that routes each configuration item to the ConfigBusiness objects
 * registered under the item's name. register files a business in a list keyed by its name, and
 * post looks up that list and calls update on each entry in registration order. Both methods take
 * the same write lock, so registration and delivery never interleave.
 */
package com.sina.configcenter.core;

import android.text.TextUtils;
import android.util.Log;

import com.sina.configcenter.base.ConfigBusiness;
import com.sina.configcenter.bean.ConfigItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConfigBus {

    private static volatile ConfigBus instance;
    private ReentrantReadWriteLock lock;
    /**
     * Maps a business name to every business registered under it; the same instance registered
     * twice appears twice and is updated twice per post.
     */
    private final Map<String, List<ConfigBusiness>> businessMap = new HashMap<>();


    public static ConfigBus getInstance() {
        if (instance == null) {
            synchronized (ConfigBus.class) {
                if (instance == null) instance = new ConfigBus();
            }
        }
        return instance;
    }

    private ConfigBus() {
        lock = new ReentrantReadWriteLock();
    }


    public void register(ConfigBusiness business) {
        if (business == null || TextUtils.isEmpty(business.getName())) return;
        try {
            lock.writeLock().lock();
            List<ConfigBusiness> value = businessMap.get(business.getName());
            if (value == null) {
                value = new ArrayList<>();
                businessMap.put(business.getName(), value);
            }
            value.add(business);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void post(ConfigItemBean item) {
        Log.d("ConfigCenter", "--ConfigBus-->post");
        if (item == null) return;
        String name = item.getItemName();
        Log.d("ConfigCenter", "--ConfigBus-->post---itemName->" + name);
        if (TextUtils.isEmpty(name)) return;
        List<ConfigBusiness> value = null;
        try {
            // The lock is held while every update, and so every onUpdate, runs on the posting
            // thread; an exception from one business ends the loop, so businesses later in the
            // list miss that item.
            lock.writeLock().lock();
            value = businessMap.get(name);
            if (value != null && value.size() > 0) {
                int size = value.size();
                for (int i = 0; i < size; i++) {
                    ConfigBusiness business = value.get(i);
                    if (business != null) {
                        Log.d("ConfigCenter", "--ConfigBus-->post---business.update->" + item);
                        business.update(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
    }

}
