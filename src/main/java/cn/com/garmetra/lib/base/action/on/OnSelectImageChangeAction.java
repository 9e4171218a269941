/*
 * Event that wraps a list of ImageItem objects in a fresh OnSelectImageChangeBean. It can only be
 * made through the static newAction factory, because the constructor is private. newAction first
 * offers the call to the Robust PatchProxy through the static changeQuickRedirect hook and returns
 * the proxy's result when the call is supported. Otherwise it creates the bean, hands it the list,
 * and passes the bean as the data together with both codes.
 */
package cn.com.garmetra.lib.base.action.on;

import cn.com.garmetra.lib.base.bean.on.OnSelectImageChangeBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.bean.ImageItem;

import java.util.List;

/**
 * @ClassName OnSelectImageChangeAction
 */
public class OnSelectImageChangeAction extends AbsOnAction<OnSelectImageChangeBean> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static OnSelectImageChangeAction newAction(String actionCode, String subActionCode, List<ImageItem> imageItemList) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{actionCode, subActionCode, imageItemList}, null, changeQuickRedirect, true, 43,
                new Class[]{String.class, String.class, List.class}, OnSelectImageChangeAction.class);
        if (result.isSupported) {
            return (OnSelectImageChangeAction) result.result;
        }
        OnSelectImageChangeBean bean = new OnSelectImageChangeBean();
        bean.setImageItemList(imageItemList);
        return new OnSelectImageChangeAction(actionCode, subActionCode, bean);
    }

    private OnSelectImageChangeAction(String actionCode, String subActionCode, OnSelectImageChangeBean data) {
        super(actionCode, subActionCode, data);
    }
}
