/*
 * Gathers one feed entry: a bid string, nested video, author, interaction, music and share
 * objects, and a topic list. All fields are read-only here, but each getter returns the nested
 * object or list itself, so changes made through it, for example with InteractBean setters, alter
 * this item.
 */
package cn.com.garmetra.lib.base.bean.feed;

import com.common.lib.model.BaseModel;

import java.util.List;

/**
 * 视频流中的一条视频
 */
public class VideoItemBean implements BaseModel {

    private String bid;
    private VideoBean video;
    private AuthorBean author;
    private InteractBean interact;
    private MusicBean music;
    private ShareInfoBean shareInfo;
    /** 标题中的话题和 @ */
    private List<TopicBean> extraInfo;

    public String getBid() {
        return bid;
    }

    public VideoBean getVideo() {
        return video;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public InteractBean getInteract() {
        return interact;
    }

    public MusicBean getMusic() {
        return music;
    }

    public ShareInfoBean getShareInfo() {
        return shareInfo;
    }

    public List<TopicBean> getExtraInfo() {
        return extraInfo;
    }
}
