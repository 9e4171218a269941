/*
 * Holds a single uid string that can be set and read through its getter and setter.
 */
package cn.com.garmetra.lib.base.bean.message;

import com.common.lib.model.BaseModel;

public class ChatRefreshListBean implements BaseModel {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
