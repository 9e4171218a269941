package com.sina.news.event.center;

import android.text.TextUtils;

import com.sina.log.core.Logger;
import com.sina.news.event.center.bean.AppEvent;
import com.sina.news.jscore.SNJSCUtility;
import com.sina.snbaselib.SNTextUtils;
import com.sina.snbaselib.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Post the event to the event center.<br>
 * The subscriber can receive events from this center. <br>
 *
 */
public class EventCenter {
    /**
     * Static and off by default. Every public entry point checks it first and returns (false for
     * the boolean unregister) while it is off, so it must be turned on before register or init.
     */
    private static boolean sSwitchOn = false;

    /**
     * Set the event center on or off.<br>
     * Use this method to initial the event center switch which
     * decides whether to start the whole event center work flow.<br>
     * And the public method of EventCenter cannot run without calling this method on.<br>
     */
    public static void setSwitchOn(boolean on) {
        sSwitchOn = on;
    }

    public static boolean isSwitchOn() {
        return sSwitchOn;
    }

    /**
     * Group name to observer list. A list is created on the first register for its name and is
     * only emptied, never removed, by unregister(name).
     */
    private Map<String, List<SinaWeakReference<IAppEventObserver>>> mGroupObserverMap;
    private Executor mSerialExecutor;

    /**
     * Holder idiom: the instance is built on the first call, under the class initialization lock
     * the JVM provides.
     */
    public static EventCenter get() {
        return Holder.sInstance;
    }

    private EventCenter() {
        mGroupObserverMap = new HashMap<>();
    }

    /**
     * Register the observer whose group-name equals to the name parameter.
     *
     * @param name     indicate what group of events will be received from the observer.
     * @param observer the observer
     */
    public synchronized void register(String name, IAppEventObserver observer) {
        if (!isSwitchOn()) {
            Logger.debug("<ec> off can not run");
            return;
        }
        // A new wrapper is made on every call and ArrayList.add never de-duplicates, so
        // registering the same observer twice delivers each event to it twice.
        SinaWeakReference<IAppEventObserver> observerRef = new SinaWeakReference<>(observer);
        List<SinaWeakReference<IAppEventObserver>> set = mGroupObserverMap.get(name);
        if (set == null) {
            set = new ArrayList<>();
            mGroupObserverMap.put(name, set);
        }
        set.add(observerRef);
    }

    /**
     * Remove all the observers registered for the given group.
     *
     * @param name     indicate what group of events will no longer be received.
     */
    public synchronized void unregister(String name) {
        if (!isSwitchOn()) {
            Logger.debug("<ec> off can not run");
            return;
        }
        List<SinaWeakReference<IAppEventObserver>> set = mGroupObserverMap.get(name);
        if (set != null) {
            set.clear();
        }
    }

    /**
     * @param name     indicate what events will not be received from the observer.
     * @param observer the observer
     */
    public synchronized boolean unregister(String name, IAppEventObserver observer) {
        if (!isSwitchOn()) {
            Logger.debug("<ec> off can not run");
            return false;
        }
        SinaWeakReference<IAppEventObserver> observerRef = new SinaWeakReference<>(observer);
        List<SinaWeakReference<IAppEventObserver>> set = mGroupObserverMap.get(name);
        if (set != null) {
            // Removes only the first entry equal to observerRef, as decided by
            // SinaWeakReference.equals, so one call undoes one of several duplicate registrations.
            return set.remove(observerRef);
        }
        return false;
    }

    /**
     * Must run before send, which hands work to this executor. While the switch is off the
     * executor is not stored.
     */
    public void init(Executor serialExecutor) {
        if (!isSwitchOn()) {
            Logger.debug("<ec> off can not run");
            return;
        }

        this.mSerialExecutor = serialExecutor;
    }

    /**
     * Send the event and post the result to the observers
     * that registered previously and matched with the event's group-name.<p>
     * Note that it is served by a serial-executor.
     *
     * @param event event to send
     */
    public void send(AppEvent event) {
        if (!isSwitchOn()) {
            Logger.debug("<ec> off can not run");
            return;
        }

        if (event == null) {
            Logger.error("<ec> ViewEvent null");
            return;
        }
        // Guarded so the event is serialized to JSON only when debug output is on.
        if (Logger.isDebugEnabled()) {
            Logger.debug("<ec> send event json " + JsonUtils.toJson(event));
        }
        // Returns at once. The JS call and the dispatch run on the executor, and exceptions there
        // are printed and swallowed, so the caller never sees them.
        mSerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = SNJSCUtility.sendApplicationEvent(event);
                    if (!SNTextUtils.isEmpty(result)) {
                        dispatchEvent(result);
                    } else {
                        Logger.error("<ec> jsc send event response null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * @param json the returning data from the js engine,
     *             an object whose "data" list holds the events to dispatch,
     *             each with its type and group.
     */
    private void dispatchEvent(String json) {
        if (TextUtils.isEmpty(json)) {
            Logger.error("<ec> json null");
            return;
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug("<ec> jsc result json " + json);
        }
        JsCoreBean jsCoreBean = JsonUtils.fromJson(json, JsCoreBean.class);
        // Each "data" element is serialized again and parsed as AppEvent. An element that fails to
        // parse skips only itself.
        List<Object> results = jsCoreBean == null ? null : jsCoreBean.getData();
        if (results != null && !results.isEmpty()) {
            for (Object r : results) {
                String event = JsonUtils.toJson(r);
                AppEvent appEvent = JsonUtils.fromJson(event, AppEvent.class);
                if (appEvent == null) {
                    Logger.warn("<ec> dispatchEvent parse AppEvent is null");
                    continue;
                }
                String name = appEvent.getGroup();
                // Looked up per event, so one response can reach several groups.
                List<SinaWeakReference<IAppEventObserver>> observers;
                synchronized (this) {
                    observers = mGroupObserverMap.get(name);
                    if (observers != null) {
                        Iterator<SinaWeakReference<IAppEventObserver>> live = observers.iterator();
                        while (live.hasNext()) {
                            SinaWeakReference<IAppEventObserver> ref = live.next();
                            if (ref == null || ref.get() == null) {
                                live.remove();
                            }
                        }
                        observers = new ArrayList<>(observers);
                    }
                }
                if (observers == null || observers.size() == 0) {
                    Logger.warn("<ec> groupName = " + name + ", but observers is null");
                    continue;
                }
                Iterator<SinaWeakReference<IAppEventObserver>> iterator = observers.iterator();
                SinaWeakReference<IAppEventObserver> observer;
                while (iterator.hasNext()) {
                    observer = iterator.next();
                    // Null or cleared references are pruned above, so dead observers leave the list
                    // only when their group is dispatched to; any cleared since are skipped here.
                    if (observer == null || observer.get() == null) {
                        iterator.remove();
                        continue;
                    }
                    // Catching per observer keeps one failing observer from stopping the rest.
                    try {
                        // Observers receive the element's JSON text, not the parsed AppEvent.
                        observer.get().onReceive(event);
                    } catch (Exception e) {
                        Logger.error("<ec> groupName = " + name + ", some observer run failed");
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Logger.warn("<ec> results null or isEmpty");
        }
    }

    private static class Holder {
        public static EventCenter sInstance = new EventCenter();
    }
}
