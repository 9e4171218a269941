/*
 * Builds a user-agent string from the device's build fields, the app's channel and the OS release,
 * then keeps it in a static field. A synchronized second null check stops concurrent first callers
 * from each building it.
 */
package cn.com.garmetra.lib.config.device;

import android.os.Build;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.AppUtils;

import java.util.Locale;

/**
 * @Desc: 获取 UA 信息
 */
public final class UserAgent {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static String userAgent;

    public static String getUserAgent() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 746, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (userAgent == null) {
            synchronized (UserAgent.class) {
                if (userAgent == null) {
                    String channle = null;
                    AppUtils.AppInfo ai = AppUtils.getAppInfo();
                    if (ai != null)
                    {
                        channle = ai.getChannel();
                    }
                    // A missing AppInfo or an empty channel leaves that slot blank, e.g.
                    // "Maker-X1__SampleApp____android__13".
                    if(TextUtils.isEmpty(channle))
                    {
                        channle = "";
                    }
                    // Example with manufacturer Maker, model X1, channel beta and release 13:
                    // "Maker-X1__SampleApp__beta__android__13".
                    userAgent = String.format(
                            Locale.getDefault(), "%s-%s__%s__%s__%s__%s",
                            Build.MANUFACTURER, Build.MODEL, "SampleApp",channle,"android",Build.VERSION.RELEASE);

                }
            }
        }
        return userAgent;
    }
}
