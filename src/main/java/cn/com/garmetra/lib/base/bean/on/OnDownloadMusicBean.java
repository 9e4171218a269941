/*
 * Event model that carries only a music id; the id is stored and returned unchanged, and reads as
 * null when never set.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

/**
 * 下载声音看详情要用
 * </p>
 *
 */
public class OnDownloadMusicBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 音乐ID
     */
    private String musicId;

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }
}
