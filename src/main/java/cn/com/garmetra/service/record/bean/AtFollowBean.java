/*
 * Response model, built on BaseBean, that holds one page of followed users for mentions plus the
 * cursor used to request the next page.
 */
package cn.com.garmetra.service.record.bean;

import cn.com.garmetra.lib.base.net.BaseBean;
import cn.com.garmetra.lib.bean.AtItemBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

//艾特关注的人
public class AtFollowBean extends BaseBean {
    public static ChangeQuickRedirect changeQuickRedirect;

    private String nextCursor;
    private List<AtItemBean> list;

    public List<AtItemBean> getList() {
        // A patch installed for this getter supplies the result; otherwise a null list comes back
        // as a new empty list, which is not stored in the bean.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3673, new Class[0],
                List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        return list == null ? new ArrayList<>() : list;
    }

    public void setList(List<AtItemBean> list) {
        this.list = list;
    }

    public String getNextCursor() {
        // A null cursor reads back as an empty string, so callers can test or send it without a
        // null check.
        return nextCursor == null ? "" : nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }
}
