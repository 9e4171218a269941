/*
 * Holds two strings, mid and fake, which can only be read through getters.
 */
package cn.com.garmetra.lib.base.bean;

import com.common.lib.model.BaseModel;

public class CommentBean implements BaseModel {

    private String mid;
    private String fake;

    public String getMid() {
        return mid;
    }

    public String getFake() {
        return fake;
    }
}
