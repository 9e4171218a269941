/*
 * Pairs a music path with the MusicEditPublishParams that describe the sound. Both are given to
 * the constructor and can be replaced later through the setters.
 */
package cn.com.garmetra.lib.base.bean.music;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

/**
 * 发布合并所需数据
 * </p>
 *
 */
public class MusicEditParams implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String musicPath;
    private MusicEditPublishParams publishParams;

    public MusicEditParams(String musicPath, MusicEditPublishParams publishParams) {
        this.musicPath = musicPath;
        this.publishParams = publishParams;
    }

    public String getMusicPath() {
        // A null path becomes an empty string, so callers can use string methods on it without a
        // null check.
        return musicPath == null ? "" : musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public MusicEditPublishParams getPublishParams() {
        // Unlike the path, this is returned as is and may be null.
        return publishParams;
    }

    public void setPublishParams(MusicEditPublishParams publishParams) {
        this.publishParams = publishParams;
    }
}
