/*
 * Bridges a tracked object to its EventProxy and turns view visibility, hidden state and pager
 * visibility into appear and disappear reports. The constructor builds the proxy through
 * EventProxy.create, and only a View object gets the view and rect that the visibility checks use,
 * so those instance methods assume a View. Static helpers walk a view tree to push hidden or
 * user-visible state down to every ProxyProvider in it. Other static helpers go from a provider to
 * its helper, then to the EventProxy, to set filter bits, ids, names and the root view. Extra info
 * lives in a lazily made tag array keyed by resource id.
 */
package com.sina.news.event.creator.proxy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.sina.log.core.Logger;
import com.sina.news.event.center.R;
import com.sina.news.event.creator.BitFlags;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.bean.ViewEvent;

import java.util.HashMap;
import java.util.Map;

public class EventProxyHelper {

    /**
     * Set by setHidden; while true, onVisibilityChanged ignores every change.
     */
    private boolean hidden;
    /**
     * Set by setVisibleToUser; it is only checked when the view's direct parent is a ViewPager.
     */
    private boolean visibleToUser;

    /**
     * Last view.isShown() value seen; onVisibilityChanged compares against it to tell a real show
     * or hide from a repeat.
     */
    private boolean shown;
    private View view;
    /**
     * Reused buffer for getLocalVisibleRect, so a visibility check does not allocate.
     */
    private Rect visibleRect;


    /**
     * Null until the first setTag, and getTag returns null for every key until then.
     */
    private SparseArray<Object> tagValues;

    private EventProxy proxy;

    public EventProxyHelper(Object object) {
        // The proxy is built first and is given this helper, so it exists even when the object is
        // not a View.
        proxy = EventProxy.create(object, this);

        if (View.class.isInstance(object)) {
            view = View.class.cast(object);

            // Seeds the snapshot so the first onVisibilityChanged compares against the state at
            // construction.
            shown = isShown();
            visibleRect = new Rect();
        }

    }

    /**
     * Depth-first walk that sets the hidden flag on the view itself and on every ProxyProvider
     * below it; a view that is not a group ends the recursion.
     */
    public static void dispatchHiddenChanged(View view, boolean hidden) {
        if (ProxyProvider.class.isInstance(view)) {
            ProxyProvider.class.cast(view).getProxy().setHidden(hidden);
        }

        if (!ViewGroup.class.isInstance(view)) {
            return;
        }

        ViewGroup viewGroup = ViewGroup.class.cast(view);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            dispatchHiddenChanged(child, hidden);
        }
    }

    /**
     * Same walk as dispatchHiddenChanged, but it sets the user-visible flag instead.
     */
    public static void dispatchVisibleToUser(View view, boolean visibleToUser) {
        if (ProxyProvider.class.isInstance(view)) {
            ProxyProvider.class.cast(view).getProxy().setVisibleToUser(visibleToUser);
        }

        if (!ViewGroup.class.isInstance(view)) {
            return;
        }

        ViewGroup viewGroup = ViewGroup.class.cast(view);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            dispatchVisibleToUser(child, visibleToUser);
        }
    }

    /**
     * Stores the provider as a tag on root so it can be found from the view; a null root or
     * provider is only logged.
     */
    public static void bindEventSender(View root, ProxyProvider eventSender) {
        if (null == root || null == eventSender) {
            Logger.warn("root or eventSender null");
            return;
        }

        root.setTag(R.id.event_send_proxy_helper, eventSender);
    }

    /**
     * Reads the Sand styleable: an int bit set for the filter (0 when absent), plus the event id
     * and name. A null context, attrs or provider returns without doing anything.
     */
    public static void initFromAttributes(Context context, AttributeSet attrs, ProxyProvider proxyProvider) {
        if (null == context) {
            return;
        }
        if (null == attrs) {
            return;
        }
        if (null == proxyProvider) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Sand);

        int state = a.getInt(R.styleable.Sand_sand_state, 0);
        BitFlags flags = new BitFlags(state);

        String eventId = a.getString(R.styleable.Sand_sand_eventId);
        String eventName = a.getString(R.styleable.Sand_sand_eventName);

        // The values are already read out, so the TypedArray can be recycled before they are
        // applied.
        a.recycle();

        // Only a warning: the empty or null id and name are still applied below.
        if (TextUtils.isEmpty(eventId) && TextUtils.isEmpty(eventName)) {
            Logger.warn("<es> invalid !!! both eventId and eventName are empty");
        }

        setEventParams(proxyProvider, flags);
        setEventId(proxyProvider, eventId);
        setEventName(proxyProvider, eventName);

    }

    private boolean isInViewPager() {
        return ViewPager.class.isInstance(view.getParent());
    }

    public EventProxy getProxy() {
        return proxy;
    }

    /**
     * Hidden state is checked first, then a ViewPager parent that is not visible to the user, and
     * in both cases nothing is reported. If isShown() did not change, the visibility argument
     * decides: VISIBLE and fully on screen reports appear, anything else reports disappear. If it
     * changed, the new snapshot is kept and appear is reported only when the view is now shown and
     * fully visible.
     */
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        if (hidden) {
            Logger.verbose("<es> parent fragment is hidden");
            return;
        }

        if (isInViewPager() && !visibleToUser) {
            Logger.debug("<es> ParentInViewPager but not IsVisibleToUser");
            return;
        }

        boolean shown = isShown();

        if (this.shown == shown) {
            if (visibility == View.VISIBLE && isEffectivelyVisible()) {
                proxy.reportAppear();
            } else {
                proxy.reportDisappear();
            }
            return;
        }

        this.shown = shown;
        if (shown && isEffectivelyVisible()) {
            proxy.reportAppear();
        } else {
            proxy.reportDisappear();
        }
    }

    /**
     * Example: a laid-out 100x50 view whose local visible rect is 100x30 returns false. A view of
     * width 0 skips the rect test and falls back to isShown().
     */
    private boolean isEffectivelyVisible() {
        // a laid-out view only counts when it is fully inside its visible rect
        if (view.getWidth() > 0 && !isFullyVisible()) {
            return false;
        }
        return view.isShown();
    }

    private boolean isShown() {
        return view.isShown();
    }

    /**
     * Reports at once from the new value, then refreshes the isShown() snapshot so the next
     * onVisibilityChanged does not take the current state for a change.
     */
    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
        if (visibleToUser && isEffectivelyVisible()) {
            proxy.reportAppear();
        } else {
            proxy.reportDisappear();
        }
        shown = isShown();
    }

    /**
     * Unhiding reports appear only when the rect test passes; unlike isEffectivelyVisible, there
     * is no isShown() check and no zero-width shortcut.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (!hidden && isFullyVisible()) {
            proxy.reportAppear();
        } else {
            proxy.reportDisappear();
        }
    }

    /**
     * True only when some part is visible and that part matches the view's full width and height.
     */
    private boolean isFullyVisible() {
        return view.getLocalVisibleRect(visibleRect) && visibleRect.width() == view.getWidth() && visibleRect.height() == view.getHeight();
    }

    public void onClick() {
        proxy.reportClick();
    }

    /**
     * Unknown type strings are ignored; a null type throws NullPointerException from the String
     * switch.
     */
    public void dispatchEvent(String type) {
        switch (type) {
            case "click":
                onClick();
                break;
            case "appear":
                proxy.reportAppear();
                break;
            case "disappear":
                proxy.reportDisappear();
                break;
            case "doubleClick":
                proxy.reportDoubleClick();
                break;
            case "longClick":
                proxy.reportLongClick();
                break;
            default:
                break;
        }
    }

    /**
     * Only view groups are handled: a group that is itself a ProxyProvider reports disappear
     * first, then EventProxy notifies its children.
     */
    public static void dispatchDisappear(View view) {
        if (!ViewGroup.class.isInstance(view)) {
            return;
        }

        if (ProxyProvider.class.isInstance(view)) {
            ProxyProvider.class.cast(view).getProxy().getProxy().reportDisappear();
        }

        EventProxy.notifyChildrenDisappear(ViewGroup.class.cast(view));
    }

    public void onAttach() {
        EventProxy.fillEventInfo(proxy);
    }

    public Object getTag(int key) {
        if (null != tagValues) {
            return tagValues.get(key);
        }

        return null;
    }

    /**
     * Made on the first call and stored under the extra-info tag, so later calls and peekExtraInfo
     * return the same map.
     */
    public Map<String, Object> getExtraInfo() {
        Map<String, Object> map = peekExtraInfo();
        if (null == map) {
            map = new HashMap<>();
            setTag(R.id.event_send_extra_info, map);
        }
        return map;
    }

    /**
     * Returns null until getExtraInfo has created the map; the cast is unchecked.
     */
    Map<String, Object> peekExtraInfo() {
        return (Map<String, Object>) getTag(R.id.event_send_extra_info);
    }

    /**
     * Same rule as View.setTag: the top byte of the key must be at least 2. Example: 0x7f0a0001
     * >>> 24 is 127 and is accepted, while 0x01020001 >>> 24 is 1 and throws.
     */
    public void setTag(int key, Object tag) {
        int keyInt = key >>> 24;
        if (keyInt < 2) {
            throw new IllegalArgumentException("The key must be an application-specific "
                    + "resource id.");
        }

        putTag(key, tag);
    }

    private void putTag(int key, Object tag) {
        if (null == tagValues) {
            tagValues = new SparseArray<>(2);
        }

        tagValues.put(key, tag);
    }

    /**
     * 设置 EventParams
     *
     * @param sender EventSender
     * @param flags  flags
     */
    public static void setEventParams(ProxyProvider sender, BitFlags flags) {
        // Each static helper below logs and returns on a null sender; otherwise it goes from
        // sender to helper to EventProxy.
        if (null == sender) {
            Logger.warn("<es> eventSend null");
            return;
        }

        sender.getProxy().getProxy().setFilter(flags);
    }

    /**
     * 设置 EventSend 的所有曝光事件
     *
     * @param sender  EventSender
     * @param enabled 是否启用
     */
    public static void setEventVisible(ProxyProvider sender, boolean enabled) {
        if (null == sender) {
            Logger.warn("<es> eventSend null");
            return;
        }

        // Changes every bit of the existing filter instead of replacing it.
        sender.getProxy().getProxy().getFilter().setAll(enabled);
    }

    /**
     * 设置 appear 相关事件
     *
     * @param sender EventSender
     * @param hidden 是否隐藏
     */
    public static void setEventHidden(ProxyProvider sender, boolean hidden) {
        if (null == sender) {
            Logger.warn("<es> eventSend null");
            return;
        }

        sender.getProxy().getProxy().getFilter().setFirst(hidden);
    }

    /**
     * 设置 point 相关事件
     *
     * @param sender   EventSender
     * @param disabled disabled
     */
    public static void setEventEnabled(ProxyProvider sender, boolean disabled) {
        if (null == sender) {
            Logger.warn("<es> eventSend null");
            return;
        }

        sender.getProxy().getProxy().getFilter().setSecond(disabled);
    }

    /**
     * 设置 Pv 相关事件
     *
     * @param sender EventSender
     * @param active 是否启用
     */
    public static void setEventActive(ProxyProvider sender, boolean active) {
        if (null == sender) {
            Logger.warn("<es> eventSend null");
            return;
        }

        sender.getProxy().getProxy().getFilter().setThird(active);
    }

    /**
     * 设置 EventSend 的负责的视图
     *
     * @param sender EventSender
     * @param view   view
     */
    public static void setEventView(ProxyProvider sender, View view) {
        if (null == sender) {
            Logger.warn("<es> eventSend null");
            return;
        }

        sender.getProxy().getProxy().setRootView(view);
    }

    public static ViewEvent getViewEvent(ProxyProvider eventSender) {
        if (null == eventSender) {
            Logger.warn("<es> eventSend null");
            return null;
        }


        return eventSender.getProxy().getProxy().getViewEvent();
    }

    /**
     * 设置 page id.
     *
     * @param eventSender EventSender
     * @param pageId      pageId
     */
    public static void setPageId(ProxyProvider eventSender, String pageId) {
        if (null == eventSender) {
            Logger.warn("<es> eventSend null");
            return;
        }

        eventSender.getProxy().getProxy().getViewEvent().setPageId(pageId);
    }

    /**
     * 设置 page name.
     *
     * @param eventSender EventSender
     * @param pageName    pageName
     */
    public static void setPageName(ProxyProvider eventSender, String pageName) {
        if (null == eventSender) {
            Logger.warn("<es> eventSend null");
            return;
        }

        eventSender.getProxy().getProxy().getViewEvent().setPageName(pageName);
    }

    /**
     * 设置 event id.
     *
     * @param eventSender EventSender
     * @param eventId     event id
     */
    public static void setEventId(ProxyProvider eventSender, String eventId) {
        if (null == eventSender) {
            Logger.warn("<es> eventSend null");
            return;
        }

        eventSender.getProxy().getProxy().getViewEvent().setEventId(eventId);
    }

    /**
     * 设置 event name.
     *
     * @param eventSender EventSender
     * @param eventName   eventName
     */
    public static void setEventName(ProxyProvider eventSender, String eventName) {
        if (null == eventSender) {
            Logger.warn("<es> eventSend null");
            return;
        }

        eventSender.getProxy().getProxy().getViewEvent().setEventName(eventName);
    }

    /**
     * Sets the event id and reports a click with it.
     */
    public static void reportClickEvent(ProxyProvider eventSender, String eventId) {
        if (eventSender == null) {
            Logger.warn("<es> eventSend null");
            return;
        }
        // The id is set before the click is reported, so the click carries it.
        setEventId(eventSender, eventId);
        eventSender.getProxy().onClick();
    }

    /**
     * Makes the key part of the sender's extra info (with no value until one is put), so it is
     * reported with the sender's events.
     */
    public static void addExtraKey(ProxyProvider eventSender, String key) {
        // A null sender or key is ignored without the warning the other helpers log.
        if (eventSender == null || key == null) {
            return;
        }
        Map<String, Object> extra = eventSender.getProxy().getExtraInfo();
        // An existing key keeps its value; HashMap accepts the null placeholder.
        if (!extra.containsKey(key)) {
            extra.put(key, null);
        }
    }

    /**
     * The params reported with this object's events (the extra info map).
     */
    public Map<String, Object> getParams() {
        return getExtraInfo();
    }

    /**
     * getParams, getEventParams and getExtraInfo all return the same map, so an edit through any
     * of them is shared.
     */
    public Map<String, Object> getEventParams() {
        return getExtraInfo();
    }

    /**
     * Reports an event of the given type ("click", "appear", ...).
     */
    public void report(String type) {
        dispatchEvent(type);
    }

    /**
     * Rebuilds the event info after its names or ids changed.
     */
    public void refresh() {
        EventProxy.fillEventInfo(proxy);
    }

    /**
     * Each of these is made on the first getter call and reused afterwards, and all three report
     * through the same proxy.
     */
    private EventData eventData;
    private Delegate delegate;
    private ExposureTracker exposureTracker;

    public EventData getEventData() {
        if (eventData == null) {
            eventData = new EventData();
        }
        return eventData;
    }

    public Delegate getDelegate() {
        if (delegate == null) {
            delegate = new Delegate();
        }
        return delegate;
    }

    public ExposureTracker getExposureTracker() {
        if (exposureTracker == null) {
            exposureTracker = new ExposureTracker();
        }
        return exposureTracker;
    }

    /**
     * Sends the object's current event as a click.
     */
    public class EventData {
        public void send() {
            proxy.reportClick();
        }
    }

    /**
     * Attach/detach of a page view (for example in a pager) reported as appear/disappear.
     */
    public class Delegate {
        public void onViewAttached() {
            proxy.reportAppear();
        }

        public void onViewDetached() {
            proxy.reportDisappear();
        }
    }

    /**
     * Show/dismiss of a window (dialog, popup) reported as appear/disappear.
     */
    public class ExposureTracker {
        public void onShow() {
            proxy.reportAppear();
        }

        public void onDismiss() {
            proxy.reportDisappear();
        }
    }
}
