/*
 * Serializable module of configuration items with a module name and version; the getters replace
 * null fields with empty values, so callers never receive null from them.
 */
package com.sina.configcenter.bean;

import com.sina.configcenter.base.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * item模块
 */
public class ConfigModBean extends BaseBean {

    private String mod;
    private String ver;//模块版本
    private List<ConfigItemBean> items;

    public List<ConfigItemBean> getItems() {
        // The new empty list is stored in the field, so the returned list is the bean's own and
        // additions through it change the bean.
        if (items == null) items = new ArrayList<>();
        return items;
    }

    public void setItems(List<ConfigItemBean> items) {
        this.items = items;
    }

    public String getMod() {
        if (mod == null) mod = "";
        return mod;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public String getVer() {
        if (ver == null) ver = "";
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public String toString() {
        return "ConfigModBean{" + "mod='" + mod + '\'' + ", ver='" + ver + '\'' + ", items=" + items + '}';
    }

}
