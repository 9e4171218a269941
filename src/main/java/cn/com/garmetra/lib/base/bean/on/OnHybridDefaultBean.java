/*
 * Pairs an action name with an action parameter string, each with a getter and setter.
 * actionParams is stored as a single string and is not parsed here.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnHybridDefaultBean implements BaseModel {

    private String actionName;
    private String actionParams;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }
}
