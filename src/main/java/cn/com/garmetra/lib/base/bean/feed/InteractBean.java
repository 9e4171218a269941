/*
 * Holds a video's interaction state as strings: a praise flag, three counts, a comment id and a
 * focus flag. The praise flag, praise count, comment count and focus flag have setters so callers
 * can update them in place, while shareCount and commentId can only be read. isFocus() turns the
 * string flag into a boolean, and getIsFocus() returns the raw value.
 */
package cn.com.garmetra.lib.base.bean.feed;

import android.text.TextUtils;
import com.common.lib.model.BaseModel;

public class InteractBean implements BaseModel {

    /** "1" 已点赞 */
    private String isPraise;
    /**
     * The counts are strings, so any arithmetic on them requires the caller to parse them first.
     */
    private String praiseCount;
    private String commentCount;
    private String shareCount;
    private String commentId;
    /** "0" 未关注 */
    private String isFocus;

    public String getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getShareCount() {
        return shareCount;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getIsFocus() {
        return isFocus;
    }

    public void setIsFocus(String isFocus) {
        this.isFocus = isFocus;
    }

    /**
     * isFocus 为空或 "0" 时未关注
     */
    public boolean isFocus() {
        // Any non-empty value other than "0" counts as followed, so "1" or "2" give true, while
        // null, "" and "0" give false.
        return !TextUtils.isEmpty(isFocus) && !"0".equals(isFocus);
    }
}
