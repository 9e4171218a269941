/*
 * Carries one page of follow-list items and a paging cursor in mutable fields beside the raw
 * BaseModel data. Both getters turn null into an empty value, so readers need no null checks.
 * getAtItemBeans first lets a Robust patch answer.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.bean.AtItemBean;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

public class OnAtFollowListAction extends AbsOnAction {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Stored by reference; setAtItemBeans does no copying, so later changes the caller makes to
     * the list are visible here.
     */
    private List<AtItemBean> atItemBeans;
    private String nextCursor;

    public OnAtFollowListAction(@NonNull String name) {
        super(name);
    }

    public OnAtFollowListAction(@NonNull String name, BaseModel baseModel) {
        super(name, baseModel);
    }

    public OnAtFollowListAction(@NonNull String name, @NonNull String type, BaseModel baseModel) {
        super(name, type, baseModel);
    }

    public void setAtItemBeans(List<AtItemBean> atItemBeans) {
        this.atItemBeans = atItemBeans;
    }

    public List<AtItemBean> getAtItemBeans() {
        // Robust hot-patch hook
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 34, new Class[0], List.class);
        // A patch that handles this getter skips the null-to-empty fallback below.
        if (proxyResult.isSupported) {
            return (List) proxyResult.result;
        }
        // While the field is null, each call returns a new empty list, so items added to that list
        // are not kept.
        return this.atItemBeans == null ? new ArrayList<>() : this.atItemBeans;
    }

    public String getNextCursor() {
        // Null becomes the empty string, so an unset cursor and an empty cursor look the same to
        // callers.
        return this.nextCursor == null ? "" : this.nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }
}
