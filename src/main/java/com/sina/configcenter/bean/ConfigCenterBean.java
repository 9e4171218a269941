/*
 * Serializable model of a configuration-center response, holding a status code with its message,
 * several metadata strings and the configuration data. toString renders every field, including
 * data through its own toString, for logging.
 */
package com.sina.configcenter.bean;

import com.sina.configcenter.base.BaseBean;

public class ConfigCenterBean extends BaseBean {

    /**
     * Status value for a normal response; isStatusOK treats any other status as not OK.
     */
    public static final int STATUS_OK = 0;

    /**
     * status : int 0：状态正常
     */
    private int status;
    /**
     * msg : string 对应status异常状态
     */
    private String msg;
    /**
     * resTime : string
     */
    private String resTime;
    /**
     * uni : string
     */
    private String uni;
    /**
     * localUni : string
     */
    private String localUni;
    /**
     * data : 配置信息
     */
    private ConfigDataBean data;

    /**
     * True only for status 0, and because an unset int field defaults to 0, a bean whose status
     * was never set also reports OK.
     */
    public boolean isStatusOK() {
        return status == STATUS_OK;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResTime() {
        return resTime;
    }

    public void setResTime(String resTime) {
        this.resTime = resTime;
    }

    public String getUni() {
        return uni;
    }

    public void setUni(String uni) {
        this.uni = uni;
    }

    public String getLocalUni() {
        return localUni;
    }

    public void setLocalUni(String localUni) {
        this.localUni = localUni;
    }

    public ConfigDataBean getData() {
        return data;
    }

    public void setData(ConfigDataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ConfigCenterBean{" + "status=" + status + ", msg='" + msg + '\'' + ", resTime='" + resTime + '\'' + ", uni='" + uni + '\'' + ", localUni='" + localUni + '\'' + ", data=" + data + '}';
    }
}
