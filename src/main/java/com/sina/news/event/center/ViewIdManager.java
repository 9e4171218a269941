package com.sina.news.event.center;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A manager class for the mapping relations between the view-id and the real instance of view.
 *
 */
public class ViewIdManager {
    /**
     * Instances are held through SinaWeakReference. Entries whose get() returns null are removed
     * lazily, only by find.
     */
    private Map<ViewId, SinaWeakReference<Object>> mViewIdMap;

    public static ViewId getViewId(String pageId, String mgsId,
                                   String objId, String scsId) {
        return new ViewId(pageId, mgsId, objId, scsId);
    }

    private ViewIdManager() {
        mViewIdMap = new HashMap<>();
    }

    /**
     * Null id or instance is ignored. Registering an id again replaces its earlier instance.
     */
    public void register(ViewId viewId, Object instance) {
        if (viewId == null || instance == null) {
            return;
        }
        mViewIdMap.put(viewId, new SinaWeakReference<>(instance));
    }

    public void unregister(ViewId viewId) {
        if (viewId == null) {
            return;
        }
        mViewIdMap.remove(viewId);
    }

    /**
     * Find the registered instance of this view-id.
     * There is a slow path for that the giving viewId does not matched
     * with the mapped keys completely.
     */
    public Object find(ViewId viewId) {
        if (viewId == null) {
            return null;
        }
        SinaWeakReference<Object> instance = mViewIdMap.get(viewId);
        if (instance != null && instance.get() != null) {
            return instance.get();
        } else {
            mViewIdMap.remove(viewId);
        }

        // slow match path
        Iterator<ViewId> keys = mViewIdMap.keySet().iterator();

        while (keys.hasNext()) {
            ViewId key = keys.next();
            if (key.match(viewId)) {
                SinaWeakReference<Object> ref = mViewIdMap.get(key);
                if (ref != null && ref.get() != null) {
                    return ref.get();
                }
                keys.remove();
            }
        }

        return null;
    }

    /**
     * Check whether the given view instance exists in this.
     * Also see the {@link ViewIdManager#find} method.
     */
    public boolean contains(Object instance) {
        if (instance == null) {
            return false;
        }
        // Linear in map size and compared with equals. Unlike find, it prunes nothing.
        Collection<SinaWeakReference<Object>> instances = mViewIdMap.values();
        for (SinaWeakReference<Object> viewRef : instances) {
            if (viewRef == null) {
                continue;
            }
            Object t = viewRef.get();
            if (instance.equals(t)) {
                return true;
            }
        }
        return false;
    }

    private static class Holder {
        public static ViewIdManager sInstance = new ViewIdManager();
    }

    public static ViewIdManager get() {
        return Holder.sInstance;
    }
}
