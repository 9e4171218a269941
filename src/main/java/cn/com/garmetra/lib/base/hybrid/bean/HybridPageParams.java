/*
 * Holds page parameters as news id, link and message strings, each with a getter and setter.
 * Values are stored exactly as given: nothing here checks the link or fills in defaults, so unset
 * fields read null.
 */
package cn.com.garmetra.lib.base.hybrid.bean;

import com.common.lib.model.BaseModel;

public class HybridPageParams implements BaseModel {

    private String newsId;
    private String link;
    private String message;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
