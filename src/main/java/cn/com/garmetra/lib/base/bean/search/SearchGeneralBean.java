/*
 * Holds one page of a combined search result: a list of users, a list of music items and a list of
 * videos, plus a cursor string returned with them. It has no logic. Each setter stores the given
 * list reference, and the matching getter returns that same reference, so a list that was never
 * set reads as null.
 */
package cn.com.garmetra.lib.base.bean.search;

import cn.com.garmetra.lib.base.bean.feed.MusicBean;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.bean.user.UserInfoBean;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class SearchGeneralBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    private String nextCursor;
    private List<UserInfoBean> userList;
    private List<MusicBean> musics;
    private List<VideoItemBean> videos;

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<UserInfoBean> getUserList() {
        return userList;
    }

    public void setUserList(List<UserInfoBean> userList) {
        this.userList = userList;
    }

    /**
     * The accessor names say MusicList and VideoList while the fields are named musics and videos,
     * so a mapper that works by field name and one that works by property name use different keys.
     */
    public List<MusicBean> getMusicList() {
        return musics;
    }

    public void setMusicList(List<MusicBean> musics) {
        this.musics = musics;
    }

    public List<VideoItemBean> getVideoList() {
        return videos;
    }

    public void setVideoList(List<VideoItemBean> videos) {
        this.videos = videos;
    }

}
