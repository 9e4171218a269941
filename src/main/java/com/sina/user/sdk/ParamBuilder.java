/*
 * Collects request parameters in the order they are added and drops nulls. It is itself a Param,
 * so one builder can be added into another.
 */
package com.sina.user.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParamBuilder implements ApiPerformer.Param {
    private List<ApiPerformer.Param> params = new ArrayList<>();

    public ParamBuilder add(ApiPerformer.Param param) {
        if (param != null) {
            params.add(param);
        }
        return this;
    }

    public ParamBuilder addAll(List<ApiPerformer.Param> list) {
        if (list != null && !list.isEmpty()) {
            // Strips nulls from the caller's list in place, so the list passed in is changed
            // before its items are copied.
            list.removeAll(Collections.singleton(null));
            params.addAll(list);
        }
        return this;
    }
}
