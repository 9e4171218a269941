/*
 * Event object built from an action string alone, extending AbsOnAction as a raw type.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

public class OnGetNoticeCountAction extends AbsOnAction {

    public OnGetNoticeCountAction(@NonNull String action) {
        super(action);
    }
}
