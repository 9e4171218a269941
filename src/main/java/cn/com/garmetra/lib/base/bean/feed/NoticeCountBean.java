/*
 * Pairs a notice group code with its count; both are strings that can only be read.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

public class NoticeCountBean implements BaseModel {

    /** 1 评论，2 赞，3 粉丝，4 私信 */
    private String group;
    private String count;

    public String getGroup() {
        return group;
    }

    public String getCount() {
        return count;
    }
}
