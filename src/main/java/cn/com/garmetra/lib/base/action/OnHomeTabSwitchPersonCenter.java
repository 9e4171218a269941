/*
 * Wraps an Integer in an AbsAction that can only be created through the static newAction factory,
 * because the constructor is private.
 */
package cn.com.garmetra.lib.base.action;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class OnHomeTabSwitchPersonCenter extends AbsAction<Integer> {
    /**
     * Read by PatchProxy.proxy in newAction to look up a Robust patch for this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static OnHomeTabSwitchPersonCenter newAction(String name, String type, Integer data) {
        // Robust hot-patch hook
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{name, type, data}, null, changeQuickRedirect, true, 32, new Class[]{String.class, String.class, Integer.class}, OnHomeTabSwitchPersonCenter.class);
        // When a Robust patch handles this call, its result is cast and returned in place of
        // normal construction; otherwise a new instance is built from the same three arguments.
        if (proxyResult.isSupported) {
            return (OnHomeTabSwitchPersonCenter) proxyResult.result;
        }
        return new OnHomeTabSwitchPersonCenter(name, type, data);
    }

    private OnHomeTabSwitchPersonCenter(String name, String type, Integer data) {
        super(name, type, data);
    }
}
