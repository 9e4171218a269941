/*
 * Holds a process-wide flag, on by default, that any caller can read or change through static
 * accessors.
 */
package cn.com.garmetra.lib.base.configcenter.toggle;

/**
 * 配置中心开关
 */
public class ConfigSwitch {
    /**
     * 配置中心，是否生效，默认生效
     */
    private static boolean enabled = true;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        ConfigSwitch.enabled = enabled;
    }
}
