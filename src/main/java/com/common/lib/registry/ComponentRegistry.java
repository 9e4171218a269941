/*
 * Keeps a static, process-wide list of AutoRegisterObject instances; register skips objects
 * already present, as judged by equals through contains, so each equal object is stored once.
 */
package com.common.lib.registry;

import com.common.lib.base.AutoRegisterObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础类库的注册表
 */
public class ComponentRegistry {
    private static List<AutoRegisterObject> components = new ArrayList<>();

    public static void register(AutoRegisterObject object){
        if (components.contains(object)) return;
        components.add(object);

    }

    public static boolean isRegistered(AutoRegisterObject object){
        return components.contains(object);
    }

}
