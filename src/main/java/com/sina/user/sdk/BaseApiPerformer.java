/*
 * Default implementation of the optional performer accessors, so a subclass only needs getPath,
 * request and getResultType. Null params are skipped by ParamBuilder.addAll, and a null error
 * callback is never stored.
 */
package com.sina.user.sdk;

import java.util.List;
import java.util.Map;

public abstract class BaseApiPerformer implements ApiPerformer {
    @Override
    public ErrorCallback getErrorCallback() {
        return null;
    }

    @Override
    public List<Param> getParams() {
        return null;
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public Map<String, String> getQueryParams() {
        return null;
    }

    @Override
    public Map<String, String> getFormParams() {
        return null;
    }
}
