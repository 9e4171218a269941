/*
 * Collects log data for one publish; each new instance stamps its creation time and gets a fresh
 * random upload ID.
 */
package cn.com.garmetra.lib.base.bean.record;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.UUID;

public class PublishLogBean {
    public static ChangeQuickRedirect changeQuickRedirect;
    public long startTime = System.currentTimeMillis();
    public String musicId;
    public String uploadId = UUID.randomUUID().toString();
    public int fromType;

    private String extraInfo;
    /**
     * Returns an empty string instead of null when no extra info was set, so callers can
     * concatenate it without a check.
     */
    public String getExtraInfo() {
        return extraInfo==null ? "" : extraInfo;
    }
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public static PublishLogBean of(){
        // Robust's PatchProxy may supply the instance; otherwise a new one is built, with its own
        // start time and upload ID.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 94, new Class[0],
                PublishLogBean.class);
        if (result.isSupported) {
            return (PublishLogBean) result.result;
        }
        return new PublishLogBean();
    }
}
