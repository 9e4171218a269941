/*
 * Signal-only action that carries just a name, with type TYPE_ON and null data.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

public class OnAttentionRefreshAction extends AbsOnAction {
    public OnAttentionRefreshAction(@NonNull String name) {
        super(name);
    }
}
