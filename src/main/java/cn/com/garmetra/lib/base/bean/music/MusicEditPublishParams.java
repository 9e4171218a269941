/*
 * Mutable model of the text and numeric fields that describe an edited sound before it is
 * published. Most string getters map null to an empty string, so callers get a usable value. The
 * int fields default to 0 when never set, so a 0 cannot be told apart from an unset value.
 */
package cn.com.garmetra.lib.base.bean.music;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

/**
 * 编辑声音类需要的所有参数信息
 * </p>
 *
 */
public class MusicEditPublishParams implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String musicId;
    /**
     * Category id held as an int; it reads as 0 when never set.
     */
    private int cateId;
    private String musicTitle;
    private String musicAuthor;
    private String musicAlbum;
    private String coverId;
    /**
     * Size and duration are kept as strings, so no numeric checks or conversions happen here.
     */
    private String musicSize;
    private String musicDuration;
    /**
     * Privacy and originality are plain int flags; the setters accept any value without a range
     * check.
     */
    private int privacy;
    private int isOriginal;

    public String getMusicId() {
        // Null becomes "", so an unset id reads as empty rather than null.
        return musicId == null ? "" : musicId;
    }

    public int getCateId() {
        return cateId;
    }

    public String getMusicTitle() {
        return musicTitle == null ? "" : musicTitle;
    }

    public String getMusicAuthor() {
        return musicAuthor == null ? "" : musicAuthor;
    }

    public String getMusicAlbum() {
        return musicAlbum == null ? "" : musicAlbum;
    }

    public String getCoverId() {
        return coverId == null ? "" : coverId;
    }

    public String getMusicSize() {
        return musicSize == null ? "" : musicSize;
    }

    public String getMusicDuration() {
        // Unlike the other string getters, this one returns null when no duration was set, so
        // callers must check it before use.
        return musicDuration;
    }

    public int getPrivacy() {
        return privacy;
    }

    public int getIsOriginal() {
        return isOriginal;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    public void setMusicAlbum(String musicAlbum) {
        this.musicAlbum = musicAlbum;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public void setMusicSize(String musicSize) {
        this.musicSize = musicSize;
    }

    public void setMusicDuration(String musicDuration) {
        this.musicDuration = musicDuration;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setIsOriginal(int isOriginal) {
        this.isOriginal = isOriginal;
    }
}
