/*
 * Holds share data as title, description and URL strings, each exposed by a getter with no setter.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

public class ShareInfoBean implements BaseModel {

    private String title;
    private String desc;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
