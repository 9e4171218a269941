/*
 * Saved publish inputs for a draft: title, media paths, music, tag IDs, mentioned and topic items,
 * source type, and the public-state and watermark ints.
 */
package cn.com.garmetra.lib.base.bean.record.draft;

import cn.com.garmetra.lib.base.bean.record.TopicInfoBean;
import cn.com.garmetra.lib.bean.AtItemBean;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class PublishDraftBean implements Serializable {
    public String title;
    public String videoPath;
    public String cosName;
    public String musicId;
    public List<String> tagIdList;
    /**
     * These are sets, so duplicate AtItemBean or TopicInfoBean entries collapse according to those
     * classes' equals and hashCode.
     */
    public Set<AtItemBean> atItemBeans;
    public Set<TopicInfoBean> topicInfoBeans;
    public String videoCoverPath;
    public int fromType;
    public int publicState;
    public int waterMark;
}
