/*
 * Base for actions whose data is bounded to BaseModel; the one- and two-argument constructors fill
 * in the type "TYPE_ON", which equals AbsAction.TYPE_ON.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.action.AbsAction;

import com.common.lib.model.BaseModel;

public abstract class AbsOnAction<T extends BaseModel> extends AbsAction<T> {
    /**
     * Delegates with null data, so the action carries only its name and the TYPE_ON type.
     */
    public AbsOnAction(@NonNull String name) {
        this(name, "TYPE_ON", null);
    }

    public AbsOnAction(@NonNull String name, T t) {
        this(name, "TYPE_ON", t);
    }

    public AbsOnAction(@NonNull String name, @NonNull String type, T t) {
        super(name, type, t);
    }
}
