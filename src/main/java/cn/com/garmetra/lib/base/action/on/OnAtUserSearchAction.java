/*
 * Carries user-search results and a paging cursor in mutable fields next to the raw BaseModel
 * data. Getters return an empty list or an empty string instead of null. The list getter first
 * gives a Robust patch the chance to answer.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.base.bean.record.topicAt.AtUserSearchBean;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

public class OnAtUserSearchAction extends AbsOnAction {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Held by reference; the setter stores the caller's list without copying it.
     */
    private List<AtUserSearchBean> atUserSearchBeans;
    private String nextCursor;

    public OnAtUserSearchAction(@NonNull String name) {
        super(name);
    }

    public OnAtUserSearchAction(@NonNull String name, BaseModel baseModel) {
        super(name, baseModel);
    }

    public OnAtUserSearchAction(@NonNull String name, @NonNull String type, BaseModel baseModel) {
        super(name, type, baseModel);
    }

    public List<AtUserSearchBean> getAtUserSearchBeans() {
        // Robust hot-patch hook
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 35, new Class[0], List.class);
        // When a patch handles the call, its result is returned without the null check below.
        if (proxyResult.isSupported) {
            return (List) proxyResult.result;
        }
        // While the field is null, a new empty ArrayList is returned on each call, so additions to
        // it are lost.
        return this.atUserSearchBeans == null ? new ArrayList<>() : this.atUserSearchBeans;
    }

    public void setAtUserSearchBeans(List<AtUserSearchBean> atUserSearchBeans) {
        this.atUserSearchBeans = atUserSearchBeans;
    }

    public String getNextCursor() {
        // Maps null to the empty string, so callers cannot tell an unset cursor from an empty one.
        return this.nextCursor == null ? "" : this.nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }
}
