/*
 * Keeps the current environment and mode as strings in a BasePreferences store named env_setting,
 * reached through one shared instance. The holder class builds that instance lazily on first use,
 * so AppConfig.getContext() must already return a usable context by then. The setters write, and
 * the getters read, the keys ENV_KEY and MODE_KEY.
 */
package cn.com.garmetra.lib.config.env;

import android.content.Context;

import cn.com.garmetra.lib.config.AppConfig;
import com.common.lib.base.BasePreferences;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * @Desc: 环境和模式配置信息.
 */
public class EnvSetting extends BasePreferences {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Private so that the holder's instance is the only one created here.
     */
    private EnvSetting(Context context, String name) {
        super(context, name);
    }

    public static EnvSetting getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static final EnvSetting instance = new EnvSetting(AppConfig.getContext(), "env_setting");
    }

    public void setEnvironment(String env) {
        if (PatchProxy.proxy(new Object[]{env}, this, changeQuickRedirect, false, 739, new Class[]{String.class},
                void.class).isSupported) {
            return;
        }
        putString("ENV_KEY", env);
    }

    public String getEnvironment() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 740, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Returns an empty string when no environment has been stored yet.
        return getString("ENV_KEY", "");
    }

    public void setMode(String mode) {
        if (PatchProxy.proxy(new Object[]{mode}, this, changeQuickRedirect, false, 741, new Class[]{String.class},
                void.class).isSupported) {
            return;
        }
        putString("MODE_KEY", mode);
    }

    public String getMode() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 742, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // An empty string likewise means no mode has been stored.
        return getString("MODE_KEY", "");
    }
}
