/*
 * Model with two string fields, a hit status and a tip message.
 */
package cn.com.garmetra.service.system.bean;

import com.common.lib.model.BaseModel;

public class SensitiveWordBean implements BaseModel{
    public String hitStatus;
    public String tipMessage;
}
