/*
 * Event model wrapping a single AuthorBean, stored by reference, so later changes to that object
 * are seen by every holder of this event.
 */
package cn.com.garmetra.lib.base.bean.on;

import cn.com.garmetra.lib.base.bean.feed.AuthorBean;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

/**
 * 投稿类
 * </p>
 *
 */
public class OnFeedViewPagerScrollingBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 投稿对象信息
     */
    private AuthorBean author;

    public AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }
}
