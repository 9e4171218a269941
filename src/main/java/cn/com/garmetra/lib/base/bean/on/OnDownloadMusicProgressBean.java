/*
 * Event model that pairs a music id with a progress tip string, so a receiver can match the tip to
 * the item it belongs to.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

/**
 * 查看详情进度条
 * </p>
 *
 */
public class OnDownloadMusicProgressBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 音乐ID
     */
    private String musicId;

    /**
     * 下载进度提示
     */
    private String progressTip;

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getProgressTip() {
        return progressTip;
    }

    public void setProgressTip(String progressTip) {
        this.progressTip = progressTip;
    }
}
