package com.sina.news.event.center.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only. Group names are used as HashMap keys in EventCenter, so they match
 * case-sensitively.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface GroupType {
    /**
     * Indicate that this type contains the ui view-events.
     */
    String VIEW = "view";

    /**
     * Indicate that this type contains the customized application events.
     */
    String CUSTOM = "custom";

    /**
     * Indicate that this type is the auxiliary type.
     */
    String AUX = "aux";

    /**
     * Indicate that this type contains log events.
     */
    String LOG = "log";
}
