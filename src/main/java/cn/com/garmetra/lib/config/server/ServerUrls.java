/*
 * Chooses the API base address from AppConfig's environment flags.
 */
package cn.com.garmetra.lib.config.server;

import cn.com.garmetra.lib.config.AppConfig;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ServerUrls {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String getBaseUrl() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 738,
                new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Flags are tested in the order dev, test, alpha, online, and the first true one wins, so
        // dev beats test if both are set. When none is set, the test host is returned.
        return AppConfig.isDev()
                ? "http://dev-api.appserver.example/" : AppConfig.isTest()
                ? "http://test-api.appserver.example/" : AppConfig.isAlpha()
                ? "http://alpha-api.appserver.example/" : AppConfig.isOnline()
                ? "http://api.appserver.example/" : "http://test-api.appserver.example/";
    }
}
