/*
 * Builds view events (appear, disappear, click, double click, long click) for one target object
 * and sends them to EventCenter. Each report first passes the BitFlags filter, and appear and
 * disappear also pass a visibility gate. buildEvent then fills this proxy's ViewEvent by walking
 * up to ancestor proxies through findParentProxy, inheriting page fields, view path and stack
 * entries, and sends the result of copy() tagged with group and type. Appear and disappear also
 * register or unregister the root view in ViewIdManager, and the dispatch helpers walk a ViewGroup
 * tree so that child proxies report in turn.
 */
package com.sina.news.event.creator.proxy;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sina.log.core.Logger;
import com.sina.news.event.center.EventCenter;
import com.sina.news.event.center.R;
import com.sina.news.event.center.ViewId;
import com.sina.news.event.center.ViewIdManager;
import com.sina.news.event.creator.BitFlags;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.bean.ViewEvent;
import com.sina.snbaselib.JsonUtils;

public class EventProxy {

    private Object target;
    private EventProxyHelper helper;
    private ViewEvent viewEvent;
    /**
     * Bit one enables appear, bit two disappear, bit three click, bit four double click and bit
     * five long click. isAll() enables only appear and disappear, because the click reports check
     * their own bit alone. An empty filter also hides this proxy from child lookups in
     * findProxyFromView.
     */
    private BitFlags filter;
    protected OnceGate visibility;
    /**
     * Registered in ViewIdManager on appear, and used as the tree root when appear or disappear is
     * dispatched to children; it stays null until setRootView is called.
     */
    private View rootView;

    protected EventProxy(Object target, EventProxyHelper helper) {
        this.target = target;
        this.helper = helper;
        this.visibility = new OnceGate();
        this.filter = new BitFlags();

        this.viewEvent = new ViewEvent();
    }

    /**
     * Order matters: FragmentActivity extends Activity, so it must be tested first, or it would
     * get the platform-fragment proxy. On API levels below 17, a platform Fragment target throws
     * instead of falling back to the default proxy.
     */
    public static EventProxy create(Object target, EventProxyHelper helper) {
        if (FragmentActivity.class.isInstance(target)) {
            return new ActivityEventProxyV4(target, helper);
        }
        if (Activity.class.isInstance(target)) {
            return new ActivityEventProxy(target, helper);
        }
        if (Fragment.class.isInstance(target)) {
            return new SupportFragmentEventProxy(target, helper);
        }
        if (android.app.Fragment.class.isInstance(target)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return new FragmentEventProxy(target, helper);
            } else {
                throw new RuntimeException("android.app.Fragment#getChildFragmentManager need api >= 17 ");
            }
        }
        return new DefaultEventProxy(target, helper);
    }

    /**
     * Throws when the proxy's ViewEvent is not valid, before anything is filled. fillEventInfo
     * updates the proxy's own ViewEvent in place, and group and type are set only on the object
     * returned by copy().
     */
    private static ViewEvent buildEvent(EventProxy proxy, String group, String type) {
        if (proxy == null) {
            return null;
        }
        ViewEvent viewEvent = proxy.getViewEvent();
        if (!viewEvent.isValid()) {
            throw new IllegalStateException("All of eventId, eventName, pageId and pageName are empty!!!");
        }
        fillEventInfo(proxy);
        ViewEvent event = viewEvent.copy();
        event.setGroup(group).setType(type);
        return event;
    }

    /**
     * Works recursively up the proxy chain. The stack is reset to this target, every ancestor is
     * filled first, and then this event inherits from its direct parent. Because inheritFromParent
     * always sets a non-empty path containing ",", the empty-path branch below runs only for a
     * proxy with no parent. Example: a parent with page "home" and pageId "1" gets the path
     * "home|1". A valid child with eventName "btn", eventId "7" and no page inherits the page and
     * gets "home|1,home|1|btn|7".
     */
    public static void fillEventInfo(EventProxy proxy) {
        if (proxy == null) {
            return;
        }
        ViewEvent viewEvent = proxy.getViewEvent();
        Object target = proxy.getTarget();

        //记录当前堆栈信息
        addStackInfo(viewEvent, proxy);
        //查找父代理
        EventProxy parentProxy = findParentProxy(target);
        if (parentProxy != null) {
            //在构建ViewEvent前，递归填充父类的ViewEvent
            fillEventInfo(parentProxy);
            //继承属性
            inheritFromParent(proxy, parentProxy);
        }

        //下一步，需要拼接ViewPath
        if (TextUtils.isEmpty(viewEvent.getViewpath())) {
            // 未设置viewPath，需要自己拼接
            String viewpath = buildViewPath(viewEvent);
            viewEvent.setViewpath(viewpath);
        }
    }

    /**
     * 从父继承到属性
     */
    private static void inheritFromParent(EventProxy proxy, EventProxy parentProxy) {
        if (proxy == null || parentProxy == null) {
            return;
        }
        ViewEvent viewEvent = proxy.getViewEvent();
        ViewEvent parentViewEvent = parentProxy.getViewEvent();
        // Page fields are copied before buildViewPath runs, so the child's own path segment
        // already starts with the inherited page.
        if (viewEvent.isValid() && !viewEvent.hasPage()) {
            viewEvent.setPageName(parentViewEvent.getPageName());
            viewEvent.setPageId(parentViewEvent.getPageId());
        }

        // 父viewPath拼接自己的viewpath
        String viewpath = parentViewEvent.getViewpath() + "," + buildViewPath(viewEvent);
        viewEvent.setViewpath(viewpath);

        //堆栈继承
        viewEvent.getStacks().addAll(parentViewEvent.getStacks());
    }

    /**
     * 通过当前开始view 向上整理
     */
    private static EventProxy findParentProxy(Object view) {
        if (FragmentActivity.class.isInstance(view)) {
            FragmentActivity activity = FragmentActivity.class.cast(view);
            Object tag = activity.getApplication();
            EventProxy proxy = findProxyFromView(tag);
            if (proxy != null) {
                return proxy;
            }
            return null;
        }
        if (Activity.class.isInstance(view)) {
            Activity activity = Activity.class.cast(view);
            Object tag = activity.getApplication();
            EventProxy proxy = findProxyFromView(tag);
            if (proxy != null) {
                return proxy;
            }
            return null;
        }
        if (Fragment.class.isInstance(view)) {
            Fragment fragmentV4 = Fragment.class.cast(view);
            return findParentProxy(fragmentV4.getView());
        }
        if (android.app.Fragment.class.isInstance(view)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                android.app.Fragment fragment = android.app.Fragment.class.cast(view);
                return findParentProxy(fragment.getView());
            }
            throw new RuntimeException("android.app.Fragment#getParentFragment need api >= 17 ");
        }

        if (ProxyTargetProvider.class.isInstance(view)) {
            ProxyTargetProvider proxyTargetProvider = ProxyTargetProvider.class.cast(view);
            return findParentProxy(proxyTargetProvider.provideTarget());
        }

        if (View.class.isInstance(view)) {
            View viewV = View.class.cast(view);
            ViewParent parent = viewV.getParent();

            // The tag on the parent is checked before the parent itself, so a proxy attached by
            // tag takes precedence over a parent that is itself a ProxyProvider.
            if (View.class.isInstance(parent)) {
                // 检测Tag, 使用 View 之间传递Proxy
                View parentView = View.class.cast(parent);
                Object tag = parentView.getTag(R.id.event_send_proxy_helper);
                EventProxy proxy = findProxyFromView(tag);
                if (proxy != null) {
                    return proxy;
                }
            }
            EventProxy proxy = findProxyFromView(parent);
            if (proxy != null) {
                return proxy;
            }
            return findParentProxy(parent);
        }

        if (ProxyExempt.class.isInstance(view)) {
            // 该类型不会持有 事件代理，同时未注册 ProxyTargetProvider 提供上下文环境
            return null;
        }

        Logger.warn("<es> should not come here");
        return null;
    }

    private static EventProxy findProxyFromView(Object tag) {
        // A provider whose proxy has an empty filter is treated as absent, so the View walk keeps
        // climbing past it.
        if (ProxyProvider.class.isInstance(tag)) {
            ProxyProvider provider = ProxyProvider.class.cast(tag);
            EventProxy proxy = provider.getProxy().getProxy();
            if (!proxy.getFilter().isEmpty()) {
                return proxy;
            }
        }
        return null;
    }

    /**
     * Replaces the stack with one entry for this target. viewId is the hash code unless the target
     * is a View whose id names a resource, in which case the resource entry name is used.
     */
    private static void addStackInfo(ViewEvent viewEvent, EventProxy proxy) {
        if (viewEvent == null || proxy == null) {
            return;
        }
        Object target = proxy.getTarget();
        ViewEvent.StacksBean stacksBean = new ViewEvent.StacksBean();
        stacksBean.setViewName(target.getClass().getSimpleName());
        stacksBean.setViewId(String.valueOf(target.hashCode()));
        if (View.class.isInstance(target)) {
            View view = View.class.cast(target);
            int id = view.getId();
            if (id != View.NO_ID) {
                try {
                    stacksBean.setViewId(view.getResources().getResourceEntryName(id));
                } catch (android.content.res.Resources.NotFoundException e) {
                    // id not from a resource; keep the hash code
                }
            }
        }

        EventProxyHelper helper = proxy.getHelper();
        // The info comes from the helper at the time of each report, not at construction.
        stacksBean.setInfo(helper.peekExtraInfo());

        // Clearing first keeps the stack from accumulating entries when the same proxy reports
        // more than once.
        viewEvent.getStacks().clear();
        viewEvent.getStacks().add(stacksBean);
    }

    /**
     * Joins the non-empty fields in the fixed order page name, page id, event name, event id,
     * separated by "|", and drops the trailing separator. Example: "home", "", "tab", "3" gives
     * "home|tab|3". If all four are empty the result is "", and a null event gives null.
     */
    private static String buildViewPath(ViewEvent viewEvent) {
        if (viewEvent == null) {
            Logger.warn("e null");
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(viewEvent.getPageName())) {
            sb.append(viewEvent.getPageName());
            sb.append("|");
        }
        if (!TextUtils.isEmpty(viewEvent.getPageId())) {
            sb.append(viewEvent.getPageId());
            sb.append("|");
        }
        if (!TextUtils.isEmpty(viewEvent.getEventName())) {
            sb.append(viewEvent.getEventName());
            sb.append("|");
        }
        if (!TextUtils.isEmpty(viewEvent.getEventId())) {
            sb.append(viewEvent.getEventId());
            sb.append("|");
        }
        int len = sb.length();
        if (len > 0) {
            sb.deleteCharAt(len - 1);
        }
        return sb.toString();
    }

    public Object getTarget() {
        return target;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public ViewEvent getViewEvent() {
        return viewEvent;
    }

    public void setFilter(BitFlags filter) {
        this.filter = filter;
    }

    public BitFlags getFilter() {
        return filter;
    }

    public void reportAppear() {
        // The gate is consulted before the filter, so a call rejected by the filter still goes
        // through tryAcquireAppear.
        if (!visibility.tryAcquireAppear()) {
            return;
        }
        if (!filter.isAll() && !filter.isFirst()) {
            return;
        }
        // Building happens before registration, so an invalid event throws before ViewIdManager is
        // touched.
        ViewEvent event = buildEvent(this, "view", "appear");

        ViewId viewId = ViewIdManager.getViewId(
                viewEvent.getPageName(), viewEvent.getPageId(),
                viewEvent.getEventName(), viewEvent.getEventId());
        if (Logger.isLoggable()) {
            Logger.log("<es> viewId " + viewId);
        }
        // rootView may still be null here if setRootView was never called.
        ViewIdManager.get().register(viewId, rootView);

        if (Logger.isLoggable()) {
            Logger.log("<es> start e " + event);
            Logger.log("<es> start e " + JsonUtils.toJson(event));
        }
        EventCenter.get().send(event);

        // Runs only after an event was sent, so subclasses push appear to children only when this
        // proxy itself reported.
        onAppeared();
    }

    public void reportDisappear() {
        if (!visibility.tryAcquireDisappear()) {
            return;
        }
        // Disappear mirrors appear, using bit two and the disappear side of the gate.
        if (!filter.isAll() && !filter.isSecond()) {
            return;
        }
        ViewEvent event = buildEvent(this, "view", "disappear");

        ViewId viewId = ViewIdManager.getViewId(
                viewEvent.getPageName(), viewEvent.getPageId(),
                viewEvent.getEventName(), viewEvent.getEventId());
        if (Logger.isLoggable()) {
            Logger.log("<es> viewId " + viewId);
        }
        // Uses the same four fields as the registration in reportAppear, so the same ViewId is
        // released.
        ViewIdManager.get().unregister(viewId);

        if (Logger.isLoggable()) {
            Logger.log("<es> stop e " + event);
            Logger.log("<es> stop e " + JsonUtils.toJson(event));
        }
        EventCenter.get().send(event);

        // As with appear, children are notified only if this proxy's disappear passed both checks.
        onDisappeared();
    }

    /**
     * Callback when Appeared
     */
    protected void onAppeared() {
        //do nothing by default
    }

    protected void onDisappeared() {
        //do nothing by default
    }

    public void reportClick() {
        // Clicks bypass the visibility gate and ignore isAll(); only bit three enables them.
        if (!filter.isThird()) {
            return;
        }
        ViewEvent event = buildEvent(this, "view", "click");
        if (Logger.isLoggable()) {
            Logger.log("<es> click e " + event);
            Logger.log("<es> click e " + JsonUtils.toJson(event));
        }
        EventCenter.get().send(event);
    }

    public void reportDoubleClick() {
        // Only bit four enables double clicks.
        if (!filter.isFourth()) {
            return;
        }
        ViewEvent event = buildEvent(this, "view", "doubleClick");
        if (Logger.isLoggable()) {
            Logger.log("<es> double click e " + event);
            Logger.log("<es> double click e " + JsonUtils.toJson(event));
        }
        EventCenter.get().send(event);
    }

    public void reportLongClick() {
        // Only bit five enables long clicks.
        if (!filter.isFifth()) {
            return;
        }
        ViewEvent event = buildEvent(this, "view", "longClick");
        if (Logger.isLoggable()) {
            Logger.log("<es> long click e " + event);
            Logger.log("<es> long click e " + JsonUtils.toJson(event));
        }
        EventCenter.get().send(event);
    }

    /**
     * A root that is not a ViewGroup has no children to notify.
     */
    protected void dispatchAppearToChildren() {
        if (rootView == null) {
            Logger.warn("<es> root null");
            return;
        }
        if (!ViewGroup.class.isInstance(rootView)) {
            return;
        }

        View view = rootView;
        // Deferred through the view's message queue, so the visibility checks run after the
        // current callback returns rather than inside it.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup viewGroup = ViewGroup.class.cast(view);
                notifyChildrenAppear(viewGroup);
            }
        });
    }

    /**
     * Depth-first. A ProxyProvider child reports only when getLocalVisibleRect finds some part of
     * it visible. Groups that are off screen are still descended into, so each descendant is
     * judged on its own. A reporting child may dispatch further through its own onAppeared.
     */
    public static void notifyChildrenAppear(ViewGroup root) {
        int count = root.getChildCount();
        Rect rect = new Rect();
        for (int i = 0; i < count; i++) {
            View childView = root.getChildAt(i);
            boolean visible = childView.getLocalVisibleRect(rect);
            if (visible) {
                if (ProxyProvider.class.isInstance(childView)) {
                    Logger.log("<es> 初始化触发");
                    ProxyProvider childProvider = ProxyProvider.class.cast(childView);
                    EventProxy childProxy = childProvider.getProxy().getProxy();
                    childProxy.reportAppear();
                }
            }
            if (ViewGroup.class.isInstance(childView)) {// 递归
                ViewGroup newRoot = ViewGroup.class.cast(childView);
                notifyChildrenAppear(newRoot);
            }
        }
    }

    /**
     * Unlike appear, this runs at once and without posting.
     */
    protected void dispatchDisappearToChildren() {
        if (rootView == null) {
            Logger.warn("<es> root null");
            return;
        }
        if (!ViewGroup.class.isInstance(rootView)) {
            return;
        }

        notifyChildrenDisappear(ViewGroup.class.cast(rootView));

    }

    /**
     * No visibility test here: every ProxyProvider descendant is asked to report disappear, and
     * each is still subject to its own gate and filter.
     */
    public static void notifyChildrenDisappear(ViewGroup root) {
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = root.getChildAt(i);
            if (ProxyProvider.class.isInstance(childView)) {
                Logger.log("<es> stop event");
                ProxyProvider childProvider = ProxyProvider.class.cast(childView);
                EventProxy childProxy = childProvider.getProxy().getProxy();
                childProxy.reportDisappear();
            }
            if (ViewGroup.class.isInstance(childView)) {
                ViewGroup newRoot = ViewGroup.class.cast(childView);
                notifyChildrenDisappear(newRoot);
            }
        }
    }

    public EventProxyHelper getHelper() {
        return helper;
    }
}
