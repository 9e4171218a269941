/*
 * Beauty-filter change action carrying a BeautyFilterChangeBean, built only by newAction, because
 * the constructor is private.
 */
package cn.com.garmetra.lib.base.action.on;

import cn.com.garmetra.lib.base.bean.record.BeautyFilterChangeBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class OnBeautyFilterChangeAction extends AbsOnAction<BeautyFilterChangeBean> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static OnBeautyFilterChangeAction newAction(String name, String type, BeautyFilterChangeBean data) {
        // Robust hot-patch hook
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{name, type, data}, null, changeQuickRedirect, true, 38, new Class[]{String.class, String.class, BeautyFilterChangeBean.class}, OnBeautyFilterChangeAction.class);
        // A supported Robust patch result is cast and returned; otherwise a new instance keeps the
        // given type, so the TYPE_ON default of AbsOnAction is not used here.
        if (proxyResult.isSupported) {
            return (OnBeautyFilterChangeAction) proxyResult.result;
        }
        return new OnBeautyFilterChangeAction(name, type, data);
    }

    private OnBeautyFilterChangeAction(String name, String type, BeautyFilterChangeBean data) {
        super(name, type, data);
    }
}
