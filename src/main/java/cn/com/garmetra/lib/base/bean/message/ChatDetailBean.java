/*
 * Model carrying one chat ban status string, stored and returned unchanged, so a value never set
 * reads back as null.
 */
package cn.com.garmetra.lib.base.bean.message;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

public class ChatDetailBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String banStatus;

    public String getBanStatus() {
        return banStatus;
    }

    public void setBanStatus(String banStatus) {
        this.banStatus = banStatus;
    }
}
