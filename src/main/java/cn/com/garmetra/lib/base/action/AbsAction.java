/*
 * Defines an abstract payload that passes a name, a type string and a typed data value straight to
 * ServiceResult, with three shared type values that subclasses and callers may pass as the type.
 */
package cn.com.garmetra.lib.base.action;

import android.support.annotation.NonNull;

import com.sina.sngrape.core.service.result.ServiceResult;

public abstract class AbsAction<T> extends ServiceResult<T> {
    public static final String TYPE_FETCH = "TYPE_FETCH";
    public static final String TYPE_FETCHED = "TYPE_FETCHED";
    public static final String TYPE_ON = "TYPE_ON";

    public AbsAction(@NonNull String name, @NonNull String type, T data) {
        super(name, type, data);
    }
}
