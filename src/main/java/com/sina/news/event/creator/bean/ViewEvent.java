/*
 * A view event adds a view path and a list of stack entries to the AppEvent fields; each entry
 * holds an info map, a view name and a view id. Setters return this so calls can be chained, and
 * copy, equals and hashCode take in both the inherited fields and these two.
 */
package com.sina.news.event.creator.bean;

import android.text.TextUtils;

import com.sina.news.event.center.bean.AppEvent;
import com.sina.news.event.center.util.ObjectUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ViewEvent extends AppEvent {
    /**
     * viewpath : {{viewpath}}
     * stacks : [{"info":{"JSON对象"},"viewName":"{{所在页面实体名称}}","viewId":"{{viewId}}"},...]
     */

    private String viewpath;
    private List<StacksBean> stacks;

    public String getViewpath() {
        return viewpath;
    }

    public ViewEvent setViewpath(String viewpath) {
        this.viewpath = viewpath;
        return this;
    }

    /**
     * Creates an empty list on first read, so callers can append entries without checking for
     * null; once this has run, the field is no longer null.
     */
    public List<StacksBean> getStacks() {
        if (stacks == null) {
            stacks = new LinkedList<>();
        }
        return stacks;
    }

    public ViewEvent setStacks(List<StacksBean> stacks) {
        this.stacks = stacks;
        return this;
    }

    /**
     * Only the listed inherited fields are carried over; the stack list is new, but its entries
     * are the same StacksBean objects, so editing an entry's info map shows in both events.
     */
    public ViewEvent copy() {
        ViewEvent copy = new ViewEvent();
        copy.group = this.group;
        copy.type = this.type;
        copy.pageId = this.pageId;
        copy.pageName = this.pageName;
        copy.eventId = this.eventId;
        copy.eventName = this.eventName;
        copy.viewpath = this.viewpath;
        if (this.stacks != null) {
            copy.stacks = new LinkedList<>(this.stacks);
        }
        return copy;
    }

    /**
     * An event counts as valid when any one of event id, event name, page id or page name is
     * non-empty; the view path and stacks play no part.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(eventId) || !TextUtils.isEmpty(eventName)
                || !TextUtils.isEmpty(pageId) || !TextUtils.isEmpty(pageName);
    }

    public boolean hasPage() {
        return !TextUtils.isEmpty(pageId) || !TextUtils.isEmpty(pageName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // The inherited fields are compared first, and only then the view path and the stack list.
        if (!super.equals(obj)) return false;

        ViewEvent that = (ViewEvent) obj;

        if (!ObjectUtil.equals(viewpath, that.viewpath)) return false;
        // Reads the field directly, so a null list and an empty list made by getStacks compare
        // unequal.
        if (!ObjectUtil.equals(stacks, that.stacks)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The parent hash is folded in with the view path and stacks, matching the fields equals
        // compares.
        result = ObjectUtil.hash(result, viewpath, stacks);
        return result;
    }

    /**
     * One entry of the stack list; its equals and hashCode both use all three fields, so entries
     * can be compared inside lists.
     */
    public static class StacksBean {
        /**
         * info : JSON对象
         * viewName : {{所在页面实体名称}}
         * viewId : {{viewId}}
         */

        private Map<String, Object> info;
        private String viewName;
        private String viewId;

        public Map<String, Object> getInfo() {
            return info;
        }

        public StacksBean setInfo(Map<String, Object> info) {
            this.info = info;
            return this;
        }

        public String getViewName() {
            return viewName;
        }

        public StacksBean setViewName(String viewName) {
            this.viewName = viewName;
            return this;
        }

        public String getViewId() {
            return viewId;
        }

        public StacksBean setViewId(String viewId) {
            this.viewId = viewId;
            return this;
        }

        @Override
        public String toString() {
            return "StacksBean{" +
                    "info=" + info +
                    ", viewName='" + viewName + '\'' +
                    ", viewId='" + viewId + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            StacksBean that = (StacksBean) obj;

            if (!ObjectUtil.equals(info, that.info)) return false;
            if (!ObjectUtil.equals(viewName, that.viewName)) return false;
            if (!ObjectUtil.equals(viewId, that.viewId)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return ObjectUtil.hash(info, viewName, viewId);
        }
    }
}
