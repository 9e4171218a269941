/*
 * Routes app events to hybrid listeners registered under string event types. The lazily created
 * singleton registers itself with `ServiceRegistry`. `onEvent`, run on a background thread, maps
 * each `ServiceResult` to a type name, either through `FluxActionClassHouse` or from an
 * `OnHybridDefaultAction`'s own action name. `dispatch` then calls every live listener for that
 * type. Listeners are held by weak references in two mirrored maps, type to listeners and listener
 * to types, so `unregister` can remove a listener from all its types at once.
 */
package cn.com.garmetra.lib.base.hybrid.support;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.action.on.OnHybridDefaultAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.on.OnHybridDefaultBean;
import cn.com.garmetra.lib.base.flux.FluxActionClassHouse;
import cn.com.garmetra.lib.base.flux.FluxActionLoader;

import com.common.lib.base.EqualityWeakReference;
import com.sina.sngrape.core.service.result.ServiceResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HybridEventBus {
    private static volatile HybridEventBus instance;
    /**
     * Replaced by `EventBus`'s internal event-type cache when the reflective read in
     * `hookEventBus` succeeds; otherwise it stays an empty map.
     */
    private static Map<Class<?>, List<Class<?>>> eventClassMap = new HashMap<>();
    private final Map<String, List<EqualityWeakReference<EventListener>>> listenersByType = new HashMap<>();
    private final Map<EqualityWeakReference<EventListener>, List<String>> listenerTypes = new HashMap<>();

    /**
     * Runs once, under `getInstance`'s lock: it initialises `FluxActionLoader` with the app
     * context before registering with `ServiceRegistry`, then reads the `EventBus` cache.
     */
    private HybridEventBus() {
        FluxActionLoader.init(AppContext.getInstance());
        ServiceRegistry.getInstance().register(this);
        hookEventBus();
    }

    public static HybridEventBus getInstance() {
        if (instance == null) {
            synchronized (HybridEventBus.class) {
                if (instance == null) {
                    instance = new HybridEventBus();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void hookEventBus() {
        try {
            // Reads the private `eventTypesCache` field of the default `EventBus` by reflection;
            // any failure only prints a stack trace and leaves `eventClassMap` unchanged.
            Field field = EventBus.class.getDeclaredField("eventTypesCache");
            field.setAccessible(true);
            Object object = field.get(EventBus.getDefault());
            if (object != null) {
                eventClassMap = (Map<Class<?>, List<Class<?>>>) object;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty or null type is ignored. Both maps are updated, and the contains checks keep a
     * repeated registration from adding duplicates, provided `EqualityWeakReference` treats
     * wrappers of the same listener as equal.
     */
    public void addListener(String type, EventListener listener) {
        final EqualityWeakReference<EventListener> weakListener = new EqualityWeakReference<>(listener);
        if (!TextUtils.isEmpty(type)) {
            List<EqualityWeakReference<EventListener>> list = listenersByType.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listenersByType.put(type, list);
            }
            if (!list.contains(weakListener))
                list.add(weakListener);
            List<String> types = listenerTypes.get(weakListener);
            if (types == null) {
                types = new ArrayList<>();
                listenerTypes.put(weakListener, types);
            }
            if (!types.contains(type))
                types.add(type);
        }
    }

    /**
     * Only removes the listener from that type's list; its entry in `listenerTypes` still names
     * the type.
     */
    public void removeListener(String type, EventListener listener) {
        final EqualityWeakReference<EventListener> weakListener = new EqualityWeakReference<>(listener);
        if (!TextUtils.isEmpty(type)) {
            final List<EqualityWeakReference<EventListener>> list = listenersByType.get(type);
            if (list != null) {
                list.remove(weakListener);
            }
        }
    }

    /**
     * 移除该 listener 记录的所有事件类型
     */
    public void unregister(EventListener listener) {
        final EqualityWeakReference<EventListener> weakListener = new EqualityWeakReference<>(listener);
        final List<String> list = listenerTypes.get(weakListener);
        if (list != null) {
            Iterator<String> typeIterator = list.iterator();
            // Removing through the iterator empties the listener's type list while walking it; the
            // emptied list stays as the map's value.
            while (typeIterator.hasNext()) {
                String type = typeIterator.next();
                removeListener(type, listener);
                typeIterator.remove();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ServiceResult event) {
        Object params = event.getData();
        Class<?> eventClass = event.getClass();
        // Types are looked up by the event's exact runtime class. An unmapped
        // `OnHybridDefaultAction` instead names its target type and parameters in its data.
        String eventType = FluxActionClassHouse.sAllActionsTypeByName.get(eventClass);
        if (!TextUtils.isEmpty(eventType)) {
            dispatch(eventType, params);
        } else {
            if (event instanceof OnHybridDefaultAction) {
                final OnHybridDefaultBean defaultBean = ((OnHybridDefaultAction) event).getData();
                dispatch(defaultBean.getActionName(), defaultBean.getActionParams());
            } else {
                LogUtils.log("HybridNotification", event.getClass().getName() + event.hashCode() + ">>>has not send to hybrid.");
            }
        }
    }

    /**
     * Returns false for an empty type or when the type has no listener list or an empty one.
     * Otherwise it returns true, even if every listener found had already been collected.
     */
    private boolean dispatch(String eventType, Object params) {
        if (TextUtils.isEmpty(eventType)) {
            return false;
        }
        final List<EqualityWeakReference<EventListener>> list = listenersByType.get(eventType);
        if (list == null || list.size() == 0)
            return false;
        final Iterator<EqualityWeakReference<EventListener>> iterator = list.iterator();
        EqualityWeakReference<EventListener> weakListener;
        while (iterator.hasNext()) {
            weakListener = iterator.next();
            // Listeners that have been garbage collected are dropped
            if (weakListener != null && weakListener.get() == null)
                iterator.remove();
            else
                try {
                    // A throwing listener only has its stack trace printed, so the remaining
                    // listeners are still called.
                    weakListener.get().onEvent(eventType, params);
                } catch (Exception e) {

                    e.printStackTrace();
                }
        }
        return true;
    }

    public interface EventListener {
        /**
         * 回调方法
         */
        void onEvent(String eventType, Object data);
    }
}
