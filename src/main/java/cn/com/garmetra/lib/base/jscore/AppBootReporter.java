package cn.com.garmetra.lib.base.jscore;

import android.app.Activity;

import com.sina.log.core.Logger;
import com.sina.news.event.center.EventCenter;
import com.sina.news.event.center.ViewId;
import com.sina.news.event.center.ViewIdManager;
import com.sina.news.event.creator.bean.ViewEvent;
import cn.com.garmetra.lib.base.util.ActivityHolder;

/**
 * Listener for AppBootTracker that turns each boot transition into a view event sent through
 * EventCenter. A cold boot sends an "appear" event named cold, while hot and warm boots both send
 * one named hot. Each first registers the matching app-level ViewId against ActivityHolder's
 * current activity. Going to the background unregisters both ids and sends a "disappear" event.
 * Every event gets an app stack entry with auth params from AppBootTracker.addAppStack before it
 * is sent.
 */
public class AppBootReporter implements AppBootTracker.AppBootListener {

    @Override
    public void onBootCold(Activity activity) {
        reportColdAppear(activity);
    }

    @Override
    public void onBootHot(Activity activity) {
        reportHotAppear(activity);
    }

    @Override
    public void onBootWarm(Activity activity) {
        // Warm starts are reported the same way as hot ones, under the hot name.
        reportHotAppear(activity);
    }

    @Override
    public void onBootBackground(Activity activity) {
        // Both ids are cleared because either the cold or the hot id may be the one registered at
        // this point.
        ViewIdManager.get().unregister(ViewIdManager.getViewId("app", null, "cold", null));
        ViewIdManager.get().unregister(ViewIdManager.getViewId("app", null, "hot", null));

        ViewEvent globalE = new ViewEvent();
        globalE.setGroup("view")
                .setType("disappear")
                .setPageName("app")
                .setPageId(null)
                .setEventName(null)
                .setEventId(null);

        AppBootTracker.addAppStack(activity, globalE);
        if (Logger.isEnabled()) {
            Logger.log("<es> start e " + globalE);
        }
        EventCenter.get().send(globalE);
    }

    private void reportColdAppear(Activity activity) {
        ViewId viewId = ViewIdManager.getViewId("app", null, "cold", null);
        Logger.log("<es> viewId " + viewId);
        // The ViewId is bound to ActivityHolder's activity. The activity passed in is used only to
        // build the stack entry.
        ViewIdManager.get().register(viewId, ActivityHolder.getActivity());

        ViewEvent globalE = new ViewEvent();
        globalE.setGroup("view")
                .setType("appear")
                .setPageName("app")
                .setPageId(null)
                .setEventName("cold")
                .setEventId(null);
        AppBootTracker.addAppStack(activity, globalE);

        if (Logger.isEnabled()) {
            Logger.log("<es> start e " + globalE);
        }
        EventCenter.get().send(globalE);
    }

    private void reportHotAppear(Activity activity) {
        ViewId viewId = ViewIdManager.getViewId("app", null, "hot", null);
        Logger.log("<es> viewId " + viewId);
        ViewIdManager.get().register(viewId, ActivityHolder.getActivity());

        ViewEvent globalE = new ViewEvent();
        globalE.setGroup("view")
                .setType("appear")
                .setPageName("app")
                .setPageId(null)
                .setEventName("hot")
                .setEventId(null);

        AppBootTracker.addAppStack(activity, globalE);
        if (Logger.isEnabled()) {
            Logger.log("<es> start e " + globalE);
        }
        EventCenter.get().send(globalE);
    }
}
