/*
 * Mutable event bean whose setters return the same instance so an event can be built in one
 * chained expression. Equality and hashing both cover all six fields through ObjectUtil, so two
 * separately built events with the same values compare equal.
 */
package com.sina.news.event.center.bean;

import com.sina.news.event.center.util.ObjectUtil;

/**
 * An app event: its group (which observers receive it), type, and the page and event it belongs
 * to. Setters return this so calls can be chained.
 */
public class AppEvent {

    /**
     * Selects which observers receive the event, since each observer is registered for one group.
     */
    protected String group;
    protected String type;
    protected String pageId;
    protected String pageName;
    protected String eventId;
    protected String eventName;

    public String getGroup() {
        return group;
    }

    /**
     * Returning this allows chains such as new AppEvent().setGroup(g).setType(t).
     */
    public AppEvent setGroup(String group) {
        this.group = group;
        return this;
    }

    public String getType() {
        return type;
    }

    public AppEvent setType(String type) {
        this.type = type;
        return this;
    }

    public String getPageId() {
        return pageId;
    }

    public AppEvent setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public String getPageName() {
        return pageName;
    }

    public AppEvent setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public String getEventId() {
        return eventId;
    }

    public AppEvent setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public AppEvent setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain AppEvent, even when all six fields match.
        if (obj == null || getClass() != obj.getClass()) return false;
        AppEvent that = (AppEvent) obj;
        return ObjectUtil.equals(group, that.group)
                && ObjectUtil.equals(type, that.type)
                && ObjectUtil.equals(pageId, that.pageId)
                && ObjectUtil.equals(pageName, that.pageName)
                && ObjectUtil.equals(eventId, that.eventId)
                && ObjectUtil.equals(eventName, that.eventName);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal events hash alike; changing a field
        // while the event sits in a hash-based collection changes its hash.
        return ObjectUtil.hash(group, type, pageId, pageName, eventId, eventName);
    }
}
