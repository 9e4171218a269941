/*
 * Beauty-face change action carrying a BeautyFaceChangeBean, built only by newAction, because the
 * constructor is private.
 */
package cn.com.garmetra.lib.base.action.on;

import cn.com.garmetra.lib.base.bean.record.BeautyFaceChangeBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class OnBeautyFaceChangeAction extends AbsOnAction<BeautyFaceChangeBean> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static OnBeautyFaceChangeAction newAction(String name, String type, BeautyFaceChangeBean data) {
        // Robust hot-patch hook
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{name, type, data}, null, changeQuickRedirect, true, 37, new Class[]{String.class, String.class, BeautyFaceChangeBean.class}, OnBeautyFaceChangeAction.class);
        // When a Robust patch supports this call, its result is returned instead of a new
        // instance; otherwise the given type is passed unchanged, so no TYPE_ON default applies.
        if (proxyResult.isSupported) {
            return (OnBeautyFaceChangeAction) proxyResult.result;
        }
        return new OnBeautyFaceChangeAction(name, type, data);
    }

    private OnBeautyFaceChangeAction(String name, String type, BeautyFaceChangeBean data) {
        super(name, type, data);
    }
}
