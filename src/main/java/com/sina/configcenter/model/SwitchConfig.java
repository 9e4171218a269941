/*
 * Holds one on/off switch on top of ConfigPlaceholder; the flag is fixed at construction and only
 * read afterwards.
 */
package com.sina.configcenter.model;

import com.sina.configcenter.base.ConfigPlaceholder;

/**
 * 开关配置对象
 */
public class SwitchConfig extends ConfigPlaceholder {
    /**
     * 开关配置状态
     */
    private boolean enabled;

    /**
     * The no-argument form leaves enabled at the Java default, false.
     */
    public SwitchConfig() {
        super();
    }

    public SwitchConfig(boolean enabled) {
        super();
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
