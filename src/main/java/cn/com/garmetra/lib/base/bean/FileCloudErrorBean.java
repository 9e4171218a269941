/*
 * Carries an error message and error code as public fields, filled by the two-argument constructor
 * or left null by the empty one.
 */
package cn.com.garmetra.lib.base.bean;

import com.common.lib.model.BaseModel;

public class FileCloudErrorBean implements BaseModel {
    public String errMsg;
    public String errCode;

    public FileCloudErrorBean(String errMsg, String errCode) {
        this.errMsg = errMsg;
        this.errCode = errCode;
    }

    public FileCloudErrorBean() {
    }
}
