/*
 * Keeps one shared instance that stores three lookup functions, each mapping an Integer to a
 * preview image, a recording draft or an edit draft. One part of the app registers a function
 * through a setter, and other code gets it through the matching getter and applies it. Nothing
 * here calls or clears the functions. A getter therefore returns null until its setter has run,
 * and afterwards returns the last function set.
 */
package cn.com.garmetra.module.record.cache;

import android.arch.core.util.Function;

import cn.com.garmetra.lib.base.bean.record.draft.EditDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.RecordDraftBean;
import cn.com.garmetra.module.record.bean.PreviewImageBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 缓存
 */
public class RecordCache {
    public static ChangeQuickRedirect quickRedirect;
    public static volatile RecordCache instance;
    private Function<Integer, PreviewImageBean> previewCache;
    private Function<Integer, RecordDraftBean> recordDraftCache;
    private Function<Integer, EditDraftBean> editDraftCache;

    private RecordCache() {
    }

    public static RecordCache getInstance() {
        // Robust's PatchProxy checks quickRedirect; when it reports the call as supported, the
        // patched result is returned and the normal path is skipped.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, quickRedirect, true, 2116, new Class[0], RecordCache.class);
        if (proxy.isSupported) {
            return (RecordCache) proxy.result;
        }
        // Double-checked locking. The unlocked check avoids locking once the instance exists, and
        // the volatile field lets other threads see it fully built.
        if (instance == null) {
            synchronized (RecordCache.class) {
                if (instance == null) {
                    instance = new RecordCache();
                }
            }
        }
        return instance;
    }

    public Function<Integer, PreviewImageBean> getPreviewCache() {
        return previewCache;
    }

    public void setPreviewCache(Function<Integer, PreviewImageBean> previewCache) {
        this.previewCache = previewCache;
    }

    public Function<Integer, RecordDraftBean> getRecordDraftCache() {
        return recordDraftCache;
    }

    public void setRecordDraftCache(Function<Integer, RecordDraftBean> recordDraftCache) {
        this.recordDraftCache = recordDraftCache;
    }

    public Function<Integer, EditDraftBean> getEditDraftCache() {
        return editDraftCache;
    }

    public void setEditDraftCache(Function<Integer, EditDraftBean> editDraftCache) {
        this.editDraftCache = editDraftCache;
    }
}
