/*
 * Response model, built on BaseBean, that holds one page of user search results and the cursor for
 * fetching the next page; both getters turn null into an empty value.
 */
package cn.com.garmetra.service.record.bean;

import cn.com.garmetra.lib.base.bean.record.topicAt.AtUserSearchBean;
import cn.com.garmetra.lib.base.net.BaseBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

//用户搜索
public class UserSearchBean extends BaseBean {
    public static ChangeQuickRedirect changeQuickRedirect;

    private String nextCursor;
    private List<AtUserSearchBean> users;

    public String getNextCursor() {
        // An unset cursor reads as an empty string rather than null.
        return nextCursor == null ? "" : nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<AtUserSearchBean> getUsers() {
        // An installed patch may answer first; otherwise null users come back as a fresh empty
        // list that the bean does not keep.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3674, new Class[0],
                List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        return users == null ? new ArrayList<>() : users;
    }

    public void setUsers(List<AtUserSearchBean> users) {
        this.users = users;
    }
}
