package cn.com.garmetra.lib.base.jscore;

import com.sina.log.core.Logger;
import com.sina.news.event.center.EventCenter;
import com.sina.news.event.creator.bean.ViewEvent;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Builds custom-group events and sends them to EventCenter. reportViewEvent relabels a copy of an
 * existing view event. reportCustomEvent builds a new event with a single stack entry whose view
 * id and name repeat the event id and name.
 */
public class LogReportHelper {

    public static void reportViewEvent(ViewEvent globalE, String type, String disappear, String bgId) {
        // The changes go on the object returned by copy(). The disappear argument becomes the
        // event name and bgId becomes the event id.
        ViewEvent copyE = globalE.copy();

        copyE.setGroup("custom")
                .setType(type)
                .setEventId(bgId)
                .setEventName(disappear);

        Logger.log("<es> LogReportHelper start onViewEvent e " + copyE);
        EventCenter.get().send(copyE);
    }

    public static void reportCustomEvent(String type,
                                         String pageName,
                                         String pageId,
                                         String eventName,
                                         String eventId,
                                         Map<String, Object> pageAuthInfo) {

        ViewEvent globalE = new ViewEvent();
        globalE.setGroup("custom")
                .setType(type)
                .setPageId(pageId)
                .setPageName(pageName)
                .setEventId(eventId)
                .setEventName(eventName);

        List<ViewEvent.StacksBean> stacks = new LinkedList<>();
        ViewEvent.StacksBean stacksBean = new ViewEvent.StacksBean();
        stacksBean.setViewId(eventId)
                .setViewName(eventName);
        // When the auth info is null, the entry's info is left unset instead of being given an
        // empty map.
        if (pageAuthInfo != null) {
            stacksBean.setInfo(pageAuthInfo);
        }

        stacks.add(stacksBean);
        // The event carries exactly this one stack entry.
        globalE.setStacks(stacks);

        Logger.log("<es> LogReportHelper start onCustomEvent e " + globalE);
        EventCenter.get().send(globalE);
    }
}
