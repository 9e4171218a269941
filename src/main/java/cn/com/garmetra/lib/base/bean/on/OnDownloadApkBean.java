/*
 * Holds a download url together with title, content and confirm strings. Only url has a getter;
 * the other three can only be set through this class's methods.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnDownloadApkBean implements BaseModel {

    private String url;
    private String title;
    private String content;
    private String confirm;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }
}
