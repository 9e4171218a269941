package com.sina.news.event.center.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * NONE has the same "-" value as CustomType.NONE, so the two are indistinguishable by value.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ViewEventType {
    /**
     * Placeholder type for an event without a specific view-event type.
     */
    String NONE = "-";

    String CLICK = "click";
    String DOUBLE_CLICK = "doubleClick";
    String LONG_CLICK = "longClick";
    String APPEAR = "appear";
    String DISAPPEAR = "disappear";
}
