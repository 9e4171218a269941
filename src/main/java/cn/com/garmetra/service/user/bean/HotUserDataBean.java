/*
 * Response model for recommended users: one page of user entries plus a cursor string for fetching
 * the next page.
 */
package cn.com.garmetra.service.user.bean;

import cn.com.garmetra.lib.base.bean.user.HotUserBean;

import com.common.lib.model.BaseModel;

import java.util.List;

public class HotUserDataBean implements BaseModel {
    /**
     * 游标
     */
    private String nextCursor;

    /**
     * The page's user entries; no default is set, so this stays null unless assigned.
     */
    private List<HotUserBean> users;

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<HotUserBean> getUsers() {
        return users;
    }

    public void setUsers(List<HotUserBean> users) {
        this.users = users;
    }
}
