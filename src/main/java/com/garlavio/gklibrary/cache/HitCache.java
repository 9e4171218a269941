/*
 * Holds per-id hit results for the gk and qe kinds in memory and mirrors them into CacheStore.
 * loadFromCache restores the saved maps and publishes them. The update methods merge a server
 * response into the saved JSON, drop requested ids the server no longer returned, and sort each
 * hit by its sysconf "launch" value into the available, deferred or launch-only maps, notifying
 * GkManager along the way. The drain methods later move deferred hits into the available maps, and
 * getGkHit reads only the available map.
 */
package com.garlavio.gklibrary.cache;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.bean.QEItemBean;
import com.garlavio.gklibrary.manager.GkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HitCache {

    private volatile static HitCache instance;

    private HitCache() {}

    /**
     * Double-checked locking with a volatile field, so a single instance is shared across threads.
     */
    public static HitCache getInstance(){
        if (instance == null){
            synchronized (HitCache.class){
                if (instance == null){
                    instance = new HitCache();
                }
            }
        }
        return instance;
    }

    /**
     * gkHits and qeHits hold the maps restored by loadFromCache; gkLatest and qeLatest hold the
     * hits of the last response merged into the persisted cache.
     */
    private Map<String, GkItemBean.HitRes> gkHits = new ConcurrentHashMap<>();
    private Map<String, QEItemBean.HitRes> qeHits = new ConcurrentHashMap<>();
    private Map<String, GkItemBean.HitRes> gkLatest = new ConcurrentHashMap<>();
    private Map<String, QEItemBean.HitRes> qeLatest = new ConcurrentHashMap<>();

    /**
     * Hits getGkHit can return: restored hits, hits with launch "0", with any other or no launch
     * value, and drained deferred hits.
     */
    private Map<String, GkItemBean.HitRes> gkAvailable = new ConcurrentHashMap<>();
    private Map<String, QEItemBean.HitRes> qeAvailable = new ConcurrentHashMap<>();

    /**
     * Hits with launch "2", held back until drainGkDeferred or drainQeDeferred moves them into the
     * available maps.
     */
    private Map<String, GkItemBean.HitRes> gkDeferred = new ConcurrentHashMap<>();
    private Map<String, QEItemBean.HitRes> qeDeferred = new ConcurrentHashMap<>();

    /**
     * Hits with launch "1"; this class stores them here but never publishes them or makes them
     * available.
     */
    private Map<String, GkItemBean.HitRes> gkLaunchOnly = new ConcurrentHashMap<>();
    private Map<String, QEItemBean.HitRes> qeLaunchOnly = new ConcurrentHashMap<>();

    /**
     * Replaces gkHits/qeHits and the available maps with the saved maps, then passes them through
     * update with updateCache false. That call skips all cache writes and launch sorting and only
     * notifies GkManager for each hit that has a sysconf, so restored hits are available whatever
     * their launch type.
     */
    public void loadFromCache(){

        String gkData = CacheStore.getGkData();
        if (!TextUtils.isEmpty(gkData)){
            TypeToken<Map<String, GkItemBean.HitRes>> typeToken = new TypeToken<Map<String, GkItemBean.HitRes>>(){};
            // The TypeToken makes the values HitRes objects; JSON that fails to parse makes Gson
            // throw, and nothing here catches it.
            Map<String, GkItemBean.HitRes> map = com.sina.okhttp.mediatype.JsonHelper.getGson().fromJson(gkData, typeToken.getType());
            gkHits.clear();
            gkHits.putAll(map);

            gkAvailable.clear();
            gkAvailable.putAll(map);

            updateGkHits(false, map, false);
        }

        String qeData = CacheStore.getQeData();
        if (!TextUtils.isEmpty(qeData)){
            TypeToken<Map<String, QEItemBean.HitRes>> typeToken = new TypeToken<Map<String, QEItemBean.HitRes>>(){};
            Map<String, QEItemBean.HitRes> map = com.sina.okhttp.mediatype.JsonHelper.getGson().fromJson(qeData, typeToken.getType());
            qeHits.clear();
            qeHits.putAll(map);

            qeAvailable.clear();
            qeAvailable.putAll(map);

            updateQeHits(false, map, false);
        }
    }

    public void updateGkHits(boolean updateCache, Map<String, GkItemBean.HitRes> hits, boolean requestCache){
        updateGkHitsWithIds(updateCache, hits, requestCache, null);
    }

    public void updateQeHits(boolean updateCache, Map<String, QEItemBean.HitRes> hits, boolean requestCache){
        updateQeHitsWithIds(updateCache, hits, requestCache, null);
    }

    /**
     * Handles both restored and fresh hits. requestCache saves the returned keys as the id list;
     * updateCache merges the hits into the persisted JSON, prunes requested ids missing from the
     * response, then sorts each hit by launch type. With updateCache false only notifications
     * happen, and requestCache alone also clears the launch-only and deferred maps. A null or
     * empty hits map returns at once, so a response with no hits prunes nothing.
     */
    public void updateGkHitsWithIds(boolean updateCache, Map<String, GkItemBean.HitRes> hits, boolean requestCache, List<String> ids){
        if (hits == null || hits.isEmpty())return;

        if (requestCache){
            List<String> gkIds = new ArrayList<>();
            for (String key : hits.keySet()){
                gkIds.add(key);
            }
            String gkIdsStr = com.sina.okhttp.mediatype.JsonHelper.getGson().toJson(gkIds);
            CacheStore.saveGkIds(gkIdsStr);
        }

        if (updateCache){
            try {
                String cacheData = CacheStore.getGkData();
                if (TextUtils.isEmpty(cacheData)){
                    cacheData = com.sina.okhttp.mediatype.JsonHelper.getGson().toJson(hits);
                } else {
                    // Parsed as a raw Map; the saved entries are only written back as JSON here,
                    // never read as HitRes.
                    Map<String, GkItemBean.HitRes> cacheHits = com.sina.okhttp.mediatype.JsonHelper.getGson().fromJson(cacheData, Map.class);
                    if (cacheHits != null && !cacheHits.isEmpty()){
                        // Pruning needs more ids requested than returned. With ids [a,b,c] and
                        // hits {a}, a is removed from ids, leaving [b,c]. Each of those found in
                        // the saved map is deleted from it and reported to GkManager with a null
                        // hit, and is also removed from the available and deferred maps. If ids
                        // and hits have the same size, nothing is pruned, even when their keys
                        // differ.
                        if (ids != null && !ids.isEmpty() && ids.size() > hits.size()){
                            Set<String> keys = hits.keySet();
                            for (String key : keys){
                                // This removes entries from the caller's list, so the request's
                                // own ids field shrinks too.
                                if (ids.contains(key))ids.remove(key);
                            }
                            if (ids.size() > 0){
                                for (int i = 0; i < ids.size(); i++){
                                    if (cacheHits.containsKey(ids.get(i))){
                                        cacheHits.remove(ids.get(i));

                                        GkManager.getInstance().notifyGkHit(ids.get(i), null);
                                    }
                                    if (gkAvailable.containsKey(ids.get(i))){
                                        gkAvailable.remove(ids.get(i));
                                    }
                                    if (gkDeferred.containsKey(ids.get(i))){
                                        gkDeferred.remove(ids.get(i));
                                    }
                                }
                            }
                        }
                        // New hits overwrite saved entries with the same id; saved ids that are
                        // neither in hits nor pruned stay cached.
                        Set<String> keys = hits.keySet();
                        for (String key : keys){
                            cacheHits.put(key, hits.get(key));
                        }
                        cacheData = com.sina.okhttp.mediatype.JsonHelper.getGson().toJson(cacheHits);
                    } else {
                        cacheData = com.sina.okhttp.mediatype.JsonHelper.getGson().toJson(hits);
                    }
                }
                CacheStore.saveGkData(cacheData);
            } catch (Exception e){
                e.printStackTrace();
                CacheStore.saveGkData(com.sina.okhttp.mediatype.JsonHelper.getGson().toJson(hits));
            }
            // gkLatest mirrors only this response, not the merged cache.
            gkLatest.clear();
            gkLatest.putAll(hits);
        } else if (requestCache){
            gkLaunchOnly.clear();
            gkDeferred.clear();
        }

        Set<String> keys = hits.keySet();
        for (String key : keys){
            GkItemBean.HitRes res = hits.get(key);
            // Entries without a response or sysconf are neither notified nor sorted.
            if (res != null && res.response != null && res.response.sysconf != null){
                // With updateCache false the hit is only notified; loadFromCache has already put
                // it into gkAvailable.
                if (!updateCache){
                    GkManager.getInstance().notifyGkHit(key, res);
                    continue;
                }

                // Launch values are compared as strings: "2" defers the hit, "1" stores it as
                // launch-only without notifying, and "0", any other value or a missing value makes
                // it available and notifies at once. For example, sysconf {launch: "1"} leaves
                // what getGkHit returns for that id unchanged by this response.
                String launchType = res.response.sysconf.get("launch");
                if (!TextUtils.isEmpty(launchType)){
                    if (String.valueOf(2).equals(launchType)){
                        gkDeferred.put(key, res);
                    } else if (String.valueOf(1).equals(launchType)){
                        if (updateCache)gkLaunchOnly.put(key, res);
                    } else if (String.valueOf(0).equals(launchType)){
                        gkAvailable.put(key, res);
                        GkManager.getInstance().notifyGkHit(key, res);
                    } else {
                        gkAvailable.put(key, res);
                        GkManager.getInstance().notifyGkHit(key, res);
                    }
                } else {
                    gkAvailable.put(key, res);
                    GkManager.getInstance().notifyGkHit(key, res);
                }
            }
        }
    }

    /**
     * Same steps as updateGkHitsWithIds, using the qe maps, CacheStore's qe keys and notifyQeHit.
     * An entry is kept only if hitresp and sysconf are non-null, its launch type is read from its
     * own sysconf, and each kept entry gets its id set to the map key.
     */
    public void updateQeHitsWithIds(boolean updateCache, Map<String, QEItemBean.HitRes> hits, boolean requestCache, List<String> ids){
        if (hits == null || hits.isEmpty())return;

        if (requestCache){
            List<String> qeIds = new ArrayList<>();
            for (String key : hits.keySet()){
                qeIds.add(key);
            }
            String qeIdsStr = com.sina.okhttp.mediatype.JsonHelper.getGson().toJson(qeIds);
            CacheStore.saveQeIds(qeIdsStr);
        }

        if (updateCache){
            try {
                String cacheData = CacheStore.getQeData();
                if (TextUtils.isEmpty(cacheData)){
                    cacheData = com.sina.okhttp.mediatype.JsonHelper.getGson().toJson(hits);
                } else {
                    Map<String, QEItemBean.HitRes> cacheHits = com.sina.okhttp.mediatype.JsonHelper.getGson().fromJson(cacheData, Map.class);
                    if (cacheHits != null && !cacheHits.isEmpty()){
                        if (ids != null && !ids.isEmpty() && ids.size() > hits.size()){
                            Set<String> keys = hits.keySet();
                            for (String key : keys){
                                if (ids.contains(key))ids.remove(key);
                            }
                            if (ids.size() > 0){
                                for (int i = 0; i < ids.size(); i++){
                                    if (cacheHits.containsKey(ids.get(i))){
                                        cacheHits.remove(ids.get(i));

                                        GkManager.getInstance().notifyQeHit(ids.get(i), null);
                                    }
                                    if (qeAvailable.containsKey(ids.get(i))){
                                        qeAvailable.remove(ids.get(i));
                                    }
                                    if (qeDeferred.containsKey(ids.get(i))){
                                        qeDeferred.remove(ids.get(i));
                                    }
                                }
                            }
                        }
                        Set<String> keys = hits.keySet();
                        for (String key : keys){
                            cacheHits.put(key, hits.get(key));
                        }
                        cacheData = com.sina.okhttp.mediatype.JsonHelper.getGson().toJson(cacheHits);
                    } else {
                        cacheData = com.sina.okhttp.mediatype.JsonHelper.getGson().toJson(hits);
                    }
                }
                CacheStore.saveQeData(cacheData);
            } catch (Exception e){
                e.printStackTrace();
                CacheStore.saveQeData(com.sina.okhttp.mediatype.JsonHelper.getGson().toJson(hits));
            }
            qeLatest.clear();
            qeLatest.putAll(hits);
        } else if (requestCache){
            qeLaunchOnly.clear();
            qeDeferred.clear();
        }

        Set<String> keys = hits.keySet();
        for (String key : keys){
            QEItemBean.HitRes res = hits.get(key);
            if (res != null && res.hitresp != null && res.sysconf != null){
                // Set before notifying or storing, so every published hit carries its key as its
                // id.
                res.id = key;

                if (!updateCache){
                    GkManager.getInstance().notifyQeHit(key, res);
                    continue;
                }

                String launchType = res.sysconf.get("launch");
                if (!TextUtils.isEmpty(launchType)){
                    if (String.valueOf(2).equals(launchType)){
                        qeDeferred.put(key, res);
                    } else if (String.valueOf(1).equals(launchType)){
                        if (updateCache)qeLaunchOnly.put(key, res);
                    } else if (String.valueOf(0).equals(launchType)){
                        qeAvailable.put(key, res);
                        GkManager.getInstance().notifyQeHit(key, res);
                    } else {
                        qeAvailable.put(key, res);
                        GkManager.getInstance().notifyQeHit(key, res);
                    }
                } else {
                    qeAvailable.put(key, res);
                    GkManager.getInstance().notifyQeHit(key, res);
                }
            }
        }
    }

    /**
     * Empties gkDeferred into gkAvailable and returns the moved hits in a new map. Each key is
     * removed on its own and a null result skipped, so an entry removed elsewhere during the loop
     * is not copied.
     */
    public Map<String, GkItemBean.HitRes> drainGkDeferred() {
        Map<String, GkItemBean.HitRes> gkDeferredBack = new ConcurrentHashMap<>();
        for (String key : gkDeferred.keySet()){
            GkItemBean.HitRes res = gkDeferred.remove(key);
            if (res != null) gkDeferredBack.put(key, res);
        }
        gkAvailable.putAll(gkDeferredBack);
        return gkDeferredBack;
    }

    /**
     * Qe counterpart of drainGkDeferred, moving qeDeferred into qeAvailable.
     */
    public Map<String, QEItemBean.HitRes> drainQeDeferred() {
        Map<String, QEItemBean.HitRes> qeDeferredBack = new ConcurrentHashMap<>();
        for (String key : qeDeferred.keySet()){
            QEItemBean.HitRes res = qeDeferred.remove(key);
            if (res != null) qeDeferredBack.put(key, res);
        }
        qeAvailable.putAll(qeDeferredBack);
        return qeDeferredBack;
    }

    /**
     * Reads only gkAvailable, so deferred and launch-only hits return null until they are drained
     * or made available. The id must not be null when the map has entries, because
     * ConcurrentHashMap rejects null keys.
     */
    public GkItemBean.HitRes getGkHit(String id){

        if (gkAvailable == null || gkAvailable.isEmpty()) return null;
        return gkAvailable.get(id);
    }
}
