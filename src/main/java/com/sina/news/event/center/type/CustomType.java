/*
 * String constants for custom event types, checked only at compile time because the annotation is
 * source-retained.
 */
package com.sina.news.event.center.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CustomType {
    String NONE = "-";
    String LOG = "log";
    String SCORE = "score";
    String AUX_CALLBACK = "aux_callback";
}
