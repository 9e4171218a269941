/*
 * Event built from an action string on the raw AbsOnAction type. It keeps its AtItemBean in a
 * field of its own rather than as the base's data, and that field stays null until setAtItemBean
 * is called.
 */
package cn.com.garmetra.lib.base.action.on;

import android.support.annotation.NonNull;

import cn.com.garmetra.lib.bean.AtItemBean;

import com.meituan.robust.ChangeQuickRedirect;

public class OnSelectAtUserAction extends AbsOnAction {
    public static ChangeQuickRedirect changeQuickRedirect;

    public AtItemBean getAtItemBean() {
        return atItemBean;
    }

    public void setAtItemBean(AtItemBean atItemBean) {
        this.atItemBean = atItemBean;
    }

    public OnSelectAtUserAction(@NonNull String action) {
        super(action);
    }

    private AtItemBean atItemBean;
}
