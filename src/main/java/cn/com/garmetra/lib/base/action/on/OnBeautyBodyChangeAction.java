/*
 * Beauty-body change action carrying a BeautyBodyChangeBean. It is created only through the static
 * factory, which first consults a Robust patch and otherwise calls the private constructor.
 */
package cn.com.garmetra.lib.base.action.on;

import cn.com.garmetra.lib.base.bean.record.BeautyBodyChangeBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class OnBeautyBodyChangeAction extends AbsOnAction<BeautyBodyChangeBean> {
    /**
     * Type values that separate an initial setting from a later change; the factory passes its
     * type argument through, so the TYPE_ON default is not applied.
     */
    public static final String TYPE_CHANGE = "TYPE_CHANGE";
    public static final String TYPE_INIT = "TYPE_INIT";
    public static ChangeQuickRedirect changeQuickRedirect;

    public static OnBeautyBodyChangeAction newAction(String name, String type, BeautyBodyChangeBean data) {
        // Robust hot-patch hook
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{name, type, data}, null, changeQuickRedirect, true, 36, new Class[]{String.class, String.class, BeautyBodyChangeBean.class}, OnBeautyBodyChangeAction.class);
        // A patch result is cast to this class, so a patch must return an
        // OnBeautyBodyChangeAction.
        if (proxyResult.isSupported) {
            return (OnBeautyBodyChangeAction) proxyResult.result;
        }
        return new OnBeautyBodyChangeAction(name, type, data);
    }

    private OnBeautyBodyChangeAction(String name, String type, BeautyBodyChangeBean data) {
        super(name, type, data);
    }
}
