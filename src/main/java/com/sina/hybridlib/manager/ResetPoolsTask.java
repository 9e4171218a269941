/*
 * Deletes every package in every pool, wipes pool and package storage, then reloads pools, which
 * finds nothing stored and leaves the map empty.
 */
package com.sina.hybridlib.manager;

import com.sina.hybridlib.util.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResetPoolsTask implements Runnable{
    HybridFileManager manager;
    @Override
    public void run() {
        for (String key : manager.pools.keySet()) {
            try {
                List<String> pnwlist = new ArrayList<>();
                // The names are copied first because removePackages removes them from this same
                // queue.
                pnwlist.addAll(manager.pools.get(key).pkgList);
                manager.removePackages(key, pnwlist);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        manager.pools = new HashMap<>();
        PrefsUtils.clearAll();
        HybridFileManager.PoolStore.clearAll(manager.context);
        manager.loadPools();
    }
}
