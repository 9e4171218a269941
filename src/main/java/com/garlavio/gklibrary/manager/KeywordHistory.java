/*
 * Keeps the keyword and extra-keyword histories in memory and in CacheStore as JSON arrays, and
 * records which entries the latest save added. Hosts build it with addListener, setConfig and
 * addKeywords before passing it to GkManager.init. The save methods merge the cached history with
 * the new strings, persist the result, and leave only the unseen strings in the added lists that
 * GkManager sends. The load methods merge the cached list into memory and write the merged list
 * back.
 */
package com.garlavio.gklibrary.manager;

import android.text.TextUtils;

import com.sina.okhttp.mediatype.JsonHelper;
import com.garlavio.gklibrary.api.CommonParams;
import com.garlavio.gklibrary.api.HitListener;
import com.garlavio.gklibrary.cache.CacheStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 关键字历史类
 *
 */
public class KeywordHistory {
    /**
     * In-memory history. It is null until the first load, add or save. saveKeywords merges the
     * cached list into it whenever the cache is non-empty.
     */
    private List<String> keywords;
    /**
     * Holds the entries from the latest saveKeywords call that were not already in history; it is
     * cleared at the start of each save, so it never accumulates across calls.
     */
    private List<String> addedKeywords;
    private List<String> extraKeywords;
    private List<String> addedExtraKeywords;
    /**
     * Null until the first addListener; GkManager treats null and empty alike.
     */
    private List<HitListener> listeners;
    private CommonParams config;
    private boolean loaded = false;

    public KeywordHistory() {

    }

    public List<HitListener> getListeners() {
        return listeners;
    }

    /**
     * No duplicate check: adding the same listener twice makes it receive each hit twice.
     */
    public KeywordHistory addListener(HitListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        return this;
    }

    public CommonParams getConfig() {
        return config;
    }

    public KeywordHistory setConfig(CommonParams config) {
        this.config = config;
        return this;
    }

    /**
     * 加载本地历史
     */
    public List<String> loadKeywords() {
        // Parses the cached JSON array, drops entries already in memory and appends the rest;
        // cache [a, b] with memory [b, c] gives memory [b, c, a], which is then written back.
        // Walking the parsed list backwards keeps remove(i) from shifting entries not yet checked.
        String keywordsString = CacheStore.getGkIds();
        if (!TextUtils.isEmpty(keywordsString)) {
            try {
                List keywords = JsonHelper.getGson().fromJson(keywordsString, List.class);
                if (keywords != null && !keywords.isEmpty()) {
                    if (this.keywords != null) {
                        //移除重复关键词
                        for (int i = keywords.size() - 1; i >= 0; i--) {
                            if (this.keywords.contains(keywords.get(i))) {
                                keywords.remove(i);
                            }
                        }
                    } else {
                        this.keywords = new ArrayList<>();
                    }
                    this.keywords.addAll(keywords);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse error the in-memory list is returned without rewriting the cache.
                return this.keywords;
            }
        }

        // Here keywords is the field again, since the parsed local is out of scope; a null or
        // empty history leaves the cache untouched and the method may return null.
        if (keywords != null && !keywords.isEmpty()) {
            CacheStore.saveGkIds(JsonHelper.getGson().toJson(keywords));
        }

        return keywords;
    }

    /**
     * Adds to memory only, without deduplication or persisting; the next load or save writes the
     * list to the cache.
     */
    public KeywordHistory addKeywords(String... keywords) {
        if (this.keywords == null) {
            this.keywords = new ArrayList<>();
        }
        this.keywords.addAll(Arrays.asList(keywords));
        return this;
    }

    /**
     * 加载QE历史
     */
    public List<String> loadExtraKeywords() {
        // Same merge-and-write-back flow as loadKeywords, for the extra list stored under
        // CacheStore's QE entry.
        String keywordsString = CacheStore.getQeIds();
        if (!TextUtils.isEmpty(keywordsString)) {
            try {
                List keywords = JsonHelper.getGson().fromJson(keywordsString, List.class);
                if (keywords != null && !keywords.isEmpty()) {
                    if (extraKeywords != null) {
                        //移除重复关键词
                        for (int i = keywords.size() - 1; i >= 0; i--) {
                            if (extraKeywords.contains(keywords.get(i))) {
                                keywords.remove(i);
                            }
                        }
                    } else {
                        extraKeywords = new ArrayList<>();
                    }
                    extraKeywords.addAll(keywords);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return extraKeywords;
            }
        }

        if (extraKeywords != null && !extraKeywords.isEmpty()) {
            CacheStore.saveQeIds(JsonHelper.getGson().toJson(extraKeywords));
        }

        return extraKeywords;
    }

    /**
     * 更新本地历史
     */
    public void saveKeywords(String[] newKeywords) {
        if (newKeywords == null || newKeywords.length == 0) {
            return;
        }

        if (addedKeywords == null) {
            addedKeywords = new ArrayList<>();
        }

        String keywordsString = CacheStore.getGkIds();
        if (!TextUtils.isEmpty(keywordsString)) {
            try {
                List keywords = JsonHelper.getGson().fromJson(keywordsString, List.class);
                if (keywords != null && !keywords.isEmpty()) {
                    // A non-empty cache is merged into the in-memory list, so entries that were
                    // only added in memory are kept here.
                    if (this.keywords != null) {
                        for (int i = keywords.size() - 1; i >= 0; i--) {
                            if (this.keywords.contains(keywords.get(i))) {
                                keywords.remove(i);
                            }
                        }
                        this.keywords.addAll(keywords);
                    } else {
                        this.keywords = keywords;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Still null only when memory was empty and the cache was empty or unreadable.
        if (this.keywords == null) {
            this.keywords = new ArrayList<>();
        }

        //过滤重复关键词
        addedKeywords.clear();
        // contains checks the list being grown, so a string repeated within newKeywords is added
        // once: [x, x, y] against history [y] yields added [x] and history [y, x].
        for (int i = 0; i < newKeywords.length; i++) {
            if (!this.keywords.contains(newKeywords[i])) {
                addedKeywords.add(newKeywords[i]);
                this.keywords.add(newKeywords[i]);
            }
        }
        // The full merged history is written back on every call, even when nothing new was added.
        CacheStore.saveGkIds(JsonHelper.getGson().toJson(this.keywords));
    }

    public void saveExtraKeywords(String[] newKeywords) {
        if (newKeywords == null || newKeywords.length == 0) {
            return;
        }

        if (addedExtraKeywords == null) {
            addedExtraKeywords = new ArrayList<>();
        }

        String keywordsString = CacheStore.getQeIds();
        if (!TextUtils.isEmpty(keywordsString)) {
            try {
                List keywords = JsonHelper.getGson().fromJson(keywordsString, List.class);
                if (keywords != null && !keywords.isEmpty()) {
                    // Unlike saveKeywords, a non-empty cache replaces the in-memory extra list
                    // instead of merging into it, so entries held only in memory are not kept
                    // here.
                    this.extraKeywords = keywords;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.extraKeywords == null) {
            this.extraKeywords = new ArrayList<>();
        }

        //过滤重复关键词
        addedExtraKeywords.clear();
        for (int i = 0; i < newKeywords.length; i++) {
            if (!this.extraKeywords.contains(newKeywords[i])) {
                addedExtraKeywords.add(newKeywords[i]);
                this.extraKeywords.add(newKeywords[i]);
            }
        }
        CacheStore.saveQeIds(JsonHelper.getGson().toJson(this.extraKeywords));
    }

    /**
     * Returns the live list, which the next save clears and refills; null before the first save.
     */
    public List<String> getAddedKeywords() {
        return addedKeywords;
    }

    public List<String> getAddedExtraKeywords() {
        return addedExtraKeywords;
    }
}
