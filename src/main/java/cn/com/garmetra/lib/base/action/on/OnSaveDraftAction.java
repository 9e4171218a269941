/*
 * Event object typed to BaseModel but created without data, and reachable only through the static
 * newAction factory because the constructor is private. newAction offers the call to the Robust
 * PatchProxy through the static changeQuickRedirect hook and returns the proxy's result when the
 * call is supported. Otherwise it builds an instance from the two codes with null data.
 */
package cn.com.garmetra.lib.base.action.on;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * ===================================================
 * describe：保存草稿箱的行为，发送一个事件给别的页面去显示toast
 * ===================================================
 */

public class OnSaveDraftAction extends AbsOnAction<BaseModel> {

    /**
     * Public tags; newAction passes any subActionCode through without checking it against them.
     */
    public static final String TYPE_SAVE_DRAFT_CHNAGE_MAIN_PAGE = "TYPE_SAVE_DRAFT_CHNAGE_MAIN_PAGE";
    public static final String TYPE_SAVE_DRAFT_CHNAGE_HOME_PAGE = "TYPE_SAVE_DRAFT_CHNAGE_HOME_PAGE";
    public static ChangeQuickRedirect changeQuickRedirect;

    public static OnSaveDraftAction newAction(String actionCode, String subActionCode) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{actionCode, subActionCode}, null, changeQuickRedirect, true, 42,
                new Class[]{String.class, String.class}, OnSaveDraftAction.class);
        if (result.isSupported) {
            return (OnSaveDraftAction) result.result;
        }
        return new OnSaveDraftAction(actionCode, subActionCode);
    }

    private OnSaveDraftAction(String actionCode, String subActionCode) {
        super(actionCode, subActionCode, null);
    }
}
