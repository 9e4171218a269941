package com.sina.configcenter.bean;

import com.sina.configcenter.base.BaseBean;

import java.util.List;

/**
 * 配置数据：模块列表
 */
public class ConfigDataBean extends BaseBean {

    private List<ConfigModBean> list;

    /**
     * May be null when the response carried no list.
     */
    public List<ConfigModBean> getList() {
        return list;
    }

    public void setList(List<ConfigModBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ConfigDataBean{" + "list=" + list + '}';
    }
}
