/*
 * Event object typed to BaseModel data that the static newAction factory can build. The factory
 * first lets the Robust PatchProxy answer through the static changeQuickRedirect hook and returns
 * the proxy's result when the call is supported. Otherwise it builds an instance with empty action
 * and subAction strings and null data.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class OnNetWorkStateChangeAction extends AbsOnAction<BaseModel> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static OnNetWorkStateChangeAction newAction() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 40, new Class[0],
                OnNetWorkStateChangeAction.class);
        if (result.isSupported) {
            return (OnNetWorkStateChangeAction) result.result;
        }
        return new OnNetWorkStateChangeAction("", "", null);
    }

    public OnNetWorkStateChangeAction(@NonNull String action, @NonNull String subAction, BaseModel data) {
        super(action, subAction, data);
    }
}
