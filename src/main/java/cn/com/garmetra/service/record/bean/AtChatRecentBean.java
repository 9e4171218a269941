/*
 * Response model, built on BaseBean, that carries the list of recent contacts offered for
 * mentions; a static patch hook can take over the list getter.
 */
package cn.com.garmetra.service.record.bean;

import cn.com.garmetra.lib.base.bean.record.topicAt.AtRecentBean;
import cn.com.garmetra.lib.base.net.BaseBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

//艾特最近联系人
public class AtChatRecentBean extends BaseBean {
    public static ChangeQuickRedirect changeQuickRedirect;

    private List<AtRecentBean> list;

    public List<AtRecentBean> getList() {
        // An installed patch that claims this getter answers first; otherwise a null list comes
        // back as a fresh empty ArrayList, which the bean does not keep.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3672, new Class[0],
                List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        return list == null ? new ArrayList<>() : list;
    }

    public void setList(List<AtRecentBean> list) {
        this.list = list;
    }
}
