/*
 * Event model carrying a pull type string and the size of the returned content, both given to the
 * constructor.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

public class OnListDataBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * pullType can only be set here because it has no setter, while size may still be changed
     * later.
     */
    public OnListDataBean(String pullDown, int size) {
        pullType = pullDown;
        this.size = size;
    }

    String pullType;
    // 返回的内容长度
    int size;

    public String getPullType() {
        return pullType;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
