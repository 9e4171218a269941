/*
 * Wraps a list of notice count entries as a model; the list stays null until set, and the getter
 * returns it unchanged.
 */
package cn.com.garmetra.lib.base.bean;

import cn.com.garmetra.lib.base.bean.feed.NoticeCountBean;

import com.common.lib.model.BaseModel;

import java.util.List;

public class NewNoticeCountBean implements BaseModel {
    private List<NoticeCountBean> list;

    public List<NoticeCountBean> getList() {
        return list;
    }

    public void setList(List<NoticeCountBean> list) {
        this.list = list;
    }
}
