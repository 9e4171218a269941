/*
 * Reports whether the gate item r50 is hit, using GkHelper's query result and treating a missing
 * hit or a missing response as not enabled.
 */
package cn.com.garmetra.lib.config.experiment;

import com.common.lib.gk.GkHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.garlavio.gklibrary.bean.GkItemBean;

public class ExperimentGate {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static boolean isExperimentEnabled() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 737,
                new Class[0], boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // 查询实验命中结果，默认值 false
        GkItemBean.HitRes r50 = GkHelper.getInstance().queryHit("r50");
        // Both null checks must pass before result is read; otherwise false is returned.
        return r50 != null && r50.response != null ? r50.response.result : false;
    }
}
