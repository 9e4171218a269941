/*
 * Holds one label string, which can only be read through its getter.
 */
package cn.com.garmetra.lib.base.bean.user;

import com.common.lib.model.BaseModel;

public class LabelBean implements BaseModel {

    private String label;

    public String getLabel() {
        return label;
    }
}
