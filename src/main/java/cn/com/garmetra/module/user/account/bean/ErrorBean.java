/*
 * Holds the message string of an error response, read through getMsg.
 */
package cn.com.garmetra.module.user.account.bean;

import com.sina.user.sdk.bean.BaseBean;

/**
 * 异常数据统一返回bean
 */

public class ErrorBean extends BaseBean {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
