/*
 * Holds one configuration item as a name, a version string and an untyped payload, with plain
 * getters and setters and a toString for logging.
 */
package com.sina.configcenter.bean;

import com.sina.configcenter.base.BaseBean;

/**
 * 单个配置项。data 是服务端下发的任意 json，由各业务自己转换成需要的类型
 */
public class ConfigItemBean extends BaseBean {

    private String itemName;
    private String ver;//配置项版本
    private Object data;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Because the field is typed Object, Gson fills it with its own generic maps, lists, strings,
     * numbers or booleans.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ConfigItemBean{" + "itemName='" + itemName + '\'' + ", ver='" + ver + '\'' + ", data=" + data + '}';
    }
}
