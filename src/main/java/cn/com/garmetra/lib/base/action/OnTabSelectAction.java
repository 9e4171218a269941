/*
 * Integer-carrying tab-selection action that is created only through newAction, which lets a
 * Robust patch supply the instance before falling back to the private constructor.
 */
package cn.com.garmetra.lib.base.action;

import android.support.annotation.NonNull;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class OnTabSelectAction extends AbsAction<Integer> {
    /**
     * Type values that callers can pass instead of the inherited AbsAction constants; nothing here
     * checks that type is one of them.
     */
    public static final String TYPE_SWITCH_TO_MINE = "TYPE_SWITCH_TO_MINE";
    public static final String TYPE_SWITCH_TO_PLAY = "TYPE_SWITCH_TO_PLAY";
    public static ChangeQuickRedirect changeQuickRedirect;

    public static OnTabSelectAction newAction(@NonNull String name, @NonNull String type, Integer data) {
        // Robust hot-patch hook
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{name, type, data}, null, changeQuickRedirect, true, 33, new Class[]{String.class, String.class, Integer.class}, OnTabSelectAction.class);
        // A supported patch result is cast and returned unchanged, so it must be an
        // OnTabSelectAction or the cast throws ClassCastException.
        if (proxyResult.isSupported) {
            return (OnTabSelectAction) proxyResult.result;
        }
        return new OnTabSelectAction(name, type, data);
    }

    private OnTabSelectAction(@NonNull String name, @NonNull String type, Integer data) {
        super(name, type, data);
    }
}
