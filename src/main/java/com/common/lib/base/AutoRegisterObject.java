/*
 * Base whose constructor registers the object with ComponentRegistry, only when shouldAutoRegister
 * returns true (false by default) and the object isn't registered yet, then runs onInit in place
 * of subclass constructor code.
 */
package com.common.lib.base;

import com.common.lib.registry.ComponentRegistry;

public abstract class AutoRegisterObject {

    public AutoRegisterObject(){
        register();// 注册自身
        onInit();// 子类构造代码放在这里
    }

    public void register(){
        if (!shouldAutoRegister()) return;
        if (ComponentRegistry.isRegistered(this)) return;

        ComponentRegistry.register(this);
    }

    /**
     * 是否自动注册
     */
    public boolean shouldAutoRegister(){
        return false;
    }

    /**
     * 子类构造代码逻辑
     */
    public abstract void onInit();
}
