/*
 * Holds the library-wide singleton that keeps the application context, the CommonParams config and
 * the KeywordHistory supplied by the host, and turns keyword changes and numbered events into
 * match requests. init must run first: it stores the context weakly, picks the config and loads
 * HitCache from storage. New keywords pass through KeywordHistory, which works out which ones are
 * new, and only those are sent. Event 2 instead hands deferred hits from HitCache to the
 * registered listeners and then resends the whole stored history.
 */
package com.garlavio.gklibrary.manager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garlavio.gklibrary.request.GkMatchRequest;
import com.garlavio.gklibrary.request.QeMatchRequest;
import com.garlavio.gklibrary.api.ApiCommonParams;
import com.garlavio.gklibrary.api.CommonParams;
import com.garlavio.gklibrary.api.HitListener;
import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.bean.QEItemBean;
import com.garlavio.gklibrary.cache.HitCache;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 管理类
 *
 */
public class GkManager {
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly constructed
     * manager to another thread.
     */
    private static volatile GkManager instance;
    /**
     * Held weakly so the manager does not keep the context alive; getContext returns null once it
     * has been collected.
     */
    private WeakReference<Context> contextRef;
    private CommonParams config;
    private KeywordHistory keywordHistory;
    private boolean initialized = false;

    public static GkManager getInstance() {
        if (instance == null) {
            synchronized (GkManager.class) {
                if (instance == null) {
                    instance = new GkManager();
                }
            }
        }
        return instance;
    }

    private GkManager() {

    }

    /**
     * Throws NullPointerException if called before init, because contextRef is only assigned
     * there.
     */
    public Context getContext() {
        return contextRef.get();
    }

    /**
     * Only the first call has any effect; later calls return at once, even with a different
     * context or history.
     */
    public void init(Context context, KeywordHistory keywordHistory) {
        if (initialized) {
            return;
        }

        contextRef = new WeakReference<>(context);
        this.keywordHistory = keywordHistory;

        // Config from the history takes priority; otherwise a default ApiCommonParams is used, so
        // getConfig is non-null after init.
        if (this.keywordHistory != null && this.keywordHistory.getConfig() != null) {
            config = this.keywordHistory.getConfig();
        } else {
            config = new ApiCommonParams();
        }

        HitCache.getInstance().loadFromCache();

        initialized = true;
    }

    public CommonParams getConfig() {
        return config;
    }

    /**
     * 调度事件
     */
    public void dispatch(int event) {
        // Event 1 resends only the keywords added by the latest saves; event 2 notifies deferred
        // hits and then resends the full history; any other value is ignored.
        switch (event) {
            case 1:
                syncAllTasks();
                break;
            case 2:
                notifyHitResults();
                break;
            default:
                break;
        }
    }

    /**
     * 添加新关键词，处理匹配任务
     */
    public void addKeywords(String[] keywords) {
        // Without a KeywordHistory the keywords are dropped silently.
        if (keywords == null || keywords.length == 0) {
            return;
        }

        if (keywordHistory != null) {
            keywordHistory.saveKeywords(keywords);
            // Must follow saveKeywords, which refills the added list with just this call's unseen
            // entries, so keywords already in history are not sent again here.
            runAddedKeywordTasks();
        }
    }

    /**
     * 添加新扩展关键词，处理匹配任务
     */
    public void addExtraKeywords(String[] keywords) {
        if (keywords == null || keywords.length == 0) {
            return;
        }

        if (keywordHistory != null) {
            keywordHistory.saveExtraKeywords(keywords);
            runAddedExtraKeywordTasks();
        }
    }

    /**
     * 同步所有任务
     */
    private void syncAllTasks() {
        //同步上次添加的新关键词
        runAddedKeywordTasks();
        runAddedExtraKeywordTasks();
    }

    private void runAddedKeywordTasks() {
        try {
            if (keywordHistory != null) {
                List<String> addedKeywords = keywordHistory.getAddedKeywords();
                if (addedKeywords != null && !addedKeywords.isEmpty()) {
                    // The second argument is false on this added-only path and true on the
                    // full-history path in runKeywordTasks. Any exception from loading or
                    // executing is logged and swallowed, so dispatch never fails on it.
                    new GkMatchRequest(addedKeywords, false).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runAddedExtraKeywordTasks() {
        try {
            if (keywordHistory != null) {
                List<String> addedKeywords = keywordHistory.getAddedExtraKeywords();
                if (addedKeywords != null && !addedKeywords.isEmpty()) {
                    new QeMatchRequest(addedKeywords, false).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知匹配结果
     */
    private void notifyHitResults() {
        // The deferred maps are drained only when at least one listener is registered; with no
        // listeners the drain calls are skipped. The history requests below run in either case.
        if (keywordHistory != null && keywordHistory.getListeners() != null && !keywordHistory.getListeners().isEmpty()) {
            Map<String, GkItemBean.HitRes> gkMap = HitCache.getInstance().drainGkDeferred();
            if (gkMap != null && !gkMap.isEmpty()) {
                for (Map.Entry<String, GkItemBean.HitRes> entry : gkMap.entrySet()) {
                    notifyGkHit(entry.getKey(), entry.getValue());
                }
            }

            Map<String, QEItemBean.HitRes> qeMap = HitCache.getInstance().drainQeDeferred();
            if (qeMap != null && !qeMap.isEmpty()) {
                for (Map.Entry<String, QEItemBean.HitRes> entry : qeMap.entrySet()) {
                    notifyQeHit(entry.getKey(), entry.getValue());
                }
            }
        }

        //然后，同步历史任务
        runKeywordTasks();
        runExtraKeywordTasks();
    }

    /**
     * 运行所有关键字任务
     */
    private void runKeywordTasks() {
        try {
            if (keywordHistory != null) {
                List<String> keywords = keywordHistory.loadKeywords();
                if (keywords != null && !keywords.isEmpty()) {
                    new GkMatchRequest(keywords, true).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runExtraKeywordTasks() {
        try {
            if (keywordHistory != null) {
                List<String> keywords = keywordHistory.loadExtraKeywords();
                if (keywords != null && !keywords.isEmpty()) {
                    new QeMatchRequest(keywords, true).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 匹配结果通知: 用于通知主功能模块
     */
    public void notifyGkHit(String gkId, @Nullable GkItemBean.HitRes hitRes) {
        // Empty ids are ignored; a null hitRes is passed unchanged to every listener, in
        // registration order.
        if (TextUtils.isEmpty(gkId)) {
            return;
        }

        if (keywordHistory != null) {
            List<HitListener> listeners = keywordHistory.getListeners();
            if (listeners == null || listeners.isEmpty()) {
                return;
            }

            for (HitListener listener : listeners) {
                listener.onGkHit(gkId, hitRes);
            }
        }
    }

    public void notifyQeHit(String abId, @Nullable QEItemBean.HitRes hitRes) {
        if (TextUtils.isEmpty(abId)) {
            return;
        }

        if (keywordHistory != null) {
            List<HitListener> listeners = keywordHistory.getListeners();
            if (listeners == null || listeners.isEmpty()) {
                return;
            }

            for (HitListener listener : listeners) {
                listener.onQeHit(abId, hitRes);
            }
        }
    }

    /**
     * Reads straight from HitCache and does not check that init has run.
     */
    public GkItemBean.HitRes getHitResult(String key) {
        return HitCache.getInstance().getGkHit(key);
    }
}
