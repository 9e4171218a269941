/*
 * Response model, built on BaseBean, that pairs a topic's info with its share data; both getters
 * return null when their field was never set, since no empty default is applied here.
 */
package cn.com.garmetra.service.record.bean;

import cn.com.garmetra.lib.base.bean.feed.ShareInfoBean;
import cn.com.garmetra.lib.base.bean.record.TopicInfoBean;
import cn.com.garmetra.lib.base.net.BaseBean;

import com.meituan.robust.ChangeQuickRedirect;

//话题主页bean
public class TopicApiBean extends BaseBean {
    public static ChangeQuickRedirect changeQuickRedirect;

    private TopicInfoBean topicInfoBean;
    private ShareInfoBean shareInfo;


    public TopicInfoBean getTopicInfoBean() {
        return topicInfoBean;
    }

    public void setTopicInfoBean(TopicInfoBean topicInfoBean) {
        this.topicInfoBean = topicInfoBean;
    }

    public ShareInfoBean getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfoBean shareInfo) {
        this.shareInfo = shareInfo;
    }
}
